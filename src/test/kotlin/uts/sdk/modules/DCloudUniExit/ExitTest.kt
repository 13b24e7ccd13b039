/*
 * Checks that method 0 of the exit module finishes the current UniAppActivity. It reports an
 * ExitSuccess to success and the same object to complete, and it still finishes the activity when
 * no options are given. settle(200) gives the asynchronous exit time to run before isFinishing is
 * read.
 */
package uts.sdk.modules.DCloudUniExit

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExitTest {
    @Test
    fun exitFinishesTheActivityAndReportsSuccess() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        val success = Recorder()
        val complete = Recorder()
        Bridge.call("_uni-exit", 0, UTSJSONObject(mapOf("success" to success, "complete" to complete)))
        Bridge.settle(200)
        assertTrue(activity.isFinishing)
        assertTrue(success.last is ExitSuccess)
        assertEquals(success.last, complete.last)
    }

    @Test
    fun exitWithoutOptionsStillFinishes() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        // Confirms the activity was not finishing beforehand, so the later assertion reflects the
        // exit call.
        assertFalse(activity.isFinishing)
        Bridge.call("_uni-exit", 0)
        Bridge.settle(200)
        assertTrue(activity.isFinishing)
    }
}
