/*
 * Drives the bridge's chooseMedia call with recorders as its success, fail and complete callbacks.
 * It takes the picker intent the activity started and feeds a result back through the activity
 * shadow. The test then checks which callbacks fired and what they carried.
 */
package uts.sdk.modules.DCloudUniChooseMedia

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChooseMediaTest {
    private val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
    private val ok = Recorder()
    private val err = Recorder()
    private val done = Recorder()

    /**
     * The bridge call's own return value is dropped; what counts is the intent it launched for a
     * result.
     */
    private fun choose() = Bridge.call("_uni-chooseMedia", 0, UTSJSONObject(mapOf("success" to ok, "fail" to err, "complete" to done)))
        .let { shadowOf(activity).nextStartedActivityForResult.intent }

    @Test
    fun pickingImagesAndVideosAnswersWithEachFilesType() {
        // The files' contents are 3 and 5 bytes, which become the expected sizes below.
        val image = File(activity.filesDir, "p.png").apply { writeText("png") }
        val video = File(activity.filesDir, "m.mp4").apply { writeText("video") }
        val picker = choose()
        // The picker asks for any type, narrowed to images and videos by the extra.
        assertEquals(listOf("*/*", listOf("image/*", "video/*")), listOf(picker.type, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList()))
        val clip = ClipData.newRawUri("", Uri.fromFile(image)).apply { addItem(ClipData.Item(Uri.fromFile(video))) }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = clip })
        val chosen = ok.last as ChooseMediaSuccess
        // One image and one video together report the type "mix".
        assertEquals("mix", chosen.type)
        assertEquals(listOf(listOf(image.path, "image", 3L), listOf(video.path, "video", 5L)),
            chosen.tempFiles.map { listOf(it.tempFilePath, it.fileType, it.size) })
        assertEquals(chosen, done.last)
    }

    @Test
    fun aCancelledPickEndsInFail() {
        shadowOf(activity).receiveResult(choose(), Activity.RESULT_CANCELED, null)
        val fail = err.last as IChooseMediaError
        // Cancelling gives the cancel message, no success call, and the same error object passed
        // to complete.
        assertEquals(listOf("chooseMedia:fail cancel", 0, fail), listOf(fail.errMsg, ok.calls.size, done.last))
    }
}
