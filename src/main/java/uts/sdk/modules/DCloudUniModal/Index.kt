/*
 * Implements showModal and hideModal on top of dialog pages. showModal opens a dialog page, builds
 * the modal's Android views into its body and records the page in the shared modalPages list. A
 * button tap and hideModal each close a page only after removing it from that list. Because
 * removal succeeds once per page, a page is answered or hidden at most once; a later attempt finds
 * nothing and returns early or fails. Callbacks run success or fail first, then complete, with the
 * same result object.
 */
package uts.sdk.modules.DCloudUniModal

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.nativeCloseDialogPage
import io.dcloud.uniapp.extapi.nativeOpenDialogPage
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject

interface ShowModalSuccess {
    var errMsg: String
    var content: String?
    var cancel: Boolean
    var confirm: Boolean
}

/**
 * Result of a button tap: confirm and cancel are always opposite, and content holds the edit
 * field's text only when the modal is editable; otherwise it is null.
 */
class ShowModalSuccessImpl(
    override var confirm: Boolean,
    override var cancel: Boolean,
    override var content: String?,
    override var errMsg: String = "showModal:ok",
) : ShowModalSuccess

interface ShowModalFail : IUniError

/**
 * errCode defaults to 4; showModal builds the message from the open call's own errMsg.
 */
class ShowModalFailImpl(errMsg: String = "showModal:fail", errCode: Number = 4) : UniError("uni-showModal", errCode, errMsg), ShowModalFail

interface HideModalSuccess {
    var errMsg: String
}

class HideModalSuccessImpl(override var errMsg: String = "hideModal:ok") : HideModalSuccess

interface HideModalFail : IUniError

class HideModalFailImpl(errMsg: String = "hideModal:fail", errCode: Number = 4) : UniError("uni-hideModal", errCode, errMsg), HideModalFail

class ShowModalOptions(
    val title: String? = null,
    val content: String? = null,
    val showCancel: Boolean? = null,
    val cancelText: String? = null,
    val cancelColor: String? = null,
    val confirmText: String? = null,
    val confirmColor: String? = null,
    val editable: Boolean? = null,
    val placeholderText: String? = null,
    val success: ((result: ShowModalSuccess) -> Unit)? = null,
    val fail: ((result: ShowModalFail) -> Unit)? = null,
    val complete: ((result: Any) -> Unit)? = null,
)

class HideModalOptions(
    val modalPage: UniPage? = null,
    val success: ((result: HideModalSuccess) -> Unit)? = null,
    val fail: ((result: HideModalFail) -> Unit)? = null,
    val complete: ((result: Any) -> Unit)? = null,
)

/**
 * Every modal opens this route as its dialog page.
 */
private const val MODAL_URL = "/uni_modules/uni-modal/pages/uniModal/uniModal"

/** The modal pages shown, the latest last. */
private val modalPages = mutableListOf<UniPage>()

/**
 * A null value keeps the default; any other string goes to UTSAndroid's conversion, with the
 * default passed along.
 */
private fun color(value: String?, default: Int) = if (value == null) default else UTSAndroid.convertToNativeColor(value, default)

/**
 * Opens the modal as a dialog page over the current page: title, content (an edit field when
 * editable) and the cancel and confirm buttons. A tap on a button closes it and answers success.
 * Returns the page, which hideModal takes; null after fail when no page is open.
 */
fun showModal(options: ShowModalOptions?): UniPage? {
    // Set by the open call's fail callback. It is read right after nativeOpenDialogPage returns,
    // so only a failure reported by then turns into fail here.
    var failed: ShowModalFailImpl? = null
    val page = nativeOpenDialogPage(UTSJSONObject().apply { set("url", MODAL_URL) }, fun() {}, fun(res: Map<String, Any>) {
        // Keeps the text after the first colon, so an errMsg of "openDialogPage:fail x" becomes
        // "showModal:fail x".
        failed = ShowModalFailImpl("showModal:" + (res["errMsg"] as String).substringAfter(':'))
    })
    if (failed != null) {
        options?.fail?.invoke(failed!!)
        options?.complete?.invoke(failed!!)
        return null
    }
    val body = page.getBodyElement()
    // The body's Android view supplies the context for every view built below; the !! requires it
    // to exist already.
    val ctx = body.androidView!!.context
    val box = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        setPadding(32, 32, 32, 16)
    }
    // each part is an element of the page, holding its view
    fun part(id: String, view: View): View {
        // The element's name is the view's class name in lower case, for example "textview" or
        // "edittext", and its id is the part's id, so each view also appears in the page's element
        // tree.
        body.appendChild(UniNativeViewElement(view.javaClass.simpleName.lowercase(), id).also { it.bindAndroidView(view) })
        return view
    }
    // A null or empty title adds no title view.
    if (!options?.title.isNullOrEmpty()) {
        box.addView(part("title", TextView(ctx).apply {
            text = options!!.title
            textSize = 18f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
        }))
    }
    // Editable wins over plain content: the content becomes the field's starting text, and no
    // content TextView is shown.
    val input = if (options?.editable == true) EditText(ctx).apply {
        setText(options.content ?: "")
        hint = options.placeholderText
    } else null
    if (input != null) {
        box.addView(part("input", input))
    } else if (!options?.content.isNullOrEmpty()) {
        box.addView(part("content", TextView(ctx).apply {
            text = options!!.content
            setTextColor(Color.DKGRAY)
            gravity = Gravity.CENTER
            setPadding(0, 16, 0, 16)
        }))
    }
    val buttons = LinearLayout(ctx)
    fun answer(confirm: Boolean) {
        // Removing the page first makes a second tap, or a tap after hideModal has closed it,
        // return without closing again or calling back.
        if (!modalPages.remove(page)) return
        nativeCloseDialogPage(UTSJSONObject().apply { set("dialogPage", page) }, fun() {}, fun(_: Map<String, Any>) {})
        // Tapping cancel gives confirm false and cancel true; content is the field's text, or null
        // without a field.
        val result = ShowModalSuccessImpl(confirm, !confirm, input?.text?.toString())
        options?.success?.invoke(result)
        options?.complete?.invoke(result)
    }
    fun button(id: String, label: String, textColor: Int, confirm: Boolean) {
        buttons.addView(part(id, Button(ctx).apply {
            text = label
            setTextColor(textColor)
            setOnClickListener { answer(confirm) }
        }), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }
    // The cancel button is shown unless showCancel is exactly false; null shows it.
    if (options?.showCancel != false) {
        button("cancel", options?.cancelText ?: "Cancel", color(options?.cancelColor, Color.BLACK), false)
    }
    // The confirm button is always added. Each button has width 0 and weight 1, so two buttons
    // split the row evenly.
    button("confirm", options?.confirmText ?: "OK", color(options?.confirmColor, Color.parseColor("#4A5E86")), true)
    box.addView(buttons)
    (body.androidView as ViewGroup).addView(box, FrameLayout.LayoutParams(280, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    // The page is added last, so the latest modal sits at the end of the list, where hideModal
    // looks when no page is given.
    modalPages.add(page)
    return page
}

/** Closes `modalPage`, or the latest modal, without answering it; fail when it is not shown. */
fun hideModal(options: HideModalOptions?): Any? {
    val page = options?.modalPage ?: modalPages.lastOrNull()
    // remove returns false for a page that was never shown or has already been answered or hidden,
    // so that case fails. A successful removal here also makes a later button tap on that page do
    // nothing.
    if (page == null || !modalPages.remove(page)) {
        val result = HideModalFailImpl("hideModal:fail, modal is not shown")
        options?.fail?.invoke(result)
        options?.complete?.invoke(result)
        return null
    }
    nativeCloseDialogPage(UTSJSONObject().apply { set("dialogPage", page) }, fun() {}, fun(_: Map<String, Any>) {})
    val result = HideModalSuccessImpl()
    options?.success?.invoke(result)
    options?.complete?.invoke(result)
    // null is returned on success and on failure alike.
    return null
}
