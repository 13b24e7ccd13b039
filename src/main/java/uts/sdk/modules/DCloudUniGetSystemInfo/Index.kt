/*
 * Measures the window in dp from the real display size and the current activity's system-bar and
 * cutout insets, then merges that with device and app info into one object, returned directly or
 * through callbacks.
 */
package uts.sdk.modules.DCloudUniGetSystemInfo

import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import uts.sdk.modules.DCloudUniGetAppBaseInfo.getAppBaseInfo
import uts.sdk.modules.DCloudUniGetDeviceInfo.getDeviceInfo

class GetSystemInfoOptions(
    var success: ((result: GetSystemInfoResult) -> Unit)?,
    var fail: ((result: UniError) -> Unit)?,
    var complete: ((result: Any) -> Unit)?,
)

/** Device, app and window info in one object. */
class GetSystemInfoResult(map: Map<String, Any?>) : UTSJSONObject(map)

/** The window's size and safe area in logical pixels (dp), from the display and the window's insets. */
class GetWindowInfoResult(map: Map<String, Any?>) : UTSJSONObject(map)

fun getWindowInfo(): GetWindowInfoResult {
    val ctx = UTSAndroid.getAppContext()!!
    val dm = DisplayMetrics()
    /**
     * getRealMetrics covers the full display including system bars, which is why the window sizes
     * below subtract the insets from it.
     */
    @Suppress("DEPRECATION")
    ctx.getSystemService(WindowManager::class.java)!!.defaultDisplay.getRealMetrics(dm)
    val density = ctx.resources.displayMetrics.density
    /**
     * Pixels are divided by density and rounded, e.g. 1080 px at density 2.75 is 392.7, which
     * becomes 393 dp.
     */
    fun dp(px: Int): Number = Math.round(px / density)
    /**
     * With no activity, or no insets attached yet, every inset is 0, so the window equals the
     * screen.
     */
    val decor = UTSAndroid.getUniActivity()?.window?.decorView
    val insets = decor?.let { ViewCompat.getRootWindowInsets(it) }
        ?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
    val top = dp(insets?.top ?: 0).toInt()
    val bottom = dp(insets?.bottom ?: 0).toInt()
    val left = dp(insets?.left ?: 0).toInt()
    val right = dp(insets?.right ?: 0).toInt()
    val width = dp(dm.widthPixels).toInt()
    val height = dp(dm.heightPixels).toInt()
    /**
     * The safe area is the screen minus the insets: with a top of 24 and a bottom of 48 on an 800
     * dp height, it runs from 24 to 752 and is 728 tall, which also equals windowHeight.
     */
    return GetWindowInfoResult(linkedMapOf(
        "pixelRatio" to density,
        "screenWidth" to width,
        "screenHeight" to height,
        "windowWidth" to width - left - right,
        "windowHeight" to height - top - bottom,
        "statusBarHeight" to top,
        "windowTop" to 0,
        "windowBottom" to 0,
        "screenTop" to top,
        "safeArea" to UTSJSONObject(linkedMapOf("left" to left, "right" to width - right, "top" to top,
            "bottom" to height - bottom, "width" to width - left - right, "height" to height - top - bottom)),
        "safeAreaInsets" to UTSJSONObject(linkedMapOf("top" to top, "left" to left, "right" to right, "bottom" to bottom)),
    ))
}

/**
 * On a shared key the later map wins, so window info overrides app info, which overrides device
 * info. Each is built with a null filter, so every field is present.
 */
fun getSystemInfoSync(): GetSystemInfoResult =
    GetSystemInfoResult(getDeviceInfo(null).toMap() + getAppBaseInfo(null).toMap() + getWindowInfo().toMap())

fun getSystemInfo(options: GetSystemInfoOptions) {
    val res = try {
        getSystemInfoSync()
    } catch (e: Exception) {
        // Any exception raised while gathering the info is reported with code 1002 through fail,
        // then complete.
        val err = UniError("uni-getSystemInfo", 1002, "getSystemInfo:fail " + e.message)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    options.success?.invoke(res)
    options.complete?.invoke(res)
}
