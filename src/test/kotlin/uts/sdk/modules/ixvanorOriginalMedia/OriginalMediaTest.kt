/*
 * Robolectric tests call the ixvanor-original-media module's numbered entries through Bridge:
 * media size and profile probes, transfer tokens, editor sessions, render and release, audio
 * inspection, pickers and document export. Async entries take a Recorder as their callback and
 * resolve with a JSON string that holds either a result or an "error" code. Picker and export
 * entries start an activity for result; tests read the started intent from the shadow activity and
 * answer through UTSAndroid.dispatchActivityResult. TreeProvider backs document export with real
 * files under filesDir/root, and SizeProvider answers a fixed size for content URIs. Every test
 * gets a fresh activity whose cache directory holds the clips it writes.
 */
package uts.sdk.modules.ixvanorOriginalMedia

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.CancellationSignal
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsProvider
import android.provider.OpenableColumns
import android.view.SurfaceView
import android.widget.FrameLayout
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSAndroid
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** A document tree under filesDir/root; document ids are paths below filesDir. */
class TreeProvider : DocumentsProvider() {
    /**
     * A document id maps straight to a path below filesDir, so "root/a.srt" is the file
     * filesDir/root/a.srt.
     */
    private fun file(id: String) = File(context!!.filesDir, id)
    override fun onCreate() = true
    override fun queryRoots(projection: Array<out String>?): Cursor = MatrixCursor(arrayOf("root_id"))
    override fun queryChildDocuments(parent: String, projection: Array<out String>?, sort: String?): Cursor = MatrixCursor(arrayOf("document_id"))
    override fun queryDocument(id: String, projection: Array<out String>?): Cursor = MatrixCursor(arrayOf("document_id"))
    /**
     * The slash keeps sibling names apart: "root/a.srt" is a child of "root", but "rootx/a.srt" is
     * not.
     */
    override fun isChildDocument(parent: String, id: String) = id.startsWith("$parent/")
    /**
     * The new document id is the parent id plus the name, and an empty file is created for it,
     * e.g. "root" and "captions.srt" give "root/captions.srt".
     */
    override fun createDocument(parent: String, mime: String, name: String): String = "$parent/$name".also { file(it).createNewFile() }
    /**
     * The rollback test relies on this removing the half-made file.
     */
    override fun deleteDocument(id: String) { file(id).delete() }
    // Robolectric's descriptor close needs java.io opened to it on JDK 17, which the build does not do;
    // the stream closes the file itself, so the descriptor's own close is skipped.
    override fun openDocument(id: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        object : ParcelFileDescriptor(ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode))) { override fun close() {} }
}

/** Answers every query with a 77-byte size. */
class SizeProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * The cursor has only the SIZE column, with one row whose value is 77.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.SIZE)).apply { addRow(arrayOf(77L)) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoSurfaceYetShadow::class])
class OriginalMediaTest {
    private val module = "ixvanor-original-media"
    private lateinit var activity: Activity
    private lateinit var cache: File

    @Before
    fun start() {
        // A real activity is needed because the pickers and exports start activities for result
        // from it.
        activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        cache = activity.cacheDir
    }

    /**
     * This helper is for entries that answer synchronously; nothing waits.
     */
    private fun call(id: Int, vararg args: Any?) = Bridge.call(module, id, *args)

    /** Calls an async entry; the returned recorder gets (result, error). */
    private fun async(id: Int, vararg args: Any?) = Recorder().also { call(id, it, *args) }

    /**
     * When the last value is not a string, the assertion message lists every call the recorder
     * got.
     */
    private fun json(done: Recorder) = JSONObject(done.await().last as? String ?: throw AssertionError("answered ${done.calls}"))

    /** Calls an async entry and returns the JSON it resolves with. */
    private fun answer(id: Int, vararg args: Any?) = json(async(id, *args))

    /**
     * Bytes run 0, 1, 2 and so on up to the size; the content is not real media, only a file of
     * known length.
     */
    private fun clip(name: String = "clip.mp4", bytes: Int = 10) = File(cache, name).apply { writeBytes(ByteArray(bytes) { it.toByte() }) }

    /**
     * One 640x360 video covers the whole source from 0 to duration and starts at 0; previewStartMs
     * is written only when given.
     */
    private fun job(duration: Int = 1000, previewStartMs: Int? = null, path: String = clip().path) = JSONObject()
        .put("schemaVersion", 1).put("width", 640).put("height", 360).put("durationMs", duration)
        .put("videos", JSONArray().put(JSONObject().put("path", path).put("sourceStartMs", 0).put("sourceEndMs", duration).put("startMs", 0)))
        .apply { if (previewStartMs != null) put("previewStartMs", previewStartMs) }.toString()

    private fun lastState(states: Recorder) = JSONObject(states.last as String)

    /**
     * Each read takes the next started activity, so a test reads it once per picker launch.
     */
    private fun startedForResult() = shadowOf(activity).nextStartedActivityForResult

    /**
     * The provider is registered under "test.tree" with the documents permission, and the root
     * directory is made before the tree URI for document "root" is returned.
     */
    private fun tree(): Uri {
        val info = ProviderInfo().apply {
            authority = "test.tree"; exported = true; grantUriPermissions = true
            readPermission = "android.permission.MANAGE_DOCUMENTS"; writePermission = readPermission
        }
        Robolectric.buildContentProvider(TreeProvider::class.java).create(info)
        File(activity.filesDir, "root").mkdirs()
        return DocumentsContract.buildTreeDocumentUri("test.tree", "root")
    }

    @Test
    fun exportProfilesAndAvailability() {
        // Each encoder registered here handles AVC at 1920x1080 with the given color formats and
        // profiles, all at level 4.
        fun encoder(name: String, colors: IntArray, vararg profiles: Int) = ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                    .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                    .setColorFormats(colors)
                    .setProfileLevels(profiles.map { CodecProfileLevel().apply { profile = it; level = CodecProfileLevel.AVCLevel4 } }.toTypedArray())
                    .build()
            ).build()
        )
        encoder("surface.avc", intArrayOf(CodecCapabilities.COLOR_FormatSurface), CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileBaseline)
        // An encoder without surface input does not count, whatever it supports.
        encoder("buffer.avc", intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible), CodecProfileLevel.AVCProfileHigh)
        // Only the surface-input encoder counts; the answer lists baseline before main although
        // the encoder named main first.
        assertEquals("[\"baseline\",\"main\"]", async(19).await().last)
        assertEquals(true, call(4))
    }

    @Test
    fun byteSizeOfChosenMedia() {
        val file = clip("size.bin", 1234)
        // A plain path, a file URI and a content URI are all accepted; the content URI's size
        // comes from the provider's 77.
        assertEquals(1234L, call(20, file.path))
        assertEquals(1234L, call(20, Uri.fromFile(file).toString()))
        Robolectric.setupContentProvider(SizeProvider::class.java, "test.size")
        assertEquals(77L, call(20, "content://test.size/doc"))
        // A missing file reports 0 rather than an error.
        assertEquals(0L, call(20, File(cache, "missing").path))
    }

    @Test
    fun transferTokenTellsItsEndOnce() {
        val ended = Recorder()
        // Each entry 0 call issues its own token and keeps the callback to report the end.
        val token = call(0, ended) as String
        val other = call(0, Recorder()) as String
        assertTrue(token != other)
        call(1, token)
        call(1, token)
        // Ending a token twice reports to its callback only once.
        assertEquals(1, ended.calls.size)
    }

    @Test
    fun sessionCreatedUpdatedAttachedAndDisposed() {
        val states = Recorder()
        // The session starts paused at the job's previewStartMs of 400.
        val created = answer(5, job(previewStartMs = 400), states)
        val id = created.getString("id")
        assertEquals(400, lastState(states).getInt("currentMs"))
        assertFalse(lastState(states).getBoolean("playing"))

        // previewStartMs is clamped to the new duration
        assertEquals(id, answer(6, id, job(duration = 2000, previewStartMs = 5000)).getString("id"))
        // A preview start of 5000 in a 2000 ms job is reported as 2000.
        assertEquals(2000, lastState(states).getInt("currentMs"))
        call(8, id)
        call(10, id, -50)
        call(9, id)
        Bridge.settle(50)
        // The main looper's clock is advanced so the session's scheduled updates run; the state
        // ends at 0, so the -50 given to entry 10 is never reported as negative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertEquals(0, lastState(states).getInt("currentMs"))

        val element = UniNativeViewElement()
        call(7, id, element)
        Bridge.settle(50)
        // NoSurfaceYetShadow gives the SurfaceView a surface that is not yet valid, so attaching
        // takes the session's no-surface path.
        val host = element.androidView as FrameLayout
        assertTrue((host.getChildAt(0) as FrameLayout).getChildAt(0) is SurfaceView)
        call(7, id, element)
        Bridge.settle(50)
        // Attaching the same element again reuses its host and does not stack a second child.
        assertTrue(element.androidView === host && host.childCount == 1)

        call(14, id)
        Bridge.settle(50)
        // Entry 14 disposes the session and removes its surface view from the inner frame.
        assertEquals(0, (host.getChildAt(0) as FrameLayout).childCount)
        assertEquals("EDITOR_NOT_OPEN", answer(6, id, job()).getString("error"))
        val count = states.calls.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // No state arrives after disposal, even after half a second of main-looper time.
        assertEquals(count, states.calls.size)
    }

    @Test
    fun badJobsAnswerWithTheirCodes() {
        // Each case copies this template through toString, so one case's change never leaks into
        // the next.
        val ok = JSONObject(job())
        fun code(raw: String) = answer(5, raw, Recorder()).getString("error")
        assertEquals("NATIVE_EDITOR_FAILED", code("not json"))
        // A width of 641 is refused while the template's 640 is accepted.
        assertEquals("INVALID_EDITOR_JOB", code(JSONObject(ok.toString()).put("width", 641).toString()))
        assertEquals("INVALID_EDITOR_JOB", code(JSONObject(ok.toString()).put("durationMs", 0).toString()))
        assertEquals("VIDEO_TRACK_UNAVAILABLE", code(JSONObject(ok.toString()).put("videos", JSONArray()).toString()))
        assertEquals("EDITOR_MEDIA_NOT_READY", code(job(path = File(cache, "gone.mp4").path)))
        // A relative path is refused like a missing file.
        assertEquals("EDITOR_MEDIA_NOT_READY", code(job(path = "relative.mp4")))
        val reversed = JSONObject(ok.toString())
        reversed.getJSONArray("videos").getJSONObject(0).put("sourceStartMs", 2000)
        // A source start of 2000 past the source end of 1000 is a range error, not a generic job
        // error.
        assertEquals("INVALID_MEDIA_RANGE", code(reversed.toString()))
    }

    @Test
    fun audioInspection() {
        val audio = clip("voice.m4a")
        // The shadow retriever keys metadata by path, so passing the file URI shows the entry
        // resolves it to this path.
        ShadowMediaMetadataRetriever.addMetadata(audio.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1234")
        assertEquals(1234, answer(16, Uri.fromFile(audio).toString()).getInt("durationMs"))
        // A file with no duration metadata is reported as not ready.
        assertEquals("EDITOR_MEDIA_NOT_READY", answer(16, clip("silent.m4a").path).getString("error"))
    }

    @Test
    fun renderChecksCancelAndErrors() {
        assertEquals("EDITOR_NOT_OPEN", answer(11, "nope", Recorder()).getString("error"))
        val id = answer(5, job(), Recorder()).getString("id")
        // An unknown export mode is refused before any render starts; "fullAudio" is a mode that
        // entry 12 accepts.
        assertEquals("INVALID_EXPORT_MODE", answer(12, id, "karaoke", Recorder()).getString("error"))

        val first = async(11, id, Recorder())
        val second = async(12, id, "fullAudio", Recorder())
        call(13, id)
        // A second render on a session that is still rendering is refused, and entry 13 then
        // cancels the first.
        assertEquals("EXPORT_IN_PROGRESS", json(second).getString("error"))
        assertEquals("EXPORT_CANCELLED", json(first).getString("error"))
        // Cancelling leaves no temporary output with the editor's prefix in the cache.
        assertTrue(cache.list()!!.none { it.startsWith("ixvanor-editor-") })

        // Without GL and codecs the export fails: the caller gets an error and no file is left
        assertTrue(json(async(12, id, "fullAudio", Recorder()).await(20000)).has("error"))
        assertTrue(cache.list()!!.none { it.startsWith("ixvanor-editor-") })

        // A file render did not produce is not released
        val foreign = clip("foreign.mp4")
        // Entry 15 is given a file that no render produced, and the file must still exist
        // afterwards.
        call(15, foreign.path)
        Bridge.settle(50)
        assertTrue(foreign.exists())
        call(14, id)
        Bridge.settle(50)
    }

    @Test
    fun documentsExportThroughTheChosenTree() {
        val tree = tree()
        val done = async(17, """[{"name":"captions.srt","text":"1\nhello"}]""")
        Bridge.settle(50)
        val started = startedForResult()
        // The export asks the user for a document tree, and a second export is refused while this
        // one waits.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.action)
        // One export at a time
        assertEquals("PICKER_BUSY", answer(17, """[{"name":"b.srt","text":"x"}]""").getString("error"))
        UTSAndroid.dispatchActivityResult(started.requestCode, Activity.RESULT_OK, Intent().setData(tree))
        assertTrue(json(done).getBoolean("saved"))
        // The text item becomes a document named as given, directly under the chosen root.
        assertEquals("1\nhello", File(activity.filesDir, "root/captions.srt").readText())

        // Only editor outputs and cache files may be exported; names stay inside the tree
        assertEquals("EDITOR_DOCUMENT_EXPORT_FAILED", answer(17, """[{"name":"a.mp4","path":"${clip().path}"}]""").getString("error"))
        // These refusals come back without any tree being chosen, so they are decided before a
        // picker starts.
        assertEquals("EDITOR_DOCUMENT_EXPORT_FAILED", answer(17, """[{"name":"../a.srt","text":"x"}]""").getString("error"))
        val outside = File(activity.filesDir, "out.mp4").apply { writeText("x") }
        // A file under filesDir but outside the cache is not exported.
        assertEquals("EDITOR_DOCUMENT_EXPORT_FAILED", answer(18, outside.path, "out.mp4").getString("error"))

        // A cancelled tree saves nothing
        val cancelled = async(17, """[{"name":"c.srt","text":"x"}]""")
        Bridge.settle(50)
        UTSAndroid.dispatchActivityResult(startedForResult().requestCode, Activity.RESULT_CANCELED, null)
        // Cancelling the tree picker is not an error: the answer says nothing was saved.
        assertFalse(json(cancelled).getBoolean("saved"))
    }

    @Test
    fun mediaFileExportCopiesOrRollsBack() {
        val tree = tree()
        val video = clip("take.mp4", 300)
        val done = async(18, video.path, "take.mp4")
        Bridge.settle(50)
        UTSAndroid.dispatchActivityResult(startedForResult().requestCode, Activity.RESULT_OK, Intent().setData(tree))
        assertTrue(json(done).getBoolean("saved"))
        // Entry 18 copies the whole 300-byte file into the tree under the given name.
        assertEquals(300L, File(activity.filesDir, "root/take.mp4").length())

        // The source vanishing before the tree is chosen removes the half-made document
        val failed = async(18, clip("late.mp4").path, "late.mp4")
        Bridge.settle(50)
        // The source disappears after the picker starts but before the tree comes back.
        File(cache, "late.mp4").delete()
        UTSAndroid.dispatchActivityResult(startedForResult().requestCode, Activity.RESULT_OK, Intent().setData(tree))
        assertEquals("EDITOR_DOCUMENT_EXPORT_FAILED", json(failed).getString("error"))
        // After the copy fails, the document created in the tree is removed again.
        assertFalse(File(activity.filesDir, "root/late.mp4").exists())
    }

    @Test
    fun pickersCopyTheChosenOriginals() {
        // Entry 2 with 2 opens an image picker that allows several choices; the video picker below
        // is refused while it waits.
        val done = async(2, 2)
        Bridge.settle(50)
        val started = startedForResult()
        assertEquals("image/*", started.intent.type)
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        assertEquals("PICKER_BUSY", answer(3, "video", 1).getString("error"))
        // Three images of 21, 22 and 23 bytes are chosen.
        val chosen = (1..3).map { Uri.fromFile(clip("photo$it.jpg", 20 + it)) }
        val data = Intent().apply { clipData = ClipData.newRawUri("", chosen[0]).apply { addItem(ClipData.Item(chosen[1])); addItem(ClipData.Item(chosen[2])) } }
        UTSAndroid.dispatchActivityResult(started.requestCode, Activity.RESULT_OK, data)
        val paths = json(done).getJSONArray("paths")
        assertEquals(2, paths.length())
        // Only two are copied, and in the order they were chosen.
        assertEquals(listOf(21L, 22L), (0..1).map { File(paths.getString(it)).length() })
        // Copies land in the cache and keep the ".jpg" extension.
        assertTrue(paths.getString(0).startsWith(cache.path) && paths.getString(0).endsWith(".jpg"))

        val files = async(3, "video", 1)
        Bridge.settle(50)
        val again = startedForResult()
        assertEquals("video/*", again.intent.type)
        // Entry 3 with 1 opens a single-choice video picker.
        assertFalse(again.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true))
        UTSAndroid.dispatchActivityResult(again.requestCode, Activity.RESULT_CANCELED, null)
        // Cancelling a media picker is an error, unlike cancelling a document export.
        assertEquals("PICKER_CANCELLED", json(files).getString("error"))
    }
}
