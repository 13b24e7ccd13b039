// Stand-in for the host engine: the page stack as scripts see it, dialog pages opened and closed
// over the current page, and the API helpers scripts' modules use. Not the real host.
package io.dcloud.uniapp.extapi

import android.view.ViewGroup
import android.widget.FrameLayout
import io.dcloud.uniappxv.HostEngine
import io.dcloud.uniappxv.runtime.UniDialogPage
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import java.util.concurrent.atomic.AtomicInteger

interface AsyncApiResult {
    var errMsg: String
}

interface AsyncApiSuccessResult : AsyncApiResult

/** A component instance as scripts hold it: its root element and its page. */
open class ComponentPublicInstance(val `$el`: UniElement? = null, val `$page`: UniPage? = null)

/** The app's pages, the current one last. */
fun getCurrentPages(): UTSArray<UniPage> =
    UTSArray<UniPage>().also { it.addAll(HostEngine.currentApp?.pageManager?.stack ?: emptyList()) }

/** A synchronous API as scripts call it. */
fun <T> defineSyncApi(name: String, fn: T): T = fn

private val dialogIds = AtomicInteger(1000)

/** A field of an API's options: a JSON key or the options class's property. */
private fun option(options: Any?, key: String): Any? = when (options) {
    null -> null
    is UTSJSONObject -> options[key]
    else -> options.javaClass.methods.firstOrNull { it.name == "get" + key.replaceFirstChar { c -> c.uppercase() } && it.parameterCount == 0 }?.invoke(options)
}

private fun failure(message: String) = io.dcloud.uts.Map<String, Any>("errMsg" to message)

/**
 * Opens the dialog page `url` over `parentPage` (else the current page): its body's view covers the
 * activity's content, dimmed. Returns the page; after [fail] (no page is open) a page never opened.
 */
fun nativeOpenDialogPage(options: Any, success: () -> Unit, fail: (io.dcloud.uts.Map<String, Any>) -> Unit): UniPage {
    val parent = option(options, "parentPage") as UniPage? ?: HostEngine.currentApp?.pageManager?.currentPage
    val activity = UTSAndroid.getUniActivity()
    if (parent == null || activity == null) {
        fail(failure("openDialogPage:fail, no page is open"))
        return UniPage(dialogIds.incrementAndGet())
    }
    val page = UniDialogPage(dialogIds.incrementAndGet(), (option(options, "url") as String).substringBefore('?'), parent)
    val view = FrameLayout(activity).apply {
        setBackgroundColor(0x66000000)
        isClickable = true
    }
    activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    page.getBodyElement().androidView = view
    parent.getDialogPages().add(page)
    success()
    return page
}

/**
 * Closes `dialogPage`, or without one every dialog page of the current page; [fail] when there is
 * none to close.
 */
fun nativeCloseDialogPage(options: Any?, success: () -> Unit, fail: (io.dcloud.uts.Map<String, Any>) -> Unit) {
    val given = option(options, "dialogPage") as UniPage?
    val pages = if (given != null) listOf(given) else HostEngine.currentApp?.pageManager?.currentPage?.getDialogPages()?.toList().orEmpty()
    if (pages.isEmpty() || pages.any { it !is UniDialogPage || it !in it.parentPage.getDialogPages() }) {
        fail(failure("closeDialogPage:fail, dialog page is not open"))
        return
    }
    for (page in pages) {
        page as UniDialogPage
        page.parentPage.getDialogPages().remove(page)
        page.getBodyElement().androidView?.let { (it.parent as ViewGroup?)?.removeView(it) }
        page.destroy()
    }
    success()
}

/** A dialog page or page by id, for the script side holding it. */
fun findPage(pageId: Int): UniPage? {
    for (page in HostEngine.currentApp?.pageManager?.stack.orEmpty()) {
        if (page.pageId == pageId) return page
        page.getDialogPages().firstOrNull { it.pageId == pageId }?.let { return it }
    }
    return null
}
