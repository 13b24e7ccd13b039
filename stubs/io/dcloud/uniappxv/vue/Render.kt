// Stand-in for the host engine: the render helpers compiled components call. Not the real host.
package io.dcloud.uniappxv.vue

import io.dcloud.uniappxv.runtime.NativeViewSink
import io.dcloud.uniappxv.runtime.UniCommentElement
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.ReactiveEffect
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.vapor.UniText

@JvmField val _elementVueReactivity = VueReactivity("element")
@JvmField val _nativeViewVueReactivity = VueReactivity("native-view")
@JvmField val __elementVueReactivity = _elementVueReactivity
@JvmField val __nativeViewVueReactivity = _nativeViewVueReactivity

/** A component being rendered: its data, the slots its parent gave it, and the parent's context. */
class Instance(val comp: UniSharedDataComponent?, val slots: Map<String, () -> Any?>?, val owner: Instance?)

/**
 * A block of rendered content (an if, for, slot or component block). On the element lane it
 * keeps its place with an empty comment anchor and its content sits before it; on the native lane
 * it holds the views its content created, in order.
 */
class Block(val lane: Lane, var ctx: Instance?) {
    val anchor: UniCommentElement? = if (lane.native) null else UniCommentElement("")
    var content: Any? = null
        private set
    var entries: List<Any> = emptyList()
        private set
    var effect: ReactiveEffect<*>? = null
    private var disposers = mutableListOf<() -> Unit>()

    /** Replaces the content with what [fn] renders, at this block's place, in context [ctx]. */
    fun render(tracked: Boolean = false, fn: () -> Any?) {
        clear()
        val made = mutableListOf<Any>()
        content = lane.within(this, made, disposers) {
            (if (tracked) fn() else lane.reactivity.withActive(null, fn)).also { attach(it) }
        }
        entries = made
    }

    /** Points the lane's insertion state at this block's place. */
    fun here() {
        lane.parent = anchor?.parentElement
        lane.anchor = anchor
    }

    /** Puts the detached elements of [value] at this block's place. */
    fun attach(value: Any?) {
        val p = anchor?.parentElement ?: return
        nodes(value).forEach { if (it.parentElement == null) p.insertBefore(it, anchor) }
    }

    fun clear() {
        val old = disposers
        disposers = mutableListOf()
        old.forEach { it() }
        if (!lane.native) nodes(content).forEach { it.parentElement?.removeChild(it) }
        content = null
        entries = emptyList()
    }

    fun dispose() {
        effect?.stop()
        clear()
    }
}

/** The elements a rendered value stands for, in order (a block's anchor last). */
fun nodes(value: Any?, out: MutableList<UniElement> = mutableListOf()): MutableList<UniElement> {
    when (value) {
        is UniElement -> out.add(value)
        is Block -> {
            nodes(value.content, out)
            value.anchor?.let { out.add(it) }
        }
        is Iterable<*> -> value.forEach { nodes(it, out) }
        is Array<*> -> value.forEach { nodes(it, out) }
    }
    return out
}

/** The native views a rendered value holds, in creation order. */
fun nativeViews(value: Any?, out: MutableList<UniNativeBaseView> = mutableListOf()): MutableList<UniNativeBaseView> {
    when (value) {
        is UniNativeBaseView -> out.add(value)
        is Block -> value.entries.forEach { nativeViews(it, out) }
        is Iterable<*> -> value.forEach { nativeViews(it, out) }
    }
    return out
}

/** One render lane: its reactivity, insertion state, component context and effect scope. */
class Lane(val reactivity: VueReactivity, val native: Boolean) {
    var parent: UniElement? = null
    var anchor: UniElement? = null
    var instance: Instance? = null
    private var scope: MutableList<() -> Unit>? = null

    internal fun <T> within(block: Block, made: MutableList<Any>, disposers: MutableList<() -> Unit>, fn: () -> T): T {
        val saved = arrayOf<Any?>(parent, anchor, instance, scope, NativeViewSink.current.get())
        block.here()
        instance = block.ctx
        scope = disposers
        if (native) NativeViewSink.current.set(made)
        try {
            return fn()
        } finally {
            @Suppress("UNCHECKED_CAST")
            parent = saved[0] as UniElement?
            anchor = saved[1] as UniElement?
            instance = saved[2] as Instance?
            scope = saved[3] as MutableList<() -> Unit>?
            NativeViewSink.current.set(saved[4] as MutableList<Any>?)
        }
    }

    /** A new block at the current insertion point, disposed with the content around it. */
    fun newBlock(): Block {
        val b = Block(this, instance)
        if (native) NativeViewSink.current.get()?.add(b) else b.anchor?.let { parent?.insertBefore(it, anchor) }
        scope?.add { b.dispose() }
        return b
    }

    /** Runs [fn] now as a job that re-runs when what it read changes. */
    fun effect(fn: () -> Unit): ReactiveEffect<Unit> {
        val e = ReactiveEffect(reactivity, fn)
        scope?.add { e.stop() }
        e.run()
        return e
    }

    fun createIf(cond: () -> Boolean?, then: () -> Any?, otherwise: (() -> Any?)?): Block {
        val b = newBlock()
        var shown = 0
        b.effect = effect {
            val which = if (cond() == true) 1 else 2
            if (which != shown) {
                shown = which
                b.render { (if (which == 1) then else otherwise)?.invoke() }
            }
        }
        return b
    }

    fun createFor(source: () -> UniSharedDataVFor<*>, render: (Any, Any, Number) -> Any?): Block {
        val b = newBlock()
        b.effect = effect {
            val items = source().toList()
            b.render { items.mapIndexed { i, item -> b.here(); render(item!!, i, i).also { b.attach(it) } } }
        }
        return b
    }

    fun createSlot(name: String): Block {
        val inst = instance
        val fn = inst?.slots?.get(name)
        val b = newBlock()
        b.ctx = inst?.owner
        if (fn != null) b.render(fn = fn)
        return b
    }

    /** A child component rendered in its own job; with no component, its default slot in place. */
    fun createComponent(comp: UniSharedDataComponent?, slots: Map<String, () -> Any?>?, fallback: Boolean): Block {
        val b = newBlock()
        if (comp == null) {
            val fn = slots?.get("default")
            if (fallback && fn != null) b.render(fn = fn)
            return b
        }
        b.ctx = Instance(comp, slots, instance)
        b.effect = effect { b.render(tracked = true) { if (native) comp._renderNativeView() else comp._renderKotlinElement() } }
        return b
    }

    fun withCtx(fn: () -> Any?): () -> Any? {
        val captured = instance
        return {
            val prev = instance
            instance = captured
            try { fn() } finally { instance = prev }
        }
    }

    /** Renders a component as a page root: detached, to be inserted by the handler. */
    fun mount(comp: UniSharedDataComponent): Block {
        val saved = arrayOf(parent, anchor)
        parent = null
        anchor = null
        try {
            return createComponent(comp, null, false)
        } finally {
            parent = saved[0]
            anchor = saved[1]
        }
    }
}

@JvmField val elementLane = Lane(_elementVueReactivity, false)
@JvmField val nativeViewLane = Lane(_nativeViewVueReactivity, true)

/** A template: each call builds a fresh copy of what [render] builds. */
fun <T : Any> elementFactory(page: UniPage, render: (UniPage) -> T?, isRoot: Boolean = false): () -> T = { render(page)!! }
fun <T : Any> nativeViewFactory(page: UniPage, render: (UniPage) -> T?, isRoot: Boolean = false): () -> T = { render(page)!! }

fun setElementInsertionState(parent: UniElement, anchor: UniElement?) {
    elementLane.parent = parent
    elementLane.anchor = anchor
}

fun childElement(node: Any?): UniElement = (node as UniElement).children[0]
fun nextElement(node: Any?): UniElement = (node as UniElement).let { n -> n.parentElement!!.children.let { it[it.indexOf(n) + 1] } }
fun UniElement.childElement(): UniElement = childElement(this as Any?)
fun UniElement.nextElement(): UniElement = nextElement(this as Any?)

fun setElementText(node: Any, text: String) {
    val target = if (node is UniText) node else (node as UniElement).children.filterIsInstance<UniText>().first()
    target.text = text
}

fun createElementIf(page: UniPage, cond: () -> Boolean?, then: () -> Any?, otherwise: (() -> Any?)? = null): Any =
    elementLane.createIf(cond, then, otherwise)
fun createNativeViewIf(page: UniPage, cond: () -> Boolean?, then: () -> Any?, otherwise: (() -> Any?)? = null): Any =
    nativeViewLane.createIf(cond, then, otherwise)

fun <T> createElementFor(page: UniPage, source: () -> UniSharedDataVFor<T>, render: (Any, Any, Number) -> Any?,
                         key: ((Any, Any, Number) -> Any?)? = null, flag: Int = 0): Any = elementLane.createFor(source, render)
fun <T> createNativeViewFor(page: UniPage, source: () -> UniSharedDataVFor<T>, render: (Any, Any, Number) -> Any?,
                            key: ((Any, Any, Number) -> Any?)? = null, flag: Int = 0): Any = nativeViewLane.createFor(source, render)

fun createElementSlot(page: UniPage, name: String, fallback: Any?): Any = elementLane.createSlot(name)
fun createNativeViewSlot(page: UniPage, name: String, fallback: Any?): Any = nativeViewLane.createSlot(name)

fun createElementComponentWithFallback(page: UniPage, comp: UniSharedDataComponent?, props: Any? = null,
                                       slots: Map<String, () -> Any?>? = null): Any = elementLane.createComponent(comp, slots, true)
fun createNativeViewComponentWithFallback(page: UniPage, comp: UniSharedDataComponent?, props: Any? = null,
                                          slots: Map<String, () -> Any?>? = null): Any = nativeViewLane.createComponent(comp, slots, true)
fun createElementComponent(comp: UniSharedDataComponent?): Any = elementLane.createComponent(comp, null, false)
fun createNativeViewComponent(comp: UniSharedDataComponent?): Any = nativeViewLane.createComponent(comp, null, false)

fun createElementSharedBlockVector(vararg blocks: Any?): Any = blocks.toList()
fun createNativeViewSharedBlockVector(vararg blocks: Any?): Any = blocks.toList()

fun withElementVaporCtx(fn: () -> Any?): () -> Any? = elementLane.withCtx(fn)
fun withNativeViewVaporCtx(fn: () -> Any?): () -> Any? = nativeViewLane.withCtx(fn)

fun renderElementEffect(fn: (Boolean) -> Unit) = renderEffect(elementLane, fn)
fun renderNativeViewEffect(fn: (Boolean) -> Unit) = renderEffect(nativeViewLane, fn)

/** A job that writes to what was rendered: its first run is told so (true), re-runs get false. */
private fun renderEffect(lane: Lane, fn: (Boolean) -> Unit) {
    var first = true
    lane.effect {
        fn(first)
        first = false
    }
}

fun toVueForItemKey(key: Any?): Any? = key

/** A v-for item as the render reads it: the item's own shared data. */
fun useSharedDataVFor(item: Any?): Any? = item
