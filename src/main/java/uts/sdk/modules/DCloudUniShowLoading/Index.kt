/*
 * Shows and hides one loading dialog page. showLoading opens a dialog page, builds a dark rounded
 * box with a NativeLoading ring and an optional title in its body, and records the page and ring
 * in file-level state. hideLoading, and any later showLoading, read that state. Both go through
 * close, which destroys the ring, clears the state and closes the dialog page. Only one loading
 * page is tracked at a time, so opening a new one first closes the one shown before. Every path
 * calls success or fail, then complete with the same result object.
 */
package uts.sdk.modules.DCloudUniShowLoading

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.nativeCloseDialogPage
import io.dcloud.uniapp.extapi.nativeOpenDialogPage
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSJSONObject
import uts.sdk.modules.DCloudUniLoading.NativeLoading

interface ShowLoadingSuccess {
    var errMsg: String
}

class ShowLoadingSuccessImpl(override var errMsg: String = "showLoading:ok") : ShowLoadingSuccess

interface ShowLoadingFail : IUniError

class ShowLoadingFailImpl(errMsg: String = "showLoading:fail", errCode: Number = 4) : UniError("uni-showLoading", errCode, errMsg), ShowLoadingFail

interface HideLoadingSuccess {
    var errMsg: String
}

class HideLoadingSuccessImpl(override var errMsg: String = "hideLoading:ok") : HideLoadingSuccess

interface HideLoadingFail : IUniError

class HideLoadingFailImpl(errMsg: String = "hideLoading:fail", errCode: Number = 4) : UniError("uni-hideLoading", errCode, errMsg), HideLoadingFail

class ShowLoadingOptions(
    val title: String?,
    val mask: Boolean?,
    val iosSpinner: Boolean?,
    val success: ((result: ShowLoadingSuccess) -> Unit)?,
    val fail: ((result: ShowLoadingFail) -> Unit)?,
    val complete: ((result: Any) -> Unit)?,
)

class HideLoadingOptions(
    val loadingPage: UniPage?,
    val success: ((result: HideLoadingSuccess) -> Unit)?,
    val fail: ((result: HideLoadingFail) -> Unit)?,
    val complete: ((result: Any) -> Unit)?,
)

/**
 * Every showLoading opens this dialog page. The box with the ring and title is added to its body
 * at run time.
 */
private const val LOADING_URL = "/uni_modules/uni-showLoading/pages/showLoading/showLoading"

/** The loading page shown, if any, and the loading ring on it. */
private var loadingPage: UniPage? = null
private var ring: NativeLoading? = null

/**
 * State is cleared before the dialog is closed, so a hideLoading that passes this same page
 * afterwards no longer matches and fails instead of closing it again.
 */
private fun close(page: UniPage) {
    ring?.destroy()
    ring = null
    loadingPage = null
    nativeCloseDialogPage(UTSJSONObject().apply { set("dialogPage", page) }, fun() {}, fun(_: Map<String, Any>) {})
}

/**
 * Opens the loading page over the current page, in place of one shown before: a turning ring
 * (the loading component's NativeLoading) above the title. Returns the page, which hideLoading
 * takes; null after fail when no page is open.
 */
fun showLoading(options: ShowLoadingOptions?): UniPage? {
    // An earlier loading is replaced: its ring is destroyed and its page closed before the new
    // page opens.
    loadingPage?.let { close(it) }
    var failed: ShowLoadingFailImpl? = null
    // The fail callback keeps the text after the first colon, so an errMsg "a:fail x" becomes
    // "showLoading:fail x". failed is read right after the call, so it reflects a failure reported
    // during it.
    val page = nativeOpenDialogPage(UTSJSONObject().apply { set("url", LOADING_URL) }, fun() {}, fun(res: Map<String, Any>) {
        failed = ShowLoadingFailImpl("showLoading:" + (res["errMsg"] as String).substringAfter(':'))
    })
    if (failed != null) {
        options?.fail?.invoke(failed!!)
        options?.complete?.invoke(failed!!)
        return null
    }
    val body = page.getBodyElement()
    val ctx = body.androidView!!.context
    // without a mask, touches go through to the page below
    body.androidView!!.isClickable = options?.mask == true
    val box = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding(16, 24, 16, 20)
        background = GradientDrawable().apply {
            setColor(0xCC000000.toInt())
            cornerRadius = 12f
        }
    }
    // The ring's element joins the page body first, then its androidView is placed in the box at
    // 48 by 48 pixels with style colour #FFFFFF.
    val element = UniNativeViewElement("loading", "loading")
    body.appendChild(element)
    val loading = NativeLoading(element)
    loading.updateStyle("#FFFFFF", null)
    box.addView(element.androidView, LinearLayout.LayoutParams(48, 48))
    // A missing or empty title adds no text view, which leaves only the ring.
    if (!options?.title.isNullOrEmpty()) {
        box.addView(TextView(ctx).apply {
            text = options!!.title
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding(0, 16, 0, 0)
        })
    }
    (body.androidView as ViewGroup).addView(box, FrameLayout.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    // State is recorded only after the page is fully built, and hideLoading matches against it by
    // identity.
    loadingPage = page
    ring = loading
    val result = ShowLoadingSuccessImpl()
    options?.success?.invoke(result)
    options?.complete?.invoke(result)
    return page
}

/** Closes `loadingPage`, or the loading shown; fail when it is not shown. */
fun hideLoading(options: HideLoadingOptions?) {
    // A page passed in must be the one currently tracked. A stale page from an earlier
    // showLoading, or no loading at all, fails without closing anything.
    val page = options?.loadingPage ?: loadingPage
    if (page == null || page !== loadingPage) {
        val result = HideLoadingFailImpl("hideLoading:fail, loading is not shown")
        options?.fail?.invoke(result)
        options?.complete?.invoke(result)
        return
    }
    close(page)
    val result = HideLoadingSuccessImpl()
    options?.success?.invoke(result)
    options?.complete?.invoke(result)
}
