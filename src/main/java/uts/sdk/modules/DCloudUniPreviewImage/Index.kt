package uts.sdk.modules.DCloudUniPreviewImage

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.nativeCloseDialogPage
import io.dcloud.uniapp.extapi.nativeOpenDialogPage
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import java.io.File

interface PreviewImageSuccess {
    var errMsg: String
}

class PreviewImageSuccessImpl(override var errMsg: String = "previewImage:ok") : PreviewImageSuccess

interface ClosePreviewImageSuccess {
    var errMsg: String
}

class ClosePreviewImageSuccessImpl(override var errMsg: String = "closePreviewImage:ok") : ClosePreviewImageSuccess

interface LongPressActionsSuccessResult

interface IPreviewImageError : IUniError

class PreviewImageErrorImpl(errMsg: String, errCode: Number = 4) : UniError("uni-previewImage", errCode, errMsg), IPreviewImageError

class LongPressActionsOptions(
    val itemList: UTSArray<String>,
    val itemColor: String?,
    val success: ((result: LongPressActionsSuccessResult) -> Unit)?,
    val fail: ((result: IPreviewImageError) -> Unit)?,
    val complete: ((result: Any) -> Unit)?,
)

class PreviewImageOptions(
    val current: Any?,
    val urls: UTSArray<String>,
    val showmenu: Boolean?,
    val indicator: String?,
    val loop: Boolean?,
    val longPressActions: LongPressActionsOptions?,
    val success: ((result: PreviewImageSuccess) -> Unit)?,
    val fail: ((result: IPreviewImageError) -> Unit)?,
    val complete: ((result: Any) -> Unit)?,
)

class ClosePreviewImageOptions(
    val success: ((result: ClosePreviewImageSuccess) -> Unit)?,
    val fail: ((result: IPreviewImageError) -> Unit)?,
    val complete: ((result: Any) -> Unit)?,
)

private const val PREVIEW_URL = "/uni_modules/uni-previewImage/pages/previewImage/previewImage"

/** The preview page shown, if any. */
private var previewPage: UniPage? = null

private fun close(page: UniPage) {
    previewPage = null
    nativeCloseDialogPage(UTSJSONObject().apply { set("dialogPage", page) }, fun() {}, fun(_: Map<String, Any>) {})
}

/**
 * Opens the preview page over the current page, on black, showing the image `current` (an index,
 * or one of the urls; the first by default) with its place among the urls ("2/3") unless the
 * indicator is "none". A tap on the image closes it.
 */
fun previewImage(options: PreviewImageOptions) {
    val current = options.current
    val index = if (current is String) options.urls.indexOf(current) else (current as Number?)?.toInt() ?: 0
    var failed: PreviewImageErrorImpl? = if (index !in options.urls.indices) PreviewImageErrorImpl("previewImage:fail, no image at current") else null
    val page = if (failed != null) null else nativeOpenDialogPage(UTSJSONObject().apply { set("url", PREVIEW_URL) }, fun() {}, fun(res: Map<String, Any>) {
        failed = PreviewImageErrorImpl("previewImage:" + (res["errMsg"] as String).substringAfter(':'))
    })
    if (page == null || failed != null) {
        options.fail?.invoke(failed!!)
        options.complete?.invoke(failed!!)
        return
    }
    previewPage?.let { close(it) }
    val body = page.getBodyElement()
    val root = body.androidView as ViewGroup
    root.setBackgroundColor(Color.BLACK)
    val image = ImageView(root.context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        val file = File(options.urls[index]!!.removePrefix("file://"))
        if (file.isFile) setImageBitmap(file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) })
        setOnClickListener { if (previewPage === page) close(page) }
    }
    body.appendChild(UniNativeViewElement("image", "image").also { it.bindAndroidView(image) })
    root.addView(image, FrameLayout.LayoutParams(-1, -1))
    if (options.indicator != "none") {
        root.addView(TextView(root.context).apply {
            text = "${index + 1}/${options.urls.size}"
            setTextColor(Color.WHITE)
        }, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = 24 })
    }
    previewPage = page
    val result = PreviewImageSuccessImpl()
    options.success?.invoke(result)
    options.complete?.invoke(result)
}

/** Closes the preview shown; fail when none is. */
fun closePreviewImage(options: ClosePreviewImageOptions) {
    val page = previewPage
    if (page == null) {
        val error = PreviewImageErrorImpl("closePreviewImage:fail, no preview is shown")
        options.fail?.invoke(error)
        options.complete?.invoke(error)
        return
    }
    close(page)
    val result = ClosePreviewImageSuccessImpl()
    options.success?.invoke(result)
    options.complete?.invoke(result)
}
