// Stand-in for the host engine: a page element of the host's element tree. Not the real host.
package io.dcloud.uniappxv.runtime

import android.app.Activity
import android.view.View
import io.dcloud.uts.UTSAndroid

/** The box an element takes on the page, in page pixels. */
class DOMRect(var x: Number = 0, var y: Number = 0, var width: Number = 0, var height: Number = 0)

/** An element: tag, id, attributes, children and text that can be read back, and the Android view that shows it. */
open class UniElement(open val tagName: String, open var id: String = "") {
    val attributes = LinkedHashMap<String, Any?>()
    val children = mutableListOf<UniElement>()
    var parentElement: UniElement? = null
        internal set
    open var androidView: View? = null
    var rect = DOMRect()
    val dispatched = mutableListOf<UniEvent>()
    private val listeners = LinkedHashMap<String, MutableList<(UniEvent) -> Unit>>()

    open fun getAnyAttribute(key: String): Any? = if (key == "id") id else attributes[key]

    open fun setAnyAttribute(key: String, value: Any?) {
        if (key == "id") id = value?.toString() ?: "" else attributes[key] = value
    }

    fun getAttribute(key: String): String? = getAnyAttribute(key)?.toString()

    open fun appendChild(child: UniElement) = insertBefore(child, null)

    open fun insertBefore(child: UniElement, anchor: UniElement?) {
        child.parentElement?.removeChild(child)
        val at = if (anchor == null) -1 else children.indexOf(anchor)
        if (at < 0) children.add(child) else children.add(at, child)
        child.parentElement = this
    }

    open fun removeChild(child: UniElement) {
        if (children.remove(child)) child.parentElement = null
    }

    fun getBoundingClientRect(): DOMRect = rect

    /** The first element below this one that matches `#id` or a tag name. */
    fun querySelector(selector: String): UniElement? = children.firstNotNullOfOrNull {
        val match = if (selector.startsWith("#")) it.id == selector.substring(1) else it.tagName.equals(selector, true)
        if (match) it else it.querySelector(selector)
    }

    /** The first element below this one (this one included) whose id is [id]. */
    fun findById(id: String): UniElement? =
        if (this.id == id) this else children.firstNotNullOfOrNull { it.findById(id) }

    fun addEventListener(type: String, listener: (UniEvent) -> Unit) {
        listeners.getOrPut(type) { mutableListOf() }.add(listener)
    }

    /** Runs this element's listeners for the event, then its ancestors' while the event bubbles. */
    open fun dispatchEvent(event: UniEvent) {
        dispatched.add(event)
        if (event.target == null) event.target = this
        var el: UniElement? = this
        while (el != null) {
            event.currentTarget = el
            el.listeners[event.type]?.toList()?.forEach { it(event) }
            if (!event.bubbles) break
            el = el.parentElement
        }
    }
}

/** An element that shows a native view that the app's code gives it. */
open class UniNativeViewElement(tagName: String = "native-view", id: String = "") : UniElement(tagName, id) {
    /** Puts the view into the element, in place of any earlier one. */
    open fun bindAndroidView(view: View) {
        androidView = view
    }

    /** The activity the element's page is shown in. */
    val androidActivity: Activity? get() = androidView?.context as? Activity ?: UTSAndroid.getUniActivity()
}
