/*
 * Tests the screen-brightness module through Bridge, where id 0 sets brightness, id 1 reads it and
 * id 2 sets keep-screen-on. Each call is answered to success or fail and then to complete with the
 * same object. The settings act on the window of a live UniAppActivity. Once that activity is
 * destroyed, reads and keep-screen-on calls fail with code 1002.
 */
package uts.sdk.modules.DCloudUniScreenBrightness

import android.provider.Settings
import android.view.WindowManager
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniapp.UniError
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenBrightnessTest {
    /**
     * Held as the controller rather than the activity, so a test can drive it through pause, stop
     * and destroy.
     */
    private val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup()

    private fun call(id: Int, vararg pairs: Pair<String, Any?>): Triple<Recorder, Recorder, Recorder> {
        val r = Triple(Recorder(), Recorder(), Recorder())
        Bridge.call("_uni-screenBrightness", id, UTSJSONObject(mapOf(*pairs, "success" to r.first, "fail" to r.second, "complete" to r.third)))
        return r
    }

    private fun brightness() = (call(1).first.last as GetScreenBrightnessSuccess).value

    @Test
    fun brightnessSetOnTheWindowAndReadBack() {
        // The system setting runs from 0 to 255, so 51 reads back as 51 / 255 = 0.2.
        Settings.System.putInt(activity.get().contentResolver, Settings.System.SCREEN_BRIGHTNESS, 51)
        assertEquals(0.2f, brightness())
        val (success, _, complete) = call(0, "value" to 0.75)
        assertSame(success.last, complete.last)
        assertEquals(0.75f, activity.get().window.attributes.screenBrightness)
        // The system value is still 51, so reading 0.75 shows that get reports the window override
        // once one is set.
        assertEquals(0.75f, brightness())
    }

    @Test
    fun brightnessOutOfRangeOrWithoutActivityFails() {
        val (success, fail, complete) = call(0, "value" to 1.5)
        assertTrue(success.calls.isEmpty())
        assertEquals(1001, (fail.last as SetScreenBrightnessFail).errCode)
        assertSame(fail.last, complete.last)
        // A rejected value leaves the window at BRIGHTNESS_OVERRIDE_NONE, so the system setting
        // still applies.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.get().window.attributes.screenBrightness)
        activity.pause().stop().destroy()
        assertEquals(1002, (call(1).second.last as UniError).errCode)
        // The activity's destruction is what moves these calls from success to error code 1002.
        assertEquals(1002, (call(2, "keepScreenOn" to true).second.last as UniError).errCode)
    }

    @Test
    fun keepScreenOnSetsTheWindowFlag() {
        val (success, _, complete) = call(2, "keepScreenOn" to true)
        assertSame(success.last, complete.last)
        assertTrue(shadowOf(activity.get().window).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON))
        call(2, "keepScreenOn" to false)
        assertEquals(false, shadowOf(activity.get().window).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON))
    }
}
