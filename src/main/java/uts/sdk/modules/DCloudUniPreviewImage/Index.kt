/*
 * Shows images full-screen in a dialog page and closes it again. Module-level previewPage tracks
 * the one preview open, so a new preview or closePreviewImage can close it. previewImage resolves
 * the start index, opens the dialog page, and replaces any earlier preview. It then builds native
 * views into the page body and attaches a GestureDetector whose taps, long presses and flings
 * drive closing, the action sheet and show(). The preview answers success or fail and then
 * complete. The long-press sheet answers separately, through the longPressActions callbacks.
 */
package uts.sdk.modules.DCloudUniPreviewImage

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.nativeCloseDialogPage
import io.dcloud.uniapp.extapi.nativeOpenDialogPage
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import uts.sdk.modules.DCloudUniNetwork.clientFor
import java.io.File
import java.io.IOException
import kotlin.math.abs

interface PreviewImageSuccess {
    var errMsg: String
}

class PreviewImageSuccessImpl(override var errMsg: String = "previewImage:ok") : PreviewImageSuccess

interface ClosePreviewImageSuccess {
    var errMsg: String
}

class ClosePreviewImageSuccessImpl(override var errMsg: String = "closePreviewImage:ok") : ClosePreviewImageSuccess

interface LongPressActionsSuccessResult {
    var index: Number
    var tapIndex: Number
}

class LongPressActionsSuccessResultImpl(override var index: Number, override var tapIndex: Number) : LongPressActionsSuccessResult

interface IPreviewImageError : IUniError

/**
 * errCode defaults to 4 unless the caller passes another.
 */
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

/**
 * previewPage is cleared before the dialog closes, so any later `previewPage === page` check fails
 * and the page is not closed twice; both close callbacks are ignored.
 */
private fun close(page: UniPage) {
    previewPage = null
    nativeCloseDialogPage(UTSJSONObject().apply { set("dialogPage", page) }, fun() {}, fun(_: Map<String, Any>) {})
}

/**
 * Returns null for bytes that do not decode to an image, and setImageBitmap(null) then leaves the
 * view blank.
 */
private fun decode(bytes: ByteArray) = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

/**
 * Opens the preview page over the current page, on black, showing the image `current` (an index,
 * or one of the urls; the first by default) with its place among the urls ("2/3") unless the
 * indicator is "none". A horizontal swipe steps to the previous or next image (staying at either
 * end, or going round with `loop`); a tap on the image closes it. A long press shows the
 * longPressActions' items (elements `item0`, `item1`, …) over it unless showmenu is false: a tap on
 * one answers success with the image and item, a tap beside them fail (cancel). Images at http(s)
 * urls load in the background.
 */
fun previewImage(options: PreviewImageOptions) {
    val current = options.current
    // A String current is looked up by value (-1 if absent), a Number is truncated to Int, and
    // null gives 0; e.g. current "b" with urls [a, b] gives 1.
    var index = if (current is String) options.urls.indexOf(current) else (current as Number?)?.toInt() ?: 0
    // An index outside the urls, such as -1 or 5 with 2 urls, fails before any page is opened.
    var failed: PreviewImageErrorImpl? = if (index !in options.urls.indices) PreviewImageErrorImpl("previewImage:fail, no image at current") else null
    // The open-failure callback rewrites failed, keeping the text after the first ':'; e.g.
    // "x:fail busy" becomes "previewImage:fail busy". The check below sees this only if the
    // callback has already run.
    val page = if (failed != null) null else nativeOpenDialogPage(UTSJSONObject().apply { set("url", PREVIEW_URL) }, fun() {}, fun(res: Map<String, Any>) {
        failed = PreviewImageErrorImpl("previewImage:" + (res["errMsg"] as String).substringAfter(':'))
    })
    if (page == null || failed != null) {
        options.fail?.invoke(failed!!)
        options.complete?.invoke(failed!!)
        return
    }
    // The earlier preview is closed only after the new page has opened, so previewPage never
    // tracks two pages.
    previewPage?.let { close(it) }
    val body = page.getBodyElement()
    val root = body.androidView as ViewGroup
    root.setBackgroundColor(Color.BLACK)
    val image = ImageView(root.context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        // Closes only while this page is still the tracked one, so a page that was already closed
        // or replaced is not closed again.
        setOnClickListener { if (previewPage === page) close(page) }
    }
    val indicator = TextView(root.context).apply { setTextColor(Color.WHITE) }
    // show stores i in index before loading, so an asynchronous load can tell whether it is still
    // wanted.
    fun show(i: Int) {
        index = i
        indicator.text = "${i + 1}/${options.urls.size}"
        // Clears the previous image, so it does not linger while the new one loads or if loading
        // fails.
        image.setImageDrawable(null)
        val url = options.urls[i]!!
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // http(s) images load on OkHttp's background thread through the client from
            // clientFor(null); a network failure is ignored and the image stays blank.
            clientFor(null).newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {}
                override fun onResponse(call: Call, response: Response) {
                    // A non-2xx response or undecodable bytes returns without showing anything;
                    // use closes the response in both cases.
                    val bitmap = response.use { if (it.isSuccessful) decode(it.body!!.bytes()) else null } ?: return
                    // Posts to the UI thread and drops stale results. e.g. show(0) starts loading,
                    // the user flings to 1, and image 0 then arrives while index is 1, so it is
                    // discarded.
                    image.post { if (index == i) image.setImageBitmap(bitmap) }
                }
            })
        } else {
            val file = File(url.removePrefix("file://"))
            if (file.isFile) image.setImageBitmap(decode(file.readBytes()))
        }
    }
    show(index)
    val actions = options.longPressActions
    image.setOnLongClickListener {
        // Returning false leaves the long press unconsumed and shows no sheet.
        if (actions == null || options.showmenu == false) return@setOnLongClickListener false
        val items = LinearLayout(root.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val mask = FrameLayout(root.context).apply {
            // A translucent black layer covers the preview, with the white item list pinned to its
            // bottom.
            setBackgroundColor(0x99000000.toInt())
            addView(items, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        // The sheet is registered as native elements ("actions", "item0", "item1", …) in the page
        // body as well as added as Android views; hide() removes both.
        val list = UniNativeViewElement("view", "actions").also { it.bindAndroidView(mask) }
        fun hide() {
            body.removeChild(list)
            root.removeView(mask)
        }
        // A tap on the mask outside any item cancels; each item's own click listener consumes its
        // taps, so they do not reach the mask.
        mask.setOnClickListener {
            hide()
            val error = PreviewImageErrorImpl("previewImage:fail cancel")
            actions.fail?.invoke(error)
            actions.complete?.invoke(error)
        }
        // itemColor is parsed with black as the fallback; with no itemColor, black is used
        // directly.
        val color = if (actions.itemColor == null) Color.BLACK else UTSAndroid.convertToNativeColor(actions.itemColor, Color.BLACK)
        actions.itemList.forEachIndexed { i, item ->
            val view = TextView(root.context).apply {
                text = item
                setTextColor(color)
                gravity = Gravity.CENTER
                setPadding(0, 20, 0, 20)
                setOnClickListener {
                    hide()
                    // Reports the image index at the moment of the tap together with the tapped
                    // item's position.
                    val result = LongPressActionsSuccessResultImpl(index, i)
                    actions.success?.invoke(result)
                    actions.complete?.invoke(result)
                }
            }
            list.appendChild(UniNativeViewElement("text", "item$i").also { it.bindAndroidView(view) })
            items.addView(view)
        }
        body.appendChild(list)
        root.addView(mask, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        true
    }
    val gestures = GestureDetector(root.context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown lets the detector receive the rest of the gesture; without
        // it, flings, taps and long presses would not be detected.
        override fun onDown(e: MotionEvent) = true
        // A single tap is forwarded to the image's click listener, which closes the preview.
        override fun onSingleTapUp(e: MotionEvent) = image.performClick()
        override fun onLongPress(e: MotionEvent) {
            image.performLongClick()
        }
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A negative velocityX (a leftward swipe) steps to the next image, and a positive one
            // steps to the previous image.
            val step = index + if (velocityX < 0) 1 else -1
            // With loop, indices wrap: with 3 urls, 2+1 gives (3+3)%3 = 0 and 0-1 gives (-1+3)%3 =
            // 2. Without loop, a step off either end is rejected on the next line.
            val next = if (options.loop == true) (step + options.urls.size) % options.urls.size else step
            // Only mostly horizontal flings change the image; the fling is consumed either way.
            if (abs(velocityX) > abs(velocityY) && next in options.urls.indices) show(next)
            return true
        }
    })
    // All touches on the image go through the detector, which turns them into the clicks, long
    // clicks and steps above.
    image.setOnTouchListener { _, e -> gestures.onTouchEvent(e) }
    body.appendChild(UniNativeViewElement("image", "image").also { it.bindAndroidView(image) })
    root.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    // With indicator "none", the indicator view is never attached, although show() still updates
    // its text.
    if (options.indicator != "none") {
        root.addView(indicator, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = 24 })
    }
    // previewPage is set only after the views are built, so closePreviewImage and a later
    // previewImage target this page.
    previewPage = page
    val result = PreviewImageSuccessImpl()
    options.success?.invoke(result)
    options.complete?.invoke(result)
}

/** Closes the preview shown; fail when none is. */
fun closePreviewImage(options: ClosePreviewImageOptions) {
    // Closes only the tracked preview; after close() runs, previewPage is null, so a second call
    // fails.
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
