// Stand-in for the host engine: a page with its element and native-view factories. Not the real host.
package io.dcloud.uniappxv.runtime

import io.dcloud.uniappxv.vue.vapor.UniText

/** A plain element of the page: view, image, scroll-view, custom and native-view elements. */
open class UniViewElement(tagName: String = "view") : UniElement(tagName) {
    var flatten = false
    var customTag: String? = null

    fun setCustomTagName(name: String) {
        customTag = name
    }

    fun position(v: Int) = setAnyAttribute("position", v)
    fun hoverStartTime(v: Number) = setAnyAttribute("hoverStartTime", v)
    fun hoverStayTime(v: Number) = setAnyAttribute("hoverStayTime", v)
    fun hoverStopPropagation(v: Boolean) = setAnyAttribute("hoverStopPropagation", v)
    fun backgroundColor(v: Int) = setAnyAttribute("backgroundColor", v)
}

/** A text element; it is created holding its one text node. */
open class UniTextElement : UniViewElement("text") {
    init {
        appendChild(UniText())
    }

    /** The text of its text nodes. */
    val text: String get() = children.filterIsInstance<UniText>().joinToString("") { it.text }
}

/** A comment node: an anchor that blocks insert before. */
class UniCommentElement(val text: String) : UniElement("#comment")

/** A native view of the page: it records what is set on it. */
open class UniNativeBaseView(val kind: String, val flatten: Boolean = false) {
    val props = LinkedHashMap<String, Any?>()
    fun position(v: Int) { props["position"] = v }
    fun overflow(v: Int) { props["overflow"] = v }
    fun pointerEvents(v: Int) { props["pointerEvents"] = v }
    fun opacity(v: Float) { props["opacity"] = v }
    fun zIndex(v: Int) { props["zIndex"] = v }
    override fun toString() = kind + (if (props.isEmpty()) "" else props.toString())
}

open class UniNativeView(kind: String = "view", flatten: Boolean = false) : UniNativeBaseView(kind, flatten)

class UniNativeImageView(flatten: Boolean) : UniNativeView("image", flatten) {
    fun src(v: String) { props["src"] = v }
    fun mode(v: Int) { props["mode"] = v }
    fun fadeShow(v: Boolean) { props["fadeShow"] = v }
}

class UniNativeScrollViewOptions(val direction: Int, val flatten: Boolean)

class UniNativeScrollView(options: UniNativeScrollViewOptions) : UniNativeView("scroll-view", options.flatten) {
    fun direction(v: Int) { props["direction"] = v }
    fun scrollWithAnimation(v: Boolean) { props["scrollWithAnimation"] = v }
    fun showScrollbar(v: Boolean) { props["showScrollbar"] = v }
    fun lowerThreshold(v: Int) { props["lowerThreshold"] = v }
    fun scrollTop(v: Number) { props["scrollTop"] = v }
}

class UniNativeRichTextNativeView : UniNativeView("rich-text") {
    fun html(v: String) { props["html"] = v }
    fun userSelect(v: Boolean) { props["userSelect"] = v }
    fun selectionHandleColor(v: Int) { props["selectionHandleColor"] = v }
    fun selectionBackgroundColor(v: Int) { props["selectionBackgroundColor"] = v }
}

/** The style a text node is laid out with. */
class UniTextLayout(val nodeId: Int) {
    val props = LinkedHashMap<String, Any?>()
    fun setMaxLines(v: Int) { props["maxLines"] = v }
    fun setText(v: String) { props["text"] = v }
    fun setWhiteSpace(v: Int) { props["whiteSpace"] = v }
    fun setColor(v: Int) { props["color"] = v }
    fun setFontSize(size: Float, unit: Int) { props["fontSize"] = "$size/$unit" }
    override fun toString() = "#$nodeId $props"
}

/**
 * Where the native views the render lane creates go: the render helpers set the current block
 * (per thread) and each view created joins it.
 */
object NativeViewSink {
    val current = ThreadLocal<MutableList<Any>?>()
    fun <T : UniNativeBaseView> add(view: T): T = view.also { current.get()?.add(it) }
}

/** A page: its body element, the elements and native views it creates, its text layouts. */
open class UniPage(val pageId: Int = 0, val appId: String = "com.ixvanor.app") : UniPageBase() {
    private val body = UniViewElement("body")
    val textLayouts = LinkedHashMap<Int, UniTextLayout>()
    /** The native-view blocks of the components mounted on this page. */
    val nativeViewRoots = java.util.concurrent.CopyOnWriteArrayList<Any>()
    private val destroyListeners = mutableListOf<() -> Unit>()
    var layoutCount = 0
    var rendered = false

    fun getBodyElement(): UniElement = body
    fun getElementById(id: String): UniElement? = body.findById(id)

    fun createViewElement(flatten: Boolean) = UniViewElement().also { it.flatten = flatten }
    fun createTextElement(flatten: Boolean) = UniTextElement().also { it.flatten = flatten }
    fun createImageElement(flatten: Boolean) = UniViewElement("image").also { it.flatten = flatten }
    fun createCustomNativeElement(tag: String, flatten: Boolean): UniElement = UniCustomElements.create(tag, this)
        ?: UniViewElement("custom").also { it.customTag = tag; it.flatten = flatten }
    fun createNativeViewElement(): UniElement = UniNativeViewElement()
    fun createScrollViewElement() = UniViewElement("scroll-view")
    fun createRichTextNativeElement() = UniViewElement("rich-text")
    fun createComment(text: String) = UniCommentElement(text)
    fun createTextNode(): Any = UniText()

    fun createNativeView(flatten: Boolean): UniNativeBaseView = NativeViewSink.add(UniNativeView("view", flatten))
    fun createNativeTextView(flatten: Boolean): UniNativeBaseView = NativeViewSink.add(UniNativeView("text", flatten))
    fun createNativeImageView(flatten: Boolean) = NativeViewSink.add(UniNativeImageView(flatten))
    fun createNativeCustomView(): UniNativeBaseView = NativeViewSink.add(UniNativeView("custom"))
    fun createNativeScrollView(options: UniNativeScrollViewOptions) = NativeViewSink.add(UniNativeScrollView(options))
    fun createNativeRichTextNativeView(): UniNativeBaseView = NativeViewSink.add(UniNativeRichTextNativeView())

    fun createTextLayout(nodeId: Int): UniTextLayout =
        synchronized(textLayouts) { textLayouts.getOrPut(nodeId) { UniTextLayout(nodeId) } }

    fun calculateLayout() {
        layoutCount++
    }

    fun applyPendingBindings() {}

    fun startRender() {
        rendered = true
    }

    fun addOnDestroyListener(listener: () -> Unit) {
        synchronized(destroyListeners) { destroyListeners.add(listener) }
    }

    /** Runs the destroy listeners once. */
    open fun destroy() {
        val all = synchronized(destroyListeners) { destroyListeners.toList().also { destroyListeners.clear() } }
        all.forEach { it() }
    }
}
