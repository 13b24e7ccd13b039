package uts.sdk.modules.DCloudUniRpx2px

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.div
import io.dcloud.uts.times

/** 750 rpx span the screen's width, in density-independent px. */
fun rpx2px(rpx: Number): Number {
    val metrics = UTSAndroid.getAppContext()!!.resources.displayMetrics
    return rpx.times(metrics.widthPixels).div(750).div(metrics.density)
}
