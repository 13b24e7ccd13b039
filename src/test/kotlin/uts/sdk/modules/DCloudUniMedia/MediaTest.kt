/*
 * Exercises the media module through the bridge: image info and compression, saving to the album,
 * video info and compression, and the image, file and video pickers and camera capture. Each call
 * builds fresh one-argument success, fail and complete recorders. Pickers are answered by feeding
 * a result back to the intent the activity recorded as started. Errors carry a code and a message,
 * and the tests check that complete receives the same object as success or fail.
 */
package uts.sdk.modules.DCloudUniMedia

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import uts.sdk.modules.DCloudUniChooseMedia.ChooseMediaSuccess
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    // one-parameter script callbacks: most of the register's builders cast complete straight to a one-argument function
    private var ok = Recorder(1)
    private var err = Recorder(1)
    private var done = Recorder(1)
    /**
     * This is a getter, so it asks the current application each time instead of holding one from
     * construction.
     */
    private val dir: File get() = RuntimeEnvironment.getApplication().filesDir

    // fresh callbacks for each call, as a script passes: a callback's cached wrapper is typed for one API
    private fun call(id: Int, vararg fields: Pair<String, Any?>) {
        ok = Recorder(1)
        err = Recorder(1)
        done = Recorder(1)
        // The spread fields come before the callbacks, so a field named success, fail or complete
        // would be replaced by the recorders.
        Bridge.call("_uni-media", id, UTSJSONObject(mapOf(*fields, "success" to ok, "fail" to err, "complete" to done)))
    }

    private fun png(name: String, w: Int, h: Int): File = File(dir, name).apply {
        // Writes a blank ARGB bitmap as a PNG. Only its size matters to the tests.
        outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun file(name: String, text: String = "x") = File(dir, name).apply { writeText(text) }

    /**
     * Asserts a failure in full: no success, the given code, a message containing reason (the
     * message is shown if the check fails), and complete handed the same error.
     */
    private fun failed(code: Int, reason: String) {
        assertEquals(0, ok.calls.size)
        val e = err.last as IMediaError
        assertEquals(code, e.errCode)
        assertTrue(e.errMsg, e.errMsg.contains(reason))
        assertEquals(e, done.last)
    }

    @Test
    fun getImageInfoReadsTheFileAndFailsOnWhatIsNoImage() {
        val image = png("a.png", 40, 30)
        call(2, "src" to "file://${image.path}")
        val info = ok.last as GetImageInfoSuccess
        assertEquals(listOf(40, 30, image.path, "png"), listOf(info.width, info.height, info.path, info.type))
        assertEquals(info, done.last)

        call(2, "src" to File(dir, "none.png").path)
        failed(FAILED, "file not found")
    }

    @Test
    fun compressImageScalesRotatesAndWritesAJpegCopy() {
        val image = png("big.png", 80, 40)
        // A percentage width scales both sides, so 80 by 40 at 50% becomes 40 by 20. The result is
        // written as a new JPEG, and its reported size is its byte length.
        call(4, "src" to image.path, "width" to "50%", "quality" to 60)
        val half = ok.last as CompressImageSuccess
        val out = File(half.tempFilePath)
        assertEquals(listOf<Any>(40, 20, out.length()), listOf(half.width, half.height, half.size))
        assertTrue(out.length() > 0 && out.name.endsWith(".jpg") && out.path != image.path)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(out.path, bounds)
        assertEquals(listOf(40, 20), listOf(bounds.outWidth, bounds.outHeight))

        // compressedWidth wins over width. A width of 20 keeps the 2:1 ratio, so the height is 10.
        call(4, "src" to image.path, "compressedWidth" to 20, "width" to "70px")
        val byWidth = ok.last as CompressImageSuccess
        assertEquals(listOf(20, 10), listOf(byWidth.width, byWidth.height))
        // Rotation comes before scaling. 80 by 40 turned 90 degrees is 40 by 80, and a 10 px
        // height then leaves it 5 wide.
        call(4, "src" to image.path, "height" to "10px", "rotate" to 90)
        val rotated = ok.last as CompressImageSuccess
        assertEquals(listOf(5, 10), listOf(rotated.width, rotated.height))

    }

    @Test
    fun savingToTheAlbumInsertsIntoMediaStore() {
        val image = png("shot.png", 4, 4)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val album = java.io.ByteArrayOutputStream()
        shadowOf(resolver).setNextDatabaseIdForInserts(0) // the first insert gets id 1
        // The shadow resolver hands this stream to whoever opens the new row's URI, so the bytes
        // copied into the album can be compared with the file.
        shadowOf(resolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), album)
        call(3, "filePath" to image.path)
        assertEquals(image.readBytes().toList(), album.toByteArray().toList())
        val saved = ok.last as SaveImageToPhotosAlbumSuccess
        assertTrue(saved.path, saved.path.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
        // The video insert is the second one, so it gets id 2.
        shadowOf(resolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "2"), java.io.ByteArrayOutputStream())
        call(7, "filePath" to file("clip.mp4").path)
        assertTrue((ok.last as SaveVideoToPhotosAlbumSuccess).path.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()))
        // Each insert records its values. The image goes under Pictures with its own name and MIME
        // type, and the video goes under Movies.
        val inserts = shadowOf(resolver).insertStatements
        assertEquals(listOf("shot.png", "image/png", "Pictures"), inserts[0].contentValues.let {
            listOf(it.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), it.getAsString(MediaStore.MediaColumns.MIME_TYPE),
                it.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        })
        assertEquals("Movies", inserts[1].contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
    }

    @Test
    fun getVideoInfoReadsTheFileMetadata() {
        val video = file("v.mp4", "0123456789")
        // The shadow retriever answers these keys for this path only. Height is never set, so it
        // comes back null.
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500")
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90")
        call(6, "src" to video.path)
        val info = ok.last as GetVideoInfoSuccess
        // 2500 ms become 2.5 s, the size is the 10 bytes written, and a 90 degree rotation reads
        // as right.
        assertEquals(listOf(2.5, 10L, 640, null, "right"), listOf(info.duration, info.size, info.width, info.height, info.orientation))

        // A file with no registered metadata fails.
        call(6, "src" to file("empty.mp4").path)
        failed(FAILED, "no video metadata")
    }

    /** Lets the Transformer's threads work until it answers, the clock moving on as on a device. */
    private fun transformerDone() = repeat(250) {
        // Runs up to 250 rounds, each with 20 ms on the main looper plus 10 ms of real sleep for
        // the background threads. Once fail has been called, the remaining rounds do nothing.
        if (err.calls.isEmpty()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)).also { Thread.sleep(10) }
    }

    @Test
    fun compressVideoRunsTheTransformerAndFailsWithItsError() {
        // The file holds text rather than video, so the Transformer's asset loader fails and its
        // message passes through under compressVideo.
        call(8, "src" to file("clip.mp4", "no video").path, "quality" to "low", "bitrate" to 800, "fps" to 15, "resolution" to 0.5)
        transformerDone()
        failed(FAILED, "compressVideo:fail Asset loader error")
    }

    @Test
    fun aCompressedVideoPickGoesThroughCompressVideo() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        // A compressed pick hands the picked file to compressVideo, and that failure is then
        // reported under chooseVideo.
        call(5, "compressed" to true)
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file("clip.mp4", "no video"))))
        transformerDone()
        failed(FAILED, "chooseVideo:fail Asset loader error")
    }

    @Test
    fun aCameraOnlySourceOpensTheCameraOnAFileOfItsOwn() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        // With camera as the only source, no picker opens. Instead a capture intent goes out with
        // an output URI for a file the module made.
        call(0, "sourceType" to UTSArray("camera"))
        val photo = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.action)
        // the camera app writes to the uri the app's FileProvider hands it
        activity.contentResolver.openOutputStream(photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write("jpeg".toByteArray()) }
        shadowOf(activity).receiveResult(photo, Activity.RESULT_OK, null)
        assertEquals("jpeg", File((ok.last as ChooseImageSuccess).tempFilePaths[0]!!).readText())

        // front maps to the camera facing extra 1, and maxDuration maps to the duration limit in
        // seconds.
        call(5, "sourceType" to UTSArray("camera"), "maxDuration" to 15, "camera" to "front")
        val video = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(listOf(MediaStore.ACTION_VIDEO_CAPTURE, 15, 1),
            listOf(video.action, video.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0), video.getIntExtra("android.intent.extras.CAMERA_FACING", 0)))
        // A cancelled capture fails with CANCELLED.
        shadowOf(activity).receiveResult(video, Activity.RESULT_CANCELED, null)
        failed(CANCELLED, "chooseVideo:fail cancel")

        // chooseMedia takes a video when only videos are asked for (here: FileProvider keeps its first cache root for the process)
        val media = Recorder(1)
        Bridge.call("_uni-chooseMedia", 0, UTSJSONObject(mapOf("sourceType" to UTSArray("camera"), "mediaType" to UTSArray("video"), "success" to media)))
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.action)
        activity.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(ByteArray(7)) }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        // The 7 bytes the camera wrote come back as one video file of size 7.
        assertEquals(listOf("video", 7L), (media.last as ChooseMediaSuccess).tempFiles.map { listOf(it.fileType, it.size) }.single())
    }

    /** Picks [image] through chooseImage with [fields]; the file it answers. */
    private fun chooseImage(activity: Activity, image: File, vararg fields: Pair<String, Any?>): File {
        call(0, *fields)
        // The next started activity is the picker, and answering it with the file's URI completes
        // the call.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        return File((ok.last as ChooseImageSuccess).tempFilePaths[0]!!)
    }

    /**
     * Decodes only the header, which gives width, height and MIME type without loading the pixels.
     */
    private fun bounds(file: File) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeFile(file.path, it) }.let { listOf(it.outWidth, it.outHeight, it.outMimeType) }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cropCutsTheRatioAroundTheCentreAndScalesUnlessResizeIsFalse() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        // a blue band across the middle half, red above and below it
        val square = File(dir, "square.png").apply {
            // The index divided by 200 is the row, so rows 50 to 149 are blue.
            val colours = IntArray(200 * 200) { if (it / 200 in 50 until 150) Color.BLUE else Color.RED }
            outputStream().use { Bitmap.createBitmap(colours, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // A 100 by 50 crop on a 200 by 200 image takes the centred 2:1 region, 200 by 100 across
        // rows 50 to 149. All of that region is blue, and it is then scaled to 100 by 50 as a
        // JPEG.
        val cropped = chooseImage(activity, square, "crop" to UTSJSONObject(mapOf("width" to 100, "height" to 50)))
        assertEquals(listOf(100, 50, "image/jpeg"), bounds(cropped))
        assertTrue(Color.blue(BitmapFactory.decodeFile(cropped.path).getPixel(0, 0)) > 200)
        // resize false keeps the cut region at its own size of 200 by 100.
        val cut = chooseImage(activity, square, "crop" to UTSJSONObject(mapOf("width" to 100, "height" to 50, "resize" to false)))
        assertEquals(listOf(200, 100, "image/jpeg"), bounds(cut))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCompressedSizeTypeAloneAnswersACompressedCopy() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        val image = png("photo.png", 30, 20)
        // compressed alone answers a JPEG copy at the same 30 by 20. When original is also
        // allowed, the picked file itself comes back.
        val copy = chooseImage(activity, image, "sizeType" to UTSArray("compressed"))
        assertEquals(listOf(30, 20, "image/jpeg"), bounds(copy))
        assertEquals(image, chooseImage(activity, image, "sizeType" to UTSArray("original", "compressed")))
    }

    @Test
    fun extensionsAskThePickerForTheirTypesOnly() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        // Extensions become MIME types, with or without a leading dot.
        call(1, "extension" to UTSArray(".png", "gif"))
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(listOf("image/png", "image/gif"), picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
    }

    @Test
    fun pickersOpenTheSystemPickerAndAnswerFromItsResult() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        val chosen = png("chosen.png", 2, 2)
        // count 2 asks the picker to allow several items.
        call(0, "count" to 2)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "image/*", true),
            listOf(started.intent.action, started.intent.type, started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        val image = ok.last as ChooseImageSuccess
        // A file URI is answered by its own path without a copy, and tempFiles reports its length.
        assertEquals(listOf(chosen.path), image.tempFilePaths)
        assertEquals(chosen.length(), image.tempFiles[0]!!.size)

        // several items, a content one copied into the cache, cut to count
        val content = Uri.parse("content://docs/item/report.pdf")
        shadowOf(activity.contentResolver).registerInputStream(content, ByteArrayInputStream("pdf!".toByteArray()))
        call(1, "count" to 2, "type" to "all")
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("*/*", picker.intent.type)
        // Three items, the content one first. The content item is copied into a cache file holding
        // its bytes, and the list is cut to count 2.
        val clip = ClipData.newRawUri("", content).apply {
            addItem(ClipData.Item(Uri.fromFile(chosen)))
            addItem(ClipData.Item(Uri.fromFile(chosen)))
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        val files = (ok.last as ChooseFileSuccess).tempFilePaths
        assertEquals(2, files.size)
        assertEquals(listOf("pdf!", chosen.path), listOf(File(files[0]!!).readText(), files[1]))

        val video = file("movie.mp4", "mp4")
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        // Having album among the sources opens the video picker. The 1000 ms of metadata become a
        // duration of 1.0, and the 3-byte file a size of 3.
        call(5, "sourceType" to UTSArray("album", "camera"))
        val videoPicker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("video/*", videoPicker.intent.type)
        shadowOf(activity).receiveResult(videoPicker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        val v = ok.last as ChooseVideoSuccess
        assertEquals(listOf(video.path, 1.0, 3L), listOf(v.tempFilePath, v.duration, v.size))
    }

    @Test
    fun aPickerFailsOnCancelAndWithoutAnActivity() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        call(0)
        val started = shadowOf(activity).nextStartedActivityForResult
        // A cancelled picker fails with CANCELLED under the API's name.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        failed(CANCELLED, "chooseImage:fail cancel")

        call(1)
        val picker = shadowOf(activity).nextStartedActivityForResult
        // A picked file that does not exist fails with FAILED.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(dir, "vanished.txt"))))
        failed(FAILED, "file not found")

        // With no activity registered the picker cannot start, so the call fails at once.
        UTSAndroid.setUniActivity(null)
        call(1)
        failed(FAILED, "no activity")
    }
}
