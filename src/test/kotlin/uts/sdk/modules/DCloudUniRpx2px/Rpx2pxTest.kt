/*
 * Checks rpx2px on a 411dp-wide screen: 750 rpx maps to the full 411, and 150 rpx, a fifth of 750,
 * maps to 411 / 5 = 82.2.
 */
package uts.sdk.modules.DCloudUniRpx2px

import com.ixvanor.app.Bridge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Rpx2pxTest {
    @Test
    fun rpxScaleToTheScreenWidthInDp() {
        assertEquals(411.0, (Bridge.call("_uni-rpx2px", 0, 750) as Number).toDouble(), 1e-9)
        assertEquals(411.0 / 5, (Bridge.call("_uni-rpx2px", 0, 150) as Number).toDouble(), 1e-9)
    }
}
