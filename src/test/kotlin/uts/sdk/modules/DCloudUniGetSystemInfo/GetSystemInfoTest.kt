/*
 * Reads system, window and device info through the bridge under Robolectric and checks that it
 * follows the configured device. Index 1 answers the full info directly, index 2 the window part,
 * and index 0 passes the same content to success and complete. The test changes qualifiers between
 * calls, and the later answers differ, so the values are read again on each call.
 */
package uts.sdk.modules.DCloudUniGetSystemInfo

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GetSystemInfoTest {
    private fun sync() = Bridge.call("_uni-getSystemInfo", 1) as UTSJSONObject

    @Test
    fun systemAndWindowInfoFollowTheDevice() {
        // A started activity gives the info a window to measure. Robolectric's default device is
        // 320 by 470 dp in portrait.
        Robolectric.buildActivity(UniAppActivity::class.java).setup()
        val before = sync()
        assertEquals(listOf(320, 470, "portrait", "light", "ixvanor", "phone"),
            listOf("screenWidth", "screenHeight", "deviceOrientation", "osTheme", "appName", "deviceType").map { before[it] })

        // sw600dp makes the device type pad and xhdpi gives a pixel ratio of 2. Sizes still come
        // back in dp, here 800 by 400.
        RuntimeEnvironment.setQualifiers("sw600dp-w800dp-h400dp-land-night-xhdpi")
        val window = Bridge.call("_uni-getSystemInfo", 2) as UTSJSONObject
        assertEquals(listOf(800, 400, 800, 400, 2f), listOf("screenWidth", "screenHeight", "windowWidth", "windowHeight", "pixelRatio").map { window[it] })
        val after = sync()
        assertEquals(listOf("landscape", "dark", "pad", 800), listOf("deviceOrientation", "osTheme", "deviceType", "windowWidth").map { after[it] })

        val success = Recorder()
        val complete = Recorder()
        Bridge.call("_uni-getSystemInfo", 0, UTSJSONObject(mapOf("success" to success, "complete" to complete)))
        assertEquals(JSON.stringify(after), JSON.stringify(success.last as GetSystemInfoResult))
        assertSame(success.last, complete.last)
    }

    @Test
    fun wrongArgumentCountsAndIdsAreTheRegistersErrors() {
        // Each index takes a fixed argument count, and index 3 is not registered, so all three
        // calls throw.
        assertThrows(UTSError::class.java) { Bridge.call("_uni-getSystemInfo", 1, 5) }
        assertThrows(UTSError::class.java) { Bridge.call("_uni-getSystemInfo", 0) }
        assertThrows(UTSError::class.java) { Bridge.call("_uni-getSystemInfo", 3) }
    }
}
