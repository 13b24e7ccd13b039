/*
 * Tests the clipboard module through Bridge.call under Robolectric. Method 0 copies the "data"
 * option, reports to success and complete, and shows a toast unless showToast is false. Method 1
 * hands the current text to a success callback, and read turns that callback into a plain value so
 * each test can check what a copy left behind.
 */
package uts.sdk.modules.DCloudUniClipboard

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ClipboardTest {
    private fun read(): Any? {
        val got = Recorder()
        Bridge.call("_uni-clipboard", 1, UTSJSONObject(mapOf("success" to got)))
        return (got.await().last as GetClipboardDataSuccess).data
    }

    @Test
    fun textCopiedIsReadBackWithAToast() {
        val set = Recorder()
        val complete = Recorder()
        Bridge.call("_uni-clipboard", 0, UTSJSONObject(mapOf("data" to "hello clip", "success" to set, "complete" to complete)))
        assertTrue(set.await().last is SetClipboardDataSuccess)
        assertEquals(set.last, complete.last)
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        assertEquals("hello clip", read())
    }

    @Test
    fun showToastFalseCopiesSilentlyAndAnEmptyClipboardReadsEmpty() {
        // A fresh test environment starts with nothing copied, and that reads back as the empty
        // string rather than null.
        assertEquals("", read())
        Bridge.call("_uni-clipboard", 0, UTSJSONObject(mapOf("data" to "quiet", "showToast" to false)))
        // No callbacks are passed here, so there is no Recorder to await; settle gives the copy
        // time to finish before the toast is checked.
        Bridge.settle(200)
        assertNull(ShadowToast.getLatestToast())
        assertEquals("quiet", read())
    }
}
