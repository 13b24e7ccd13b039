// Stand-in for the host engine: the handlers that mount a page's component on each lane. Not the real host.
package io.dcloud.uniappxv.vue

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent

/** Creates, inserts and unmounts a component's element tree (the element lane). */
object vueElementHandler {
    fun createComponent(comp: UniSharedDataComponent): Any = elementLane.mount(comp)

    fun insert(instance: Any, parent: UniElement, anchor: UniElement? = null) {
        nodes(instance).forEach { parent.insertBefore(it, anchor) }
    }

    fun unmountComponent(instance: Any) {
        val b = instance as Block
        b.dispose()
        b.anchor?.let { it.parentElement?.removeChild(it) }
    }

    /** No post-flush callbacks are queued by this stand-in. */
    fun flushPostFlushCbs() {}
}

/** Creates and unmounts a component's native views (the UI lane). */
object vueNativeViewHandler {
    fun createComponent(comp: UniSharedDataComponent): Any =
        nativeViewLane.mount(comp).also { comp._page.nativeViewRoots.add(it) }

    fun unmountComponent(instance: Any) {
        val b = instance as Block
        b.dispose()
        b.ctx?.comp?._page?.nativeViewRoots?.remove(b)
    }

    fun flushPostFlushCbs() {}
}
