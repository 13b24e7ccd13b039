/*
 * chooseMedia settles one media type and builds a single callback, done, that turns the media
 * module's result into a success or an error for the options' callbacks. done goes to capture when
 * only the camera is allowed, and to pick with a GET_CONTENT intent otherwise. A List result
 * becomes the file list, and anything else is a failure.
 */
package uts.sdk.modules.DCloudUniChooseMedia

import android.content.Intent
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSArray
import uts.sdk.modules.DCloudUniMedia.FAILED
import uts.sdk.modules.DCloudUniMedia.MediaFailure
import uts.sdk.modules.DCloudUniMedia.cameraOnly
import uts.sdk.modules.DCloudUniMedia.capture
import uts.sdk.modules.DCloudUniMedia.pick
import java.io.File
import java.net.URLConnection

class ChooseMediaOptions(
    val pageOrientation: String?,
    val count: Number?,
    val mediaType: UTSArray<String>?,
    val sourceType: UTSArray<String>?,
    val maxDuration: Number?,
    val camera: String?,
    val success: ((res: ChooseMediaSuccess) -> Unit)?,
    val fail: ((err: IChooseMediaError) -> Unit)?,
    val complete: ((res: Any) -> Unit)?,
)

class ChooseMediaTempFile(val tempFilePath: String, val fileType: String, val size: Number)

class ChooseMediaSuccess(val type: String, val tempFiles: UTSArray<ChooseMediaTempFile>) {
    val errMsg = "chooseMedia:ok"
}

interface IChooseMediaError : IUniError

class ChooseMediaError(override var errCode: Number, override var errMsg: String) : IChooseMediaError {
    override var errSubject = "uni-chooseMedia"
}

/**
 * Opens the system picker for images, videos or both ("mix", the default), or the camera for a photo or (for videos
 * alone) a video when the sources leave out the album, and answers with the chosen files.
 */
fun chooseMedia(options: ChooseMediaOptions) {
    val types = options.mediaType ?: UTSArray("image", "video")
    // For example ["video"] gives "video", ["image", "video"] gives "mix", and an empty list or
    // one with neither gives "image".
    val type = when {
        "mix" in types || ("image" in types && "video" in types) -> "mix"
        "video" in types -> "video"
        else -> "image"
    }
    val done: (Any) -> Unit = { result ->
        val answer: Any = if (result is List<*>) {
            ChooseMediaSuccess(type, UTSArray(*result.map { path ->
                val mime = URLConnection.guessContentTypeFromName(path as String) ?: ""
                // In mix mode each file is typed by the MIME type guessed from its name; a name
                // with no guess becomes "" and counts as image.
                val fileType = if (type == "mix") (if (mime.startsWith("video")) "video" else "image") else type
                // File.length() is 0 when the path doesn't exist.
                ChooseMediaTempFile(path, fileType, File(path).length())
            }.toTypedArray())).also { options.success?.invoke(it) }
        } else {
            // Any non-List result must be an Exception to supply the message; the code comes from
            // a MediaFailure, else FAILED.
            ChooseMediaError((result as? MediaFailure)?.code ?: FAILED, "chooseMedia:fail ${(result as Exception).message}")
                .also { options.fail?.invoke(it) }
        }
        options.complete?.invoke(answer)
    }
    if (cameraOnly(options.sourceType)) return capture(type == "video", options.maxDuration, options.camera, done)
    val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
    if (type == "mix") {
        intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
    } else {
        intent.setType("$type/*")
    }
    // count defaults to 9 and is truncated, so 2.5 becomes 2.
    pick(intent, options.count?.toInt() ?: 9, done)
}
