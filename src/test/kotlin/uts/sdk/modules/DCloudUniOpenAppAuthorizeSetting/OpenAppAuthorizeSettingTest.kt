/*
 * Drives the open-app-authorize-setting module through Bridge and checks both of its outcomes.
 * With a set-up UniAppActivity, it starts the system app-details screen for this package and
 * reports ok to success and complete. When no activity can answer that intent, the same call
 * reports a fail message to fail and complete instead. Each test makes one open() call and then
 * reads its own three recorders.
 */
package uts.sdk.modules.DCloudUniOpenAppAuthorizeSetting

import android.provider.Settings
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpenAppAuthorizeSettingTest {
    private val ok = Recorder()
    private val err = Recorder()
    private val done = Recorder()
    /**
     * Built and set up before any call, so the settings intent is started from this activity and
     * shows up on its shadow.
     */
    private val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()

    private fun open() = Bridge.call("_uni-openAppAuthorizeSetting", 0, UTSJSONObject(mapOf("success" to ok, "fail" to err, "complete" to done)))

    @Test
    fun startsTheAppDetailsScreen() {
        open()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.ixvanor.app"), listOf(started.action, started.dataString))
        assertEquals("openAppAuthorizeSetting:ok", (ok.last as OpenAppAuthorizeSettingSuccess).errMsg)
        assertEquals("openAppAuthorizeSetting:ok", (done.last as OpenAppAuthorizeSettingComplete).errMsg)
    }

    @Test
    fun failsWhenNoScreenAnswersTheIntent() {
        // Makes Robolectric throw ActivityNotFoundException for intents that nothing resolves,
        // which here surfaces as a fail result.
        shadowOf(activity.application).checkActivities(true)
        open()
        val fail = err.last as OpenAppAuthorizeSettingFail
        assertTrue(fail.errMsg, fail.errMsg.startsWith("openAppAuthorizeSetting:fail"))
        assertEquals(listOf(0, fail.errMsg), listOf(ok.calls.size, (done.last as OpenAppAuthorizeSettingComplete).errMsg))
    }
}
