// Stand-in for the host engine: what a page holds beside its elements (its dialog pages, its
// render-change listeners), selector lookup, dialog pages, and the element classes of custom
// native elements. Not the real host.
package io.dcloud.uniappxv.runtime

import android.os.Handler
import android.os.Looper
import io.dcloud.uts.UTSArray

/** What the page tells its render-change listeners after a render pass. */
class UniPagePerformanceRenderTiming(val time: Long = System.currentTimeMillis())

open class UniPageBase {
    private val dialogs = UTSArray<UniPage>()
    private val renderListeners = LinkedHashMap<Int, (UniPagePerformanceRenderTiming) -> Unit>()
    private var nextListener = 0

    /** The dialog pages open on this page, the top one last. */
    @get:JvmName("dialogPagesArray")
    val dialogPages: UTSArray<UniPage> get() = dialogs

    fun getDialogPages(): UTSArray<UniPage> = dialogs

    /** The first element of the page matching `#id` or a tag name. */
    fun querySelector(selector: String): UniElement? = (this as UniPage).getBodyElement().querySelector(selector)

    /** Listens for the page's render passes; the page renders again on its next frame. */
    fun onRenderChange(listener: (UniPagePerformanceRenderTiming) -> Unit): Number {
        val id = synchronized(renderListeners) { (++nextListener).also { renderListeners[it] = listener } }
        Handler(Looper.getMainLooper()).post { renderChanged() }
        return id
    }

    fun offRenderChange(id: Number) {
        synchronized(renderListeners) { renderListeners.remove(id.toInt()) }
    }

    /** A render pass of the page: tells each listener. */
    fun renderChanged() {
        val timing = UniPagePerformanceRenderTiming()
        synchronized(renderListeners) { renderListeners.values.toList() }.forEach { it(timing) }
    }
}

/** A page opened over [parentPage]; its body's view lies over the activity's content. */
class UniDialogPage(pageId: Int, val route: String, val parentPage: UniPage) : UniPage(pageId)

/** A plain view element: a page element of this class has no refresher. */
open class UniViewElementImpl(tagName: String = "view") : UniViewElement(tagName)

/** The element classes the app's components give their custom native elements, by tag. */
object UniCustomElements {
    private val classes = mapOf(
        "canvas" to "uts.sdk.modules.DCloudUniCanvasDom2.UniCanvasElement",
        "video" to "uts.sdk.modules.DCloudUniVideo.UniVideoElement",
        "loading" to UniNativeViewElement::class.java.name,
    )

    /** The element for [tag] on [page], of its component's class; null for a tag with none. */
    fun create(tag: String, page: UniPage): UniElement? {
        val cls = Class.forName(classes[tag] ?: return null)
        if (cls == UniNativeViewElement::class.java) return UniNativeViewElement(tag)
        return cls.getConstructor(UniPage::class.java).newInstance(page) as UniElement
    }
}
