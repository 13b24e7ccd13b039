/*
 * Drives the keyboard module through the bridge against a started activity. Index 0 hides the soft
 * input and answers through callbacks. Index 1 adds a height listener and returns its id, and
 * index 2 removes one listener by id, or every listener when given none. Heights come from window
 * insets dispatched to the decor view.
 */
package uts.sdk.modules.DCloudUniKeyboard

import android.view.inputmethod.InputMethodManager
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class KeyboardTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own set-up activity.
     */
    private val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup()
    private val imm = activity.get().getSystemService(InputMethodManager::class.java)!!

    @Test
    fun hideKeyboardHidesTheSoftInput() {
        val decor = activity.get().window.decorView
        imm.showSoftInput(decor, 0)
        assertTrue(shadowOf(imm).isSoftInputVisible)
        val success = Recorder()
        val complete = Recorder()
        Bridge.call("_uni-keyboard", 0, UTSJSONObject(mapOf("success" to success, "complete" to complete)))
        assertEquals(false, shadowOf(imm).isSoftInputVisible)
        assertSame(success.last, complete.last)
        // A call without any options still has to complete without throwing.
        Bridge.call("_uni-keyboard", 0)
        // Once the activity is destroyed, the same hide call goes to fail with error code 1002.
        activity.pause().stop().destroy()
        val fail = Recorder()
        Bridge.call("_uni-keyboard", 0, UTSJSONObject(mapOf("fail" to fail)))
        assertEquals(1002, (fail.last as HideKeyboardFail).errCode)
    }

    private fun insets(imePx: Int, navPx: Int) {
        ViewCompat.dispatchApplyWindowInsets(activity.get().window.decorView, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, imePx))
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, navPx)).build())
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun heightListenersHearTheImeInsetUntilRemoved() {
        val a = Recorder()
        val b = Recorder()
        val idA = Bridge.call("_uni-keyboard", 1, a) as Number
        val idB = Bridge.call("_uni-keyboard", 1, b) as Number
        insets(700, 100)
        insets(700, 100)
        // At xhdpi the density is 2, so a 700 px IME inset less the 100 px navigation bar gives
        // 300. The second, identical dispatch adds no call, so an unchanged height is not reported
        // again.
        assertEquals(listOf(300), a.calls.map { (it[0] as OnKeyboardHeightChangeCallbackResult).height })
        Bridge.call("_uni-keyboard", 2, idB)
        insets(0, 100)
        assertEquals(0, (a.last as OnKeyboardHeightChangeCallbackResult).height)
        assertEquals(1, b.calls.size)
        Bridge.call("_uni-keyboard", 2, idA)
        insets(500, 0)
        assertEquals(2, a.calls.size)
        Bridge.call("_uni-keyboard", 1, a)
        // Index 2 with no id clears every listener, so the re-added recorder hears nothing more.
        Bridge.call("_uni-keyboard", 2)
        insets(100, 0)
        assertEquals(2, a.calls.size)
    }
}
