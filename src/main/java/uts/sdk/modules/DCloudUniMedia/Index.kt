// Stand-in: compressVideo stands in for video compression, which needs the device's codecs; it always fails here.
package uts.sdk.modules.DCloudUniMedia

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import java.io.File
import java.net.URLConnection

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

class ChooseImageCropOptions(val width: Number, val height: Number, val quality: Number?, val resize: Boolean?)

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

class MediaTempFile(val path: String, val size: Number)

class ChooseImageSuccess(val tempFilePaths: UTSArray<String>, val tempFiles: UTSArray<MediaTempFile>) {
    val errMsg = "chooseImage:ok"
}

class ChooseFileSuccess(val tempFilePaths: UTSArray<String>, val tempFiles: UTSArray<MediaTempFile>) {
    val errMsg = "chooseFile:ok"
}

class ChooseVideoSuccess(val tempFilePath: String, val duration: Number?, val size: Number, val width: Number?, val height: Number?) {
    val errMsg = "chooseVideo:ok"
}

class GetImageInfoSuccess(val width: Number, val height: Number, val path: String, val type: String)

class CompressImageSuccess(val tempFilePath: String, val width: Number, val height: Number, val size: Number)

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

internal const val CANCELLED = 1101001
internal const val FAILED = 1101002

/** A failure whose message is the reason given to the script. */
internal class MediaFailure(val code: Int, reason: String) : Exception(reason)

/** Hands [result] to success, or, when it is an exception, a MediaError to fail; complete gets either. */
private fun <T> settle(api: String, result: Any, success: ((T) -> Unit)?, fail: ((IMediaError) -> Unit)?, complete: ((Any?) -> Unit)?) {
    @Suppress("UNCHECKED_CAST")
    val answer = if (result is Exception) {
        MediaError((result as? MediaFailure)?.code ?: FAILED, "$api:fail ${result.message}").also { fail?.invoke(it) }
    } else {
        result.also { success?.invoke(it as T) }
    }
    complete?.invoke(answer)
}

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
    if (!file.isFile) throw MediaFailure(FAILED, "file not found: $src")
    return file
}

private fun tempFile(prefix: String, name: String): File =
    File(context().cacheDir, "uni-media/$prefix${System.nanoTime()}_$name").apply { parentFile!!.mkdirs() }

private var nextRequestCode = 0x5f00

/**
 * Opens the system picker for [intent] through the current activity; [done] gets the local paths of the chosen
 * items (at most [count]), or the failure: cancel, no activity, or an item that could not be read.
 */
internal fun pick(intent: Intent, count: Int, done: (Any) -> Unit) {
    val activity = UTSAndroid.getUniActivity() ?: return done(MediaFailure(FAILED, "no activity to open the picker from"))
    if (count > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    val code = nextRequestCode++
    lateinit var listener: (Number, Number, Intent?) -> Unit
    listener = { requestCode, resultCode, data ->
        if (requestCode.toInt() == code) {
            UTSAndroid.offAppActivityResult(listener)
            val uris = data?.clipData?.let { c -> (0 until c.itemCount).map { c.getItemAt(it).uri } } ?: listOfNotNull(data?.data)
            done(
                if (resultCode.toInt() != Activity.RESULT_OK || uris.isEmpty()) {
                    MediaFailure(CANCELLED, "cancel")
                } else {
                    try {
                        uris.take(count).map { localPath(activity, it) }
                    } catch (e: Exception) {
                        e
                    }
                },
            )
        }
    }
    UTSAndroid.onAppActivityResult(listener)
    activity.startActivityForResult(intent, code)
}

/** A file:// item is used where it is; any other is copied into the cache. */
private fun localPath(context: Context, uri: Uri): String {
    if (uri.scheme == null || uri.scheme == "file") return localFile(uri.path!!).path
    val out = tempFile("picked_", uri.lastPathSegment?.substringAfterLast('/') ?: "item")
    val input = context.contentResolver.openInputStream(uri) ?: throw MediaFailure(FAILED, "can't read $uri")
    input.use { i -> out.outputStream().use { i.copyTo(it) } }
    return out.path
}

/** The camera can't be had here, so a source list without the album fails. */
internal fun albumAllowed(sourceType: UTSArray<String>?): MediaFailure? =
    if (sourceType == null || sourceType.contains("album")) null else MediaFailure(FAILED, "camera is not available")

private fun pickerIntent(mime: String) = Intent(Intent.ACTION_GET_CONTENT).setType(mime).addCategory(Intent.CATEGORY_OPENABLE)

private fun paths(chosen: List<*>) = UTSArray(*chosen.map { it as String }.toTypedArray())

private fun files(paths: List<String>) = UTSArray(*paths.map { MediaTempFile(it, File(it).length()) }.toTypedArray())

fun chooseImage(options: ChooseImageOptions) {
    val done = { result: Any ->
        val answer = if (result is List<*>) paths(result).let { ChooseImageSuccess(it, files(it)) } else result
        settle("chooseImage", answer, options.success, options.fail, options.complete)
    }
    albumAllowed(options.sourceType)?.let { return done(it) }
    pick(pickerIntent("image/*"), options.count?.toInt() ?: 9, done)
}

fun chooseFile(options: ChooseFileOptions) {
    val mime = when (options.type) {
        "image" -> "image/*"
        "video" -> "video/*"
        else -> "*/*"
    }
    pick(pickerIntent(mime), options.count?.toInt() ?: 100) { result ->
        val answer = if (result is List<*>) paths(result).let { ChooseFileSuccess(it, files(it)) } else result
        settle("chooseFile", answer, options.success, options.fail, options.complete)
    }
}

fun chooseVideo(options: ChooseVideoOptions) {
    val done = { result: Any ->
        val video = if (result !is List<*>) result else try {
            val path = result[0] as String
            val meta = VideoMeta(path)
            ChooseVideoSuccess(path, meta.duration, File(path).length(), meta.width, meta.height)
        } catch (e: Exception) {
            e
        }
        settle("chooseVideo", video, options.success, options.fail, options.complete)
    }
    albumAllowed(options.sourceType)?.let { return done(it) }
    pick(pickerIntent("video/*"), 1, done)
}

/** Decodes through a buffered stream: decodeFile would hand the decoder the file's descriptor, which a JVM can't always give. */
private fun decode(file: File, options: BitmapFactory.Options?): Bitmap? =
    file.inputStream().buffered().use { BitmapFactory.decodeStream(it, null, options) }

fun getImageInfo(options: GetImageInfoOptions) = work("getImageInfo", options.success, options.fail, options.complete) {
    val file = localFile(options.src)
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    decode(file, bounds)
    if (bounds.outWidth <= 0) throw MediaFailure(FAILED, "not an image: ${options.src}")
    val mime = bounds.outMimeType ?: URLConnection.guessContentTypeFromName(file.name) ?: "image/unknown"
    GetImageInfoSuccess(bounds.outWidth, bounds.outHeight, file.path, mime.substringAfter('/'))
}

/** A width or height given as "auto", "50%", "120px" or "120", against the source's [original]. */
private fun dimension(spec: String?, original: Int): Int? = when {
    spec == null || spec == "auto" -> null
    spec.endsWith("%") -> original * spec.dropLast(1).toInt() / 100
    else -> spec.removeSuffix("px").toInt()
}

fun compressImage(options: CompressImageOptions) = work("compressImage", options.success, options.fail, options.complete) {
    val file = localFile(options.src)
    var bitmap = decode(file, null) ?: throw MediaFailure(FAILED, "not an image: ${options.src}")
    val rotate = options.rotate?.toFloat() ?: 0f
    if (rotate % 360f != 0f) {
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(rotate) }, true)
    }
    val w = options.compressedWidth?.toInt() ?: dimension(options.width, bitmap.width)
    val h = options.compressedHeight?.toInt() ?: dimension(options.height, bitmap.height)
    if (w != null || h != null) {
        val width = w ?: (bitmap.width.toLong() * h!! / bitmap.height).toInt()
        val height = h ?: (bitmap.height.toLong() * w!! / bitmap.width).toInt()
        bitmap = Bitmap.createScaledBitmap(bitmap, width.coerceAtLeast(1), height.coerceAtLeast(1), true)
    }
    val out = tempFile("compressed_", file.nameWithoutExtension + ".jpg")
    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality?.toInt() ?: 80, it) }
    CompressImageSuccess(out.path, bitmap.width, bitmap.height, out.length())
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
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            fun key(k: Int) = retriever.extractMetadata(k)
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
    val duration = meta.duration ?: throw MediaFailure(FAILED, "no video metadata in ${options.src}")
    val orientation = when (meta.rotation ?: 0) {
        90 -> "right"
        180 -> "down"
        270 -> "left"
        else -> "up"
    }
    GetVideoInfoSuccess(meta.type, duration, file.length(), meta.width, meta.height, meta.bitrate, orientation)
}

fun compressVideo(options: CompressVideoOptions) = work<CompressVideoSuccess>("compressVideo", options.success, options.fail, options.complete) {
    throw MediaFailure(FAILED, "video codecs are not available")
}

/** Copies the file into the shared [collection] (MediaStore) under [folder]; the new item's URI. */
private fun saveToAlbum(filePath: String, collection: Uri, folder: String, defaultMime: String): String {
    val file = localFile(filePath)
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.name) ?: defaultMime)
        if (Build.VERSION.SDK_INT >= 29) put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
    }
    val resolver = context().contentResolver
    val uri = resolver.insert(collection, values) ?: throw MediaFailure(FAILED, "the album refused $filePath")
    val out = resolver.openOutputStream(uri) ?: throw MediaFailure(FAILED, "can't write $uri")
    out.use { o -> file.inputStream().use { it.copyTo(o) } }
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
