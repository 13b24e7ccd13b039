/*
 * Tests method 0, which returns device info optionally cut down by a filter, and method 1, which
 * decides whether the build looks like an emulator. ShadowBuild sets the build fields that each
 * one reads.
 */
package uts.sdk.modules.DCloudUniGetDeviceInfo

import com.ixvanor.app.Bridge
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class GetDeviceInfoTest {
    @Test
    fun filterKeepsOnlyTheNamedFields() {
        ShadowBuild.setModel("Pixel 9")
        val all = Bridge.call("_uni-getDeviceInfo", 0) as UTSJSONObject
        assertEquals("Pixel 9", all["deviceModel"])
        // Passing null options gives the same object as passing none.
        assertEquals(all.toMap(), (Bridge.call("_uni-getDeviceInfo", 0, null) as UTSJSONObject).toMap())
        // Unknown names such as "nope" are dropped without error.
        val some = Bridge.call("_uni-getDeviceInfo", 0, UTSJSONObject(mapOf("filter" to UTSArray("deviceModel", "osAndroidAPILevel", "nope"))))
        assertEquals(mapOf("deviceModel" to "Pixel 9", "osAndroidAPILevel" to 35), (some as UTSJSONObject).toMap())
    }

    @Test
    fun isSimulatorReadsTheBuild() {
        assertEquals(false, Bridge.call("_uni-getDeviceInfo", 1))
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AP3A/1:userdebug/dev-keys")
        assertEquals(true, Bridge.call("_uni-getDeviceInfo", 1))
        // reset clears the fingerprint set above, so the hardware value alone now triggers the
        // simulator result, which method 0 also reports as isSimulator.
        ShadowBuild.reset()
        ShadowBuild.setHardware("ranchu")
        assertEquals(true, (Bridge.call("_uni-getDeviceInfo", 0) as UTSJSONObject)["isSimulator"])
    }
}
