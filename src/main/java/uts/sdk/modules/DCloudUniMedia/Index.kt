/*
 * Implements the media calls: picking or capturing images, videos and files through system
 * activities, reading image and video metadata, compressing or cropping images with Bitmap,
 * transcoding video with media3's Transformer, and saving to the shared MediaStore. Every call
 * ends in settle, which sends a result to success or an exception, as a MediaError, to fail, and
 * then calls complete. Synchronous jobs run through work, picker and camera flows return through
 * request's activity-result listener, and transcoding is posted to the main looper. Intermediate
 * files go under the cache's uni-media folder.
 */
package uts.sdk.modules.DCloudUniMedia

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.FrameDropEffect
import androidx.media3.effect.ScaleAndRotateTransformation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import java.io.File
import java.net.URLConnection
import kotlin.math.roundToInt

class ChooseFileOptions(
    val count: Number?,
    val type: String?,
    val extension: UTSArray<String>?,
    val sizeType: Any?,
    val sourceType: UTSArray<String>?,
    val success: ((result: ChooseFileSuccess) -> Unit)?,
    val fail: ((result: IMediaError) -> Unit)?,
    val complete: ((result: Any?) -> Unit)?,
)

/**
 * width and height set both the crop ratio and, unless resize is false, the output size in pixels;
 * quality is the JPEG quality and defaults to 80.
 */
class ChooseImageCropOptions(val width: Number, val height: Number, val quality: Number?, val resize: Boolean?)

/**
 * count defaults to 9. A sizeType holding only "compressed" adds a compressed copy, and a
 * sourceType without "album" opens the camera instead of the picker.
 */
class ChooseImageOptions(
    val pageOrientation: String?,
    val albumMode: String?,
    val count: Number?,
    val sizeType: UTSArray<String>?,
    val sourceType: UTSArray<String>?,
    val extension: UTSArray<String>?,
    val crop: ChooseImageCropOptions?,
    val success: ((result: ChooseImageSuccess) -> Unit)?,
    val fail: ((result: IMediaError) -> Unit)?,
    val complete: ((result: Any?) -> Unit)?,
)

/**
 * compressed true transcodes the chosen or captured video at "medium". maxDuration, in seconds,
 * and camera "front" apply only to capture.
 */
class ChooseVideoOptions(
    val pageOrientation: String?,
    val albumMode: String?,
    val sourceType: UTSArray<String>?,
    val compressed: Boolean?,
    val maxDuration: Number?,
    val camera: String?,
    val extension: UTSArray<String>?,
    val success: ((result: ChooseVideoSuccess) -> Unit)?,
    val fail: ((result: IMediaError) -> Unit)?,
    val complete: ((result: Any?) -> Unit)?,
)

/**
 * width and height are strings such as "50%" or "120px", and compressedWidth and compressedHeight
 * in pixels override them. rotate is in degrees, and quality defaults to 80.
 */
class CompressImageOptions(
    val src: String,
    val quality: Number?,
    val rotate: Number?,
    val width: String?,
    val height: String?,
    val compressedHeight: Number?,
    val compressedWidth: Number?,
    val success: ((result: CompressImageSuccess) -> Unit)?,
    val fail: ((result: IMediaError) -> Unit)?,
    val complete: ((result: Any?) -> Unit)?,
)

/**
 * quality is "low", "medium" or "high", with any other value acting as medium. bitrate is in kbps,
 * resolution is a scale factor, and fps is a target frame rate.
 */
class CompressVideoOptions(
    val src: String,
    val quality: String?,
    val bitrate: Number?,
    val fps: Number?,
    val resolution: Number?,
    val success: ((result: CompressVideoSuccess) -> Unit)?,
    val fail: ((result: IMediaError) -> Unit)?,
    val complete: ((result: Any?) -> Unit)?,
)

class GetImageInfoOptions(
    val src: String,
    val success: ((result: GetImageInfoSuccess) -> Unit)?,
    val fail: ((result: IMediaError) -> Unit)?,
    val complete: ((result: Any?) -> Unit)?,
)

class GetVideoInfoOptions(
    val src: String,
    val success: ((result: GetVideoInfoSuccess) -> Unit)?,
    val fail: ((result: IMediaError) -> Unit)?,
    val complete: ((result: Any?) -> Unit)?,
)

class SaveImageToPhotosAlbumOptions(
    val filePath: String,
    val success: ((result: SaveImageToPhotosAlbumSuccess) -> Unit)?,
    val fail: ((result: IMediaError) -> Unit)?,
    val complete: ((result: Any?) -> Unit)?,
)

class SaveVideoToPhotosAlbumOptions(
    val filePath: String,
    val success: ((result: SaveVideoToPhotosAlbumSuccess) -> Unit)?,
    val fail: ((result: IMediaError) -> Unit)?,
    val complete: ((result: Any?) -> Unit)?,
)

/**
 * size is the file length in bytes when the result is built.
 */
class MediaTempFile(val path: String, val size: Number)

class ChooseImageSuccess(val tempFilePaths: UTSArray<String>, val tempFiles: UTSArray<MediaTempFile>) {
    val errMsg = "chooseImage:ok"
}

class ChooseFileSuccess(val tempFilePaths: UTSArray<String>, val tempFiles: UTSArray<MediaTempFile>) {
    val errMsg = "chooseFile:ok"
}

/**
 * duration is in seconds, and it, width and height are null when the file's metadata lacks them.
 */
class ChooseVideoSuccess(val tempFilePath: String, val duration: Number?, val size: Number, val width: Number?, val height: Number?) {
    val errMsg = "chooseVideo:ok"
}

/**
 * type is the MIME subtype only, e.g. "jpeg".
 */
class GetImageInfoSuccess(val width: Number, val height: Number, val path: String, val type: String)

class CompressImageSuccess(val tempFilePath: String, val width: Number, val height: Number, val size: Number)

/**
 * orientation is "up", "right", "down" or "left" for a rotation of 0, 90, 180 or 270 degrees.
 */
class GetVideoInfoSuccess(
    val type: String?,
    val duration: Number,
    val size: Number,
    val width: Number?,
    val height: Number?,
    val bitrate: Number?,
    val orientation: String,
)

class CompressVideoSuccess(val tempFilePath: String, val size: Number)

class SaveImageToPhotosAlbumSuccess(val path: String)

class SaveVideoToPhotosAlbumSuccess(val path: String)

interface IMediaError : IUniError

class MediaError(override var errCode: Number, override var errMsg: String) : IMediaError {
    override var errSubject = "uni-media"
}

/**
 * CANCELLED marks a user cancel or an empty pick. FAILED covers every other failure, including any
 * exception that is not a MediaFailure.
 */
internal const val CANCELLED = 1101001
internal const val FAILED = 1101002

/** A failure whose message is the reason given to the script. */
internal class MediaFailure(val code: Int, reason: String) : Exception(reason)

/** Hands [result] to success, or, when it is an exception, a MediaError to fail; complete gets either. */
private fun <T> settle(api: String, result: Any, success: ((T) -> Unit)?, fail: ((IMediaError) -> Unit)?, complete: ((Any?) -> Unit)?) {
    /**
     * Any Exception counts as a failure, and its message follows "api:fail ", e.g.
     * "chooseImage:fail cancel" with code 1101001.
     */
    @Suppress("UNCHECKED_CAST")
    val answer = if (result is Exception) {
        MediaError((result as? MediaFailure)?.code ?: FAILED, "$api:fail ${result.message}").also { fail?.invoke(it) }
    } else {
        // The unchecked cast relies on the caller passing a T for any non-exception result, and
        // complete then gets that same object.
        result.also { success?.invoke(it as T) }
    }
    complete?.invoke(answer)
}

/**
 * Runs job on the calling thread and settles either its value or the exception it threw.
 */
private fun <T : Any> work(api: String, success: ((T) -> Unit)?, fail: ((IMediaError) -> Unit)?, complete: ((Any?) -> Unit)?, job: () -> T) {
    val result: Any = try {
        job()
    } catch (e: Exception) {
        e
    }
    settle(api, result, success, fail, complete)
}

private fun context(): Context = UTSAndroid.getAppContext()!!

/** The local file a script path names (a plain path or a file:// URL); it must exist. */
internal fun localFile(src: String): File {
    val file = File(if (src.startsWith("file://")) Uri.parse(src).path!! else src)
    // A directory or a missing file fails here with FAILED, before any decoder or retriever sees
    // it.
    if (!file.isFile) throw MediaFailure(FAILED, "file not found: $src")
    return file
}

/**
 * nanoTime in the name keeps repeated calls with the same name apart, and missing folders are
 * created.
 */
private fun tempFile(prefix: String, name: String): File =
    File(context().cacheDir, "uni-media/$prefix${System.nanoTime()}_$name").apply { parentFile!!.mkdirs() }

/**
 * Request codes rise by one per call, so overlapping requests each match only their own result.
 */
private var nextRequestCode = 0x5f00

/**
 * Starts [intent] for a result through the current activity; [done] gets the local paths [answer] makes of an OK
 * result, or the failure: cancel, no activity, or what [answer] throws.
 */
private fun request(intent: Intent, done: (Any) -> Unit, answer: (Activity, Intent?) -> List<String>) {
    // Without an activity, done is called at once on the caller's thread.
    val activity = UTSAndroid.getUniActivity() ?: return done(MediaFailure(FAILED, "no activity to open the picker from"))
    val code = nextRequestCode++
    lateinit var listener: (Number, Number, Intent?) -> Unit
    // The listener needs a reference to itself in order to unregister, which is why it is declared
    // before it is assigned.
    listener = { requestCode, resultCode, data ->
        if (requestCode.toInt() == code) {
            // It unregisters only on its own code and before done, so results for other codes pass
            // through and a later delivery is ignored.
            UTSAndroid.offAppActivityResult(listener)
            done(
                try {
                    // Any result other than OK, including RESULT_CANCELED, is reported as a cancel
                    // with code CANCELLED.
                    if (resultCode.toInt() != Activity.RESULT_OK) throw MediaFailure(CANCELLED, "cancel")
                    answer(activity, data)
                } catch (e: Exception) {
                    e
                },
            )
        }
    }
    // The listener is registered before the activity starts, so even an immediate result finds it.
    UTSAndroid.onAppActivityResult(listener)
    activity.startActivityForResult(intent, code)
}

/**
 * Opens the system picker for [intent]; [done] gets the local paths of the chosen items (at most [count]), or the
 * failure: cancel, no activity, or an item that could not be read.
 */
internal fun pick(intent: Intent, count: Int, done: (Any) -> Unit) {
    // Multiple selection is requested only for counts above 1, and take trims any extra items the
    // picker returns.
    if (count > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    request(intent, done) { activity, data ->
        val uris = data?.clipData?.let { c -> (0 until c.itemCount).map { c.getItemAt(it).uri } } ?: listOfNotNull(data?.data)
        if (uris.isEmpty()) throw MediaFailure(CANCELLED, "cancel")
        uris.take(count).map { localPath(activity, it) }
    }
}

/**
 * Opens the camera app through the system's capture intent (for a [video], at most [maxDuration] seconds long), its
 * output a new file in the cache handed over through the app's FileProvider; [done] gets that file, as [pick] answers.
 */
internal fun capture(video: Boolean, maxDuration: Number?, camera: String?, done: (Any) -> Unit) {
    val out = tempFile("camera_", if (video) "video.mp4" else "photo.jpg")
    // The authority is the package name plus ".fileprovider", and FileProvider resolves it against
    // the app's declared provider.
    val uri = FileProvider.getUriForFile(context(), context().packageName + ".fileprovider", out)
    val intent = Intent(if (video) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
    maxDuration?.let { intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, it.toInt()) }
    if (camera == "front") intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT)
    // The returned Intent is ignored, and the output is checked for existence, so a camera that
    // wrote nothing fails with "file not found".
    request(intent, done) { _, _ -> listOf(localFile(out.path).path) }
}

/** A file:// item is used where it is; any other is copied into the cache. */
private fun localPath(context: Context, uri: Uri): String {
    // A scheme-less or file URI is used in place after the same existence check localFile applies.
    if (uri.scheme == null || uri.scheme == "file") return localFile(uri.path!!).path
    // Other schemes are copied into the cache under the URI's last path segment, or under "item"
    // when it has none.
    val out = tempFile("picked_", uri.lastPathSegment?.substringAfterLast('/') ?: "item")
    val input = context.contentResolver.openInputStream(uri) ?: throw MediaFailure(FAILED, "can't read $uri")
    input.use { i -> out.outputStream().use { i.copyTo(it) } }
    return out.path
}

/** A source list without the album opens the camera. */
internal fun cameraOnly(sourceType: UTSArray<String>?) = sourceType != null && !sourceType.contains("album")

/** The system picker for [mime], asked only for the types of the [extension]s when given. */
private fun pickerIntent(mime: String, extension: UTSArray<String>?): Intent {
    val intent = Intent(Intent.ACTION_GET_CONTENT).setType(mime).addCategory(Intent.CATEGORY_OPENABLE)
    // Extensions become MIME types by file name, with or without a leading dot, so "png" and
    // ".png" both give "image/png". Unknown extensions are dropped, and if none remain only the
    // base mime applies.
    val types = extension?.mapNotNull { URLConnection.guessContentTypeFromName("file." + it.removePrefix(".")) }
    if (!types.isNullOrEmpty()) intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
    return intent
}

/**
 * Picker results are lists of paths, so each element is cast to String.
 */
private fun paths(chosen: List<*>) = UTSArray(*chosen.map { it as String }.toTypedArray())

private fun files(paths: List<String>) = UTSArray(*paths.map { MediaTempFile(it, File(it).length()) }.toTypedArray())

/** A chosen image as the options ask for it: cut by crop, and a compressed copy when only "compressed" is asked for. */
private fun chosenImage(path: String, options: ChooseImageOptions): String {
    // Cropping runs first, so the compression below works on the cropped JPEG.
    var image = options.crop?.let { crop(path, it) } ?: path
    // Compression happens only for a list holding "compressed" without "original"; a null list,
    // "original" alone, or both keep the image as it is.
    if (options.sizeType?.contains("compressed") == true && !options.sizeType.contains("original")) {
        // as compressImage makes a copy with its defaults
        image = compress(CompressImageOptions(image, null, null, null, null, null, null, null, null, null)).tempFilePath
    }
    return image
}

fun chooseImage(options: ChooseImageOptions) {
    // A non-list result is a failure from pick or capture and passes straight to settle. A crop or
    // compress error on any one image fails the whole call.
    val done = { result: Any ->
        val answer = if (result !is List<*>) result else try {
            paths(result.map { chosenImage(it as String, options) }).let { ChooseImageSuccess(it, files(it)) }
        } catch (e: Exception) {
            e
        }
        settle("chooseImage", answer, options.success, options.fail, options.complete)
    }
    // With the camera, count and extension do not apply and exactly one photo comes back.
    if (cameraOnly(options.sourceType)) return capture(false, null, null, done)
    pick(pickerIntent("image/*", options.extension), options.count?.toInt() ?: 9, done)
}

fun chooseFile(options: ChooseFileOptions) {
    // Any type other than "image" or "video" opens the picker for all files, and count defaults to
    // 100.
    val mime = when (options.type) {
        "image" -> "image/*"
        "video" -> "video/*"
        else -> "*/*"
    }
    pick(pickerIntent(mime, options.extension), options.count?.toInt() ?: 100) { result ->
        val answer = if (result is List<*>) paths(result).let { ChooseFileSuccess(it, files(it)) } else result
        settle("chooseFile", answer, options.success, options.fail, options.complete)
    }
}

fun chooseVideo(options: ChooseVideoOptions) {
    // Turns a path into the success object from the file's own metadata, while a failure passes
    // through unchanged.
    val answer = { result: Any ->
        val video = if (result !is String) result else try {
            val meta = VideoMeta(result)
            ChooseVideoSuccess(result, meta.duration, File(result).length(), meta.width, meta.height)
        } catch (e: Exception) {
            e
        }
        settle("chooseVideo", video, options.success, options.fail, options.complete)
    }
    val done = { result: Any ->
        when {
            result !is List<*> -> answer(result)
            // Only the first path is used; with compressed, the transcoded copy's path and
            // metadata are reported instead of the original's.
            options.compressed == true -> transcode(result[0] as String, "medium", null, null, null, answer)
            else -> answer(result[0] as String)
        }
    }
    if (cameraOnly(options.sourceType)) return capture(true, options.maxDuration, options.camera, done)
    pick(pickerIntent("video/*", options.extension), 1, done)
}

/** Decodes through a buffered stream: decodeFile would hand the decoder the file's descriptor, which a JVM can't always give. */
private fun decode(file: File, options: BitmapFactory.Options?): Bitmap? =
    file.inputStream().buffered().use { BitmapFactory.decodeStream(it, null, options) }

/**
 * inJustDecodeBounds reads only the header, so size and MIME type come without decoding pixels,
 * and an undecodable file leaves outWidth at or below 0.
 */
fun getImageInfo(options: GetImageInfoOptions) = work("getImageInfo", options.success, options.fail, options.complete) {
    val file = localFile(options.src)
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    decode(file, bounds)
    if (bounds.outWidth <= 0) throw MediaFailure(FAILED, "not an image: ${options.src}")
    // The type falls back first to the MIME type guessed from the name, then to "image/unknown",
    // and only the part after '/' is returned.
    val mime = bounds.outMimeType ?: URLConnection.guessContentTypeFromName(file.name) ?: "image/unknown"
    GetImageInfoSuccess(bounds.outWidth, bounds.outHeight, file.path, mime.substringAfter('/'))
}

/** A width or height given as "auto", "50%", "120px" or "120", against the source's [original]. */
private fun dimension(spec: String?, original: Int): Int? = when {
    spec == null || spec == "auto" -> null
    // A percentage scales the original with integer division, e.g. "50%" of 1001 gives 500. A
    // malformed value throws NumberFormatException and fails the call.
    spec.endsWith("%") -> original * spec.dropLast(1).toInt() / 100
    else -> spec.removeSuffix("px").toInt()
}

fun compressImage(options: CompressImageOptions) = work("compressImage", options.success, options.fail, options.complete) { compress(options) }

private fun compress(options: CompressImageOptions): CompressImageSuccess {
    val file = localFile(options.src)
    var bitmap = decode(file, null) ?: throw MediaFailure(FAILED, "not an image: ${options.src}")
    val rotate = options.rotate?.toFloat() ?: 0f
    // A rotation that is a multiple of 360, including 0, skips the extra bitmap. Otherwise the
    // image is rotated first, so the sizes below refer to the rotated image.
    if (rotate % 360f != 0f) {
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(rotate) }, true)
    }
    val w = options.compressedWidth?.toInt() ?: dimension(options.width, bitmap.width)
    val h = options.compressedHeight?.toInt() ?: dimension(options.height, bitmap.height)
    if (w != null || h != null) {
        // When only one side is given, the aspect ratio is kept, e.g. a width of 400 on a 1200x900
        // image gives a height of 300. Long arithmetic keeps the product from overflowing Int.
        val width = w ?: (bitmap.width.toLong() * h!! / bitmap.height).toInt()
        val height = h ?: (bitmap.height.toLong() * w!! / bitmap.width).toInt()
        // coerceAtLeast(1) keeps a size that rounds to 0 from reaching createScaledBitmap.
        bitmap = Bitmap.createScaledBitmap(bitmap, width.coerceAtLeast(1), height.coerceAtLeast(1), true)
    }
    val out = tempFile("compressed_", file.nameWithoutExtension + ".jpg")
    // The output is always JPEG, whatever the source format was.
    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality?.toInt() ?: 80, it) }
    return CompressImageSuccess(out.path, bitmap.width, bitmap.height, out.length())
}

/** Cuts the image to the ratio width:height around its centre, scales it to width x height unless resize is false, and saves it as JPEG. */
private fun crop(path: String, crop: ChooseImageCropOptions): String {
    val file = localFile(path)
    val bitmap = decode(file, null) ?: throw MediaFailure(FAILED, "not an image: $path")
    // The box is the largest centred one with the target ratio, e.g. a 1000x800 source at 1:1
    // gives 800x800 at offset (100, 0).
    val ratio = crop.width.toDouble() / crop.height.toDouble()
    val width = minOf(bitmap.width, (bitmap.height * ratio).roundToInt()).coerceAtLeast(1)
    val height = minOf(bitmap.height, (bitmap.width / ratio).roundToInt()).coerceAtLeast(1)
    var cut = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
    if (crop.resize != false) cut = Bitmap.createScaledBitmap(cut, crop.width.toInt(), crop.height.toInt(), true)
    val out = tempFile("cropped_", file.nameWithoutExtension + ".jpg")
    out.outputStream().use { cut.compress(Bitmap.CompressFormat.JPEG, crop.quality?.toInt() ?: 80, it) }
    return out.path
}

/** What the file's own metadata says of a video; a field it doesn't hold is null. */
private class VideoMeta(path: String) {
    val duration: Double?
    val width: Int?
    val height: Int?
    val bitrate: Int?
    val rotation: Int?
    val type: String?

    init {
        // The retriever is released in finally even when setDataSource throws, and that exception
        // then fails the call.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            fun key(k: Int) = retriever.extractMetadata(k)
            // Duration metadata is in milliseconds and is turned into seconds, e.g. "12345" gives
            // 12.345, while an unparsable value becomes null.
            duration = key(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.let { it / 1000.0 }
            width = key(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
            height = key(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
            bitrate = key(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toIntOrNull()
            rotation = key(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull()
            type = key(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
        } finally {
            retriever.release()
        }
    }
}

fun getVideoInfo(options: GetVideoInfoOptions) = work("getVideoInfo", options.success, options.fail, options.complete) {
    val file = localFile(options.src)
    val meta = VideoMeta(file.path)
    // Only a missing duration fails the call; a missing width, height, bitrate or type stays null.
    val duration = meta.duration ?: throw MediaFailure(FAILED, "no video metadata in ${options.src}")
    // A rotation other than 90, 180 or 270, or no rotation at all, maps to "up".
    val orientation = when (meta.rotation ?: 0) {
        90 -> "right"
        180 -> "down"
        270 -> "left"
        else -> "up"
    }
    GetVideoInfoSuccess(meta.type, duration, file.length(), meta.width, meta.height, meta.bitrate, orientation)
}

/**
 * Transcoding is started from this handler on the main looper.
 */
private val main = Handler(Looper.getMainLooper())

/**
 * Re-encodes the video at [src] to H.264 into the cache with media3's Transformer, on the main looper. [quality] (medium
 * when absent) keeps a share of the source's size and bitrate; [resolution] (a ratio of the source's size), [bitrate]
 * (kbps) and [fps] override it. [done] gets the output's path, or the failure with the Transformer's message.
 */
private fun transcode(src: String, quality: String?, bitrate: Number?, fps: Number?, resolution: Number?, done: (Any) -> Unit) {
    // Everything, early failures included, runs inside this post, so done is never called on the
    // caller's stack.
    main.post {
        try {
            val file = localFile(src)
            // quality picks a pair made of a scale of the source size and a share of its bitrate,
            // e.g. "low" gives 0.5 and 0.25, and any unlisted value gives 0.75 and 0.5.
            val (size, share) = when (quality) {
                "low" -> 0.5 to 0.25
                "high" -> 1.0 to 0.75
                else -> 0.75 to 0.5
            }
            val scale = resolution?.toFloat() ?: size.toFloat()
            val effects = mutableListOf<Effect>(ScaleAndRotateTransformation.Builder().setScale(scale, scale).build())
            fps?.let { effects += FrameDropEffect.createDefaultFrameDropEffect(it.toFloat()) }
            // An explicit bitrate in kbps wins, e.g. 800 gives 800000. Otherwise a source bitrate
            // of 4000000 at medium gives 2000000, and with neither value the encoder's default
            // applies.
            val rate = bitrate?.let { it.toInt() * 1000 } ?: VideoMeta(file.path).bitrate?.let { (it * share).toInt() }
            val settings = VideoEncoderSettings.Builder().apply { rate?.let { setBitrate(it) } }.build()
            val out = tempFile("compressed_", file.nameWithoutExtension + ".mp4")
            Transformer.Builder(context())
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .setEncoderFactory(DefaultEncoderFactory.Builder(context()).setRequestedVideoEncoderSettings(settings).build())
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(composition: Composition, exportResult: ExportResult) = done(out.path)

                    override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
                        // A failed export deletes the partial output before the error is reported.
                        out.delete()
                        done(MediaFailure(FAILED, exportException.message ?: "export failed"))
                    }
                })
                .build()
                .start(EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(file))).setEffects(Effects(emptyList(), effects)).build(), out.path)
        } catch (e: Exception) {
            done(e)
        }
    }
}

/**
 * The output size is read only after the export has completed.
 */
fun compressVideo(options: CompressVideoOptions) =
    transcode(options.src, options.quality, options.bitrate, options.fps, options.resolution) { result ->
        val answer = if (result is String) CompressVideoSuccess(result, File(result).length()) else result
        settle("compressVideo", answer, options.success, options.fail, options.complete)
    }

/** Copies the file into the shared [collection] (MediaStore) under [folder]; the new item's URI. */
private fun saveToAlbum(filePath: String, collection: Uri, folder: String, defaultMime: String): String {
    val file = localFile(filePath)
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.name) ?: defaultMime)
        // RELATIVE_PATH is put only from API 29, so below that the folder argument has no effect.
        if (Build.VERSION.SDK_INT >= 29) put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
    }
    val resolver = context().contentResolver
    val uri = resolver.insert(collection, values) ?: throw MediaFailure(FAILED, "the album refused $filePath")
    val out = resolver.openOutputStream(uri) ?: throw MediaFailure(FAILED, "can't write $uri")
    out.use { o -> file.inputStream().use { it.copyTo(o) } }
    // The success path is the new item's content URI string, not a file path.
    return uri.toString()
}

fun saveImageToPhotosAlbum(options: SaveImageToPhotosAlbumOptions) =
    work("saveImageToPhotosAlbum", options.success, options.fail, options.complete) {
        SaveImageToPhotosAlbumSuccess(
            saveToAlbum(options.filePath, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, "image/jpeg"),
        )
    }

fun saveVideoToPhotosAlbum(options: SaveVideoToPhotosAlbumOptions) =
    work("saveVideoToPhotosAlbum", options.success, options.fail, options.complete) {
        SaveVideoToPhotosAlbumSuccess(
            saveToAlbum(options.filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "video/mp4"),
        )
    }
