/*
 * Stores the bound values of a video component template and renders that template twice, once as a
 * UniElement tree and once as flat arrays of native views. Values enter through _setData, which
 * casts and stores the field, queues jobs for its key and ORs that key's own bit into _flag0,
 * _flag1 or _flag2. The get_ methods return fields while recording the read with a VueReactivity.
 * Both render methods build a fixed root first, then register conditional blocks gated by the
 * Boolean fields, plus effects that rewrite content only on their first run or while their key's
 * bit is set. _resetFlags clears every bit, and each element build lambda must keep the same node
 * order as the native builder of the same name.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeImageView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementComponent
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewComponent
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.renderNativeViewEffect

class UniVideoComponentSharedData: UniSharedDataComponent {
    /**
     * Passes scope and options straight to the superclass. Every field below starts as false, 0,
     * an empty string or null until _setData writes it.
     */
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options)
    /**
     * _flag1 and _flag2, together with the inherited _flag0, are dirty-bit words: _setData ORs in
     * a key's bit, effects test that bit to decide whether to rewrite, and _resetFlags zeroes all
     * three. Within a word, each key has its own bit.
     */
    var _flag1: Int = 0
    var _flag2: Int = 0
    /**
     * Each Boolean field is the condition of one createElementIf block and one createNativeViewIf
     * block. The condition lambdas read it through its get_ method, so the read is tracked.
     */
    var a: Boolean = false
    var ac: Boolean = false
    var ae: Boolean = false
    var at: Boolean = false
    /**
     * Nullable component handed to createElementComponentWithFallback and
     * createNativeViewComponentWithFallback when the a block is built. _setData accepts null for
     * it.
     */
    var b: UniSharedDataComponent? = null
    var ba: Boolean = false
    var bd: Boolean = false
    var be: Boolean = false
    var bk: Boolean = false
    var bl: Boolean = false
    var bn: Boolean = false
    var bt: Boolean = false
    var c: Boolean = false
    var f: Boolean = false
    /**
     * Nullable component that becomes the whole f block through createElementComponent and
     * createNativeViewComponent, with no wrapper view around it.
     */
    var g: UniSharedDataComponent? = null
    var h: Boolean = false
    var o: Boolean = false
    var p: Boolean = false
    var q: Boolean = false
    var t: Boolean = false
    var w: Boolean = false
    var z: Boolean = false
    /**
     * Integer passed to the native image view's mode call in the c block; the element render never
     * reads it.
     */
    var e: Int = 0
    /**
     * Overrides the superclass hook with a fixed template path string; no method here reads it.
     */
    override fun get_filename(): String = "uni_modules/uni-video/components/video/video.uvue"
    /**
     * String fields feed text nodes or the image src. Those read inside renderElementEffect or
     * renderNativeViewEffect (ab, ad, au, s, v, y, n, bv, bw, d) are rewritten only on an effect's
     * first run or when their bit is set. i, bb, bf, bm and bo are read once, when their block is
     * built.
     */
    var ab: String = ""
    var ad: String = ""
    var au: String = ""
    var bb: String = ""
    var bf: String = ""
    var bm: String = ""
    var bo: String = ""
    var bv: String = ""
    var bw: String = ""
    var d: String = ""
    var i: String = ""
    var n: String = ""
    var s: String = ""
    var v: String = ""
    var y: String = ""
    /**
     * Every get_ method follows this pattern: it records a GET of the key on this object with the
     * given VueReactivity, then returns the plain field. This makes the condition or effect lambda
     * that called it depend on that key, and reading the field directly would skip that tracking.
     */
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    fun get_ab(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "ab")
        return ab
    }
    fun get_ac(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "ac")
        return ac
    }
    fun get_ad(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "ad")
        return ad
    }
    fun get_ae(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "ae")
        return ae
    }
    fun get_at(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "at")
        return at
    }
    fun get_au(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "au")
        return au
    }
    fun get_b(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }
    fun get_ba(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "ba")
        return ba
    }
    fun get_bb(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "bb")
        return bb
    }
    fun get_bd(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "bd")
        return bd
    }
    fun get_be(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "be")
        return be
    }
    fun get_bf(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "bf")
        return bf
    }
    fun get_bk(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "bk")
        return bk
    }
    fun get_bl(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "bl")
        return bl
    }
    fun get_bm(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "bm")
        return bm
    }
    fun get_bn(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "bn")
        return bn
    }
    fun get_bo(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "bo")
        return bo
    }
    fun get_bt(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "bt")
        return bt
    }
    fun get_bv(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "bv")
        return bv
    }
    fun get_bw(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "bw")
        return bw
    }
    fun get_c(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "c")
        return c
    }
    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return d
    }
    fun get_e(r: VueReactivity): Int {
        r.track(this, TrackOpTypes.GET, "e")
        return e
    }
    fun get_f(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "f")
        return f
    }
    fun get_g(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "g")
        return g
    }
    fun get_h(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "h")
        return h
    }
    fun get_i(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "i")
        return i
    }
    fun get_n(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "n")
        return n
    }
    fun get_o(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "o")
        return o
    }
    fun get_p(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "p")
        return p
    }
    fun get_q(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "q")
        return q
    }
    fun get_s(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "s")
        return s
    }
    fun get_t(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "t")
        return t
    }
    fun get_v(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "v")
        return v
    }
    fun get_w(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "w")
        return w
    }
    fun get_y(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "y")
        return y
    }
    fun get_z(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "z")
        return z
    }
    // Each key is a template binding; a write queues its jobs and marks the key's dirty bit.
    override fun _setData(key: String, value: Any?) {
        // Example: _setData("s", "x") stores "x", queues jobs for "s" and sets 0x40000 in _flag0,
        // which is the bit the q label's effect tests before rewriting its text. A key that
        // matches no branch falls through the when, so no field, job or bit changes.
        when (key) {
            "s" -> {
                // The cast runs before _queueJobs and the flag update. A value of the wrong type,
                // or null for any key except b and g, throws and leaves the field, the jobs and
                // the bits unchanged.
                s = value as String
                this._queueJobs("s")
                // Bits are spread over three words, so the same mask means different keys in
                // different words. For example, 0x4000 marks o in _flag0 but at in _flag1.
                this._flag0 = this._flag0 or 0x40000
            }
            "t" -> {
                t = value as Boolean
                this._queueJobs("t")
                this._flag0 = this._flag0 or 0x80000
            }
            "v" -> {
                v = value as String
                this._queueJobs("v")
                this._flag0 = this._flag0 or 0x200000
            }
            "w" -> {
                w = value as Boolean
                this._queueJobs("w")
                this._flag0 = this._flag0 or 0x400000
            }
            "y" -> {
                y = value as String
                this._queueJobs("y")
                this._flag0 = this._flag0 or 0x1000000
            }
            "z" -> {
                z = value as Boolean
                this._queueJobs("z")
                this._flag0 = this._flag0 or 0x2000000
            }
            "at" -> {
                at = value as Boolean
                this._queueJobs("at")
                // at's bit in _flag1 only matters for the native and element at blocks through
                // jobs. The at label's effect itself tests au's 0x8000 in _flag1, not this bit.
                this._flag1 = this._flag1 or 0x4000
            }
            "au" -> {
                au = value as String
                this._queueJobs("au")
                this._flag1 = this._flag1 or 0x8000
            }
            "ba" -> {
                ba = value as Boolean
                this._queueJobs("ba")
                this._flag1 = this._flag1 or 0x200000
            }
            "bb" -> {
                bb = value as String
                this._queueJobs("bb")
                this._flag1 = this._flag1 or 0x400000
            }
            "a" -> {
                a = value as Boolean
                this._queueJobs("a")
                this._flag0 = this._flag0 or 0x1
            }
            "b" -> {
                // b and g cast to a nullable type, so null is stored normally and still queues
                // jobs and sets the bit.
                b = value as UniSharedDataComponent?
                this._queueJobs("b")
                this._flag0 = this._flag0 or 0x2
            }
            "c" -> {
                c = value as Boolean
                this._queueJobs("c")
                this._flag0 = this._flag0 or 0x4
            }
            "d" -> {
                d = value as String
                this._queueJobs("d")
                this._flag0 = this._flag0 or 0x8
            }
            "e" -> {
                // e is cast to Int, so a boxed Long or Double throws instead of being converted.
                e = value as Int
                this._queueJobs("e")
                this._flag0 = this._flag0 or 0x10
            }
            "f" -> {
                f = value as Boolean
                this._queueJobs("f")
                this._flag0 = this._flag0 or 0x20
            }
            "g" -> {
                g = value as UniSharedDataComponent?
                this._queueJobs("g")
                this._flag0 = this._flag0 or 0x40
            }
            "h" -> {
                h = value as Boolean
                this._queueJobs("h")
                this._flag0 = this._flag0 or 0x80
            }
            "i" -> {
                i = value as String
                this._queueJobs("i")
                this._flag0 = this._flag0 or 0x100
            }
            "bt" -> {
                bt = value as Boolean
                this._queueJobs("bt")
                // bt's bit is 0x400 in _flag2. bv and bw use 0x1000 and 0x2000 there, and the bt
                // block's effect checks those two separately.
                this._flag2 = this._flag2 or 0x400
            }
            "bv" -> {
                bv = value as String
                this._queueJobs("bv")
                this._flag2 = this._flag2 or 0x1000
            }
            "bw" -> {
                bw = value as String
                this._queueJobs("bw")
                this._flag2 = this._flag2 or 0x2000
            }
            "n" -> {
                n = value as String
                this._queueJobs("n")
                // n sets 0x2000 in _flag0, the bit the h block's effect checks before rewriting
                // the second row's text.
                this._flag0 = this._flag0 or 0x2000
            }
            "o" -> {
                o = value as Boolean
                this._queueJobs("o")
                this._flag0 = this._flag0 or 0x4000
            }
            "p" -> {
                p = value as Boolean
                this._queueJobs("p")
                this._flag0 = this._flag0 or 0x8000
            }
            "q" -> {
                q = value as Boolean
                this._queueJobs("q")
                this._flag0 = this._flag0 or 0x10000
            }
            "ab" -> {
                ab = value as String
                this._queueJobs("ab")
                this._flag0 = this._flag0 or 0x8000000
            }
            "ac" -> {
                ac = value as Boolean
                this._queueJobs("ac")
                this._flag0 = this._flag0 or 0x10000000
            }
            "ad" -> {
                ad = value as String
                this._queueJobs("ad")
                this._flag0 = this._flag0 or 0x20000000
            }
            "ae" -> {
                ae = value as Boolean
                this._queueJobs("ae")
                this._flag1 = this._flag1 or 0x1
            }
            "bd" -> {
                bd = value as Boolean
                this._queueJobs("bd")
                this._flag1 = this._flag1 or 0x1000000
            }
            "be" -> {
                be = value as Boolean
                this._queueJobs("be")
                this._flag1 = this._flag1 or 0x2000000
            }
            "bf" -> {
                bf = value as String
                this._queueJobs("bf")
                this._flag1 = this._flag1 or 0x4000000
            }
            "bk" -> {
                bk = value as Boolean
                this._queueJobs("bk")
                this._flag2 = this._flag2 or 0x2
            }
            "bl" -> {
                bl = value as Boolean
                this._queueJobs("bl")
                this._flag2 = this._flag2 or 0x4
            }
            "bm" -> {
                bm = value as String
                this._queueJobs("bm")
                this._flag2 = this._flag2 or 0x8
            }
            "bn" -> {
                bn = value as Boolean
                this._queueJobs("bn")
                this._flag2 = this._flag2 or 0x10
            }
            "bo" -> {
                bo = value as String
                this._queueJobs("bo")
                this._flag2 = this._flag2 or 0x20
            }
        }
    }
    /**
     * Clears all three words at once. Until the next _setData, every effect that runs with initial
     * false only re-reads its value, which keeps the dependency tracked, and writes nothing.
     */
    override fun _resetFlags() {
        this._flag0 = 0
        this._flag1 = 0
        this._flag2 = 0
    }
    /**
     * Builds the element tree. Each reusable subtree shape has a build lambda wrapped by
     * elementFactory; the root is built once, then conditional blocks attach to anchors inside its
     * container. Conditions and effects read through _elementVueReactivity.
     */
    override fun _renderKotlinElement(): Any? {
        val page = _page
        val reactivity = _elementVueReactivity
        // The build lambdas only create nodes and set no text. Block bodies fill text after
        // navigating with childElement and nextElement, so any change to a lambda's shape must be
        // matched in that navigation and in the native builder of the same name.
        val buildComponentBox: (apiPage: UniPage) -> UniElement = { apiPage ->
            apiPage.createViewElement(false)
        }
        val buildImage: (apiPage: UniPage) -> UniElement = { apiPage ->
            apiPage.createImageElement(false)
        }
        // Shape: root > wrapper > rows > two rows, each holding one text element. The h block
        // reaches both texts purely by position.
        val buildTextRows: (apiPage: UniPage) -> UniElement = { apiPage ->
            val root = apiPage.createViewElement(false)
            val wrapper = apiPage.createViewElement(false)
            val rows = apiPage.createViewElement(false)
            val firstRow = apiPage.createViewElement(false)
            firstRow.appendChild(apiPage.createTextElement(false))
            rows.appendChild(firstRow)
            val secondRow = apiPage.createViewElement(false)
            secondRow.appendChild(apiPage.createTextElement(false))
            rows.appendChild(secondRow)
            wrapper.appendChild(rows)
            root.appendChild(wrapper)
            root
        }
        // Shape: view > text. Each label block steps down twice to the node under the text and
        // rewrites it from its effect.
        val buildLabel: (apiPage: UniPage) -> UniElement = { apiPage ->
            val root = apiPage.createViewElement(false)
            root.appendChild(apiPage.createTextElement(false))
            root
        }
        // The three views created with true sit at pre-order positions 2–4. The native buildFlatGroup
        // must keep the same positions.
        val buildFlatGroup: (apiPage: UniPage) -> UniElement = { apiPage ->
            val root = apiPage.createViewElement(false)
            val wrapper = apiPage.createViewElement(false)
            val flatGroup = apiPage.createViewElement(true)
            flatGroup.appendChild(apiPage.createViewElement(true))
            flatGroup.appendChild(apiPage.createViewElement(true))
            wrapper.appendChild(flatGroup)
            val outer = apiPage.createViewElement(false)
            val inner = apiPage.createViewElement(false)
            inner.appendChild(apiPage.createViewElement(false))
            outer.appendChild(inner)
            wrapper.appendChild(outer)
            root.appendChild(wrapper)
            root
        }
        // Shape: root > wrapper > inner view. The p block appends its z, ac, ae and at items into
        // the inner view and its q, t and w items into the wrapper.
        val buildBar: (apiPage: UniPage) -> UniElement = { apiPage ->
            val root = apiPage.createViewElement(false)
            val wrapper = apiPage.createViewElement(false)
            wrapper.appendChild(apiPage.createViewElement(false))
            root.appendChild(wrapper)
            root
        }
        val buildBox: (apiPage: UniPage) -> UniElement = { apiPage ->
            apiPage.createViewElement(false)
        }
        val buildText: (apiPage: UniPage) -> UniElement = { apiPage ->
            apiPage.createTextElement(false)
        }
        // Shape: view > text, view. The be block writes bf under the text once, and only walks
        // past the trailing view.
        val buildTextPanel: (apiPage: UniPage) -> UniElement = { apiPage ->
            val root = apiPage.createViewElement(false)
            root.appendChild(apiPage.createTextElement(false))
            root.appendChild(apiPage.createViewElement(false))
            root
        }
        // The comment at child 0 is the insertion anchor the bk block passes to its bl/bn branch.
        val buildAnchoredPanel: (apiPage: UniPage) -> UniElement = { apiPage ->
            val root = apiPage.createViewElement(false)
            root.appendChild(apiPage.createComment(""))
            root.appendChild(apiPage.createViewElement(false))
            root
        }
        // Shape: root > wrapper > two text elements. The bt block writes bv into the first one and
        // "/ " plus bw into the second.
        val buildTimeTexts: (apiPage: UniPage) -> UniElement = { apiPage ->
            val root = apiPage.createViewElement(false)
            val wrapper = apiPage.createViewElement(false)
            wrapper.appendChild(apiPage.createTextElement(false))
            wrapper.appendChild(apiPage.createTextElement(false))
            root.appendChild(wrapper)
            root
        }
        // The root is a custom native element tagged "video". Its container holds, in order, a
        // comment, the native view element, seven comment anchors and a slot view; the anchor walk
        // below depends on exactly this child count.
        val buildRoot: (apiPage: UniPage) -> UniElement = { apiPage ->
            val isFlatten = _flatten != 0 && _flatten == 1
            val root = apiPage.createCustomNativeElement("video", isFlatten)
            val container = apiPage.createViewElement(false)
            container.appendChild(apiPage.createComment(""))
            container.appendChild(apiPage.createNativeViewElement())
            container.appendChild(apiPage.createComment(""))
            container.appendChild(apiPage.createComment(""))
            container.appendChild(apiPage.createComment(""))
            container.appendChild(apiPage.createComment(""))
            container.appendChild(apiPage.createComment(""))
            container.appendChild(apiPage.createComment(""))
            container.appendChild(apiPage.createComment(""))
            container.appendChild(apiPage.createViewElement(false))
            root.appendChild(container)
            root
        }
        // Each factory is invoked inside a block body, so every build of a block produces a fresh
        // subtree shaped by its lambda.
        val componentBoxFactory = elementFactory(page, buildComponentBox)
        val imageFactory = elementFactory(page, buildImage)
        val textRowsFactory = elementFactory(page, buildTextRows)
        val labelFactory = elementFactory(page, buildLabel)
        val flatGroupFactory = elementFactory(page, buildFlatGroup)
        val barFactory = elementFactory(page, buildBar)
        val boxFactory = elementFactory(page, buildBox)
        val textFactory = elementFactory(page, buildText)
        val textPanelFactory = elementFactory(page, buildTextPanel)
        val anchoredPanelFactory = elementFactory(page, buildAnchoredPanel)
        val timeTextsFactory = elementFactory(page, buildTimeTexts)
        val rootFactory = elementFactory(page, buildRoot, true)
        // The root is built once per render call, before any block. All anchors below are found by
        // walking this instance.
        val rootElement = rootFactory()
        val container = childElement(rootElement)
        // Comment anchors for the conditional blocks; the native view sits between the first two.
        val aAnchor = childElement(container)
        // The double step skips the native view at child 1, so cAnchor is child 2. Each later
        // nextElement moves one child, ending with btAnchor at child 8.
        val cAnchor = nextElement(nextElement(aAnchor))
        val fAnchor = nextElement(cAnchor)
        val hAnchor = nextElement(fAnchor)
        val oAnchor = nextElement(hAnchor)
        val baAnchor = nextElement(oAnchor)
        val bdAnchor = nextElement(baAnchor)
        val btAnchor = nextElement(bdAnchor)
        // Child 9, the trailing view that hosts the default slot. Adding or removing an anchor in
        // buildRoot shifts it.
        val slotView = nextElement(btAnchor)
        // Each top-level block is set to insert at its own anchor in container, so it lands in
        // template position whenever it is shown.
        setElementInsertionState(container, aAnchor)
        // a block: a plain view that receives the component held in b, with fallback. Clearing the
        // insertion state on the new view first makes the component append into it.
        createElementIf(page, { get_a(reactivity) }, {
            val block = componentBoxFactory()
            setElementInsertionState(block, null)
            createElementComponentWithFallback(page, get_b(reactivity))
            block
        })
        setElementInsertionState(container, cAnchor)
        // c block: an image element with no bindings set on this side. The native render sets src
        // and mode from d and e.
        createElementIf(page, { get_c(reactivity) }, {
            imageFactory()
        })
        setElementInsertionState(container, fAnchor)
        createElementIf(page, { get_f(reactivity) }, {
            // f block: the component held in g is the block itself, with no wrapper.
            createElementComponent(get_g(reactivity))
        })
        setElementInsertionState(container, hAnchor)
        createElementIf(page, { get_h(reactivity) }, {
            val block = textRowsFactory()
            // block is root > wrapper > rows, so three childElement steps reach the first row.
            val _refRow = childElement(childElement(childElement(block)))
            val _refText = childElement(_refRow)
            // nextElement(_refRow) is the second row, so _refRow2 is that row's text element and
            // _refText2 below is the node under it.
            val _refRow2 = childElement(nextElement(_refRow))
            // i is read here once, outside any effect, so this text does not go through the
            // dirty-bit check.
            setElementText(childElement(_refText), get_i(reactivity))
            val _refText2 = childElement(_refRow2)
            // When initial is false and n's bit is clear, the getter is still called so the
            // read stays tracked, but the text is left as it is. When initial is true, or
            // after a write to n, the text is rewritten.
            renderElementEffect{ initial ->
                if (!initial && (_flag0 and 0x2000) == 0) {
                    get_n(reactivity)
                } else {
                    setElementText(_refText2, get_n(reactivity))
                }
            }
            block
        })
        setElementInsertionState(container, oAnchor)
        // o block: a box that holds the p bar first and then the controls slot, both appended with
        // no anchor.
        createElementIf(page, { get_o(reactivity) }, {
            val block = boxFactory()
            setElementInsertionState(block, null)
            // p block: the bar root is returned as the block, and the nested item blocks below
            // attach into its inner parts.
            createElementIf(page, { get_p(reactivity) }, {
                val _refBar = barFactory()
                val _refBarInner = childElement(_refBar)
                val _refBarItems = childElement(_refBarInner)
                // Each item resets the insertion state to _refBarItems with a null anchor just
                // before its createElementIf, so z, ac, ae and at each append into the inner view.
                setElementInsertionState(_refBarItems, null)
                createElementIf(page, { get_z(reactivity) }, {
                    val item = labelFactory()
                    // buildLabel is a view wrapping one text element; two childElement steps
                    // reach the text element's child.
                    val _refText = childElement(childElement(item))
                    // Example: after _setData("ab", "x") sets 0x8000000 in _flag0, the next run
                    // writes "x". A run caused by another change, with that bit clear, only
                    // re-reads ab.
                    renderElementEffect{ initial ->
                        if (!initial && (_flag0 and 0x8000000) == 0) {
                            get_ab(reactivity)
                        } else {
                            setElementText(_refText, get_ab(reactivity))
                        }
                    }
                    item
                })
                setElementInsertionState(_refBarItems, null)
                createElementIf(page, { get_ac(reactivity) }, {
                    val item = labelFactory()
                    val _refText = childElement(childElement(item))
                    renderElementEffect{ initial ->
                        if (!initial && (_flag0 and 0x20000000) == 0) {
                            get_ad(reactivity)
                        } else {
                            setElementText(_refText, get_ad(reactivity))
                        }
                    }
                    item
                })
                setElementInsertionState(_refBarItems, null)
                createElementIf(page, { get_ae(reactivity) }, {
                    // ae block: the flat-group shape with three views created with true. The
                    // navigation calls here walk the tree but keep no results.
                    val item = flatGroupFactory()
                    val _refGroup = childElement(childElement(item))
                    nextElement(childElement(_refGroup))
                    childElement(childElement(nextElement(_refGroup)))
                    item
                })
                setElementInsertionState(_refBarItems, null)
                createElementIf(page, { get_at(reactivity) }, {
                    val item = labelFactory()
                    val _refText = childElement(childElement(item))
                    renderElementEffect{ initial ->
                        if (!initial && (_flag1 and 0x8000) == 0) {
                            get_au(reactivity)
                        } else {
                            setElementText(_refText, get_au(reactivity))
                        }
                    }
                    item
                })
                // q, t and w append into the wrapper instead of the inner view, so they sit beside
                // the inner view rather than inside it.
                setElementInsertionState(_refBarInner, null)
                createElementIf(page, { get_q(reactivity) }, {
                    val item = labelFactory()
                    val _refText = childElement(childElement(item))
                    renderElementEffect{ initial ->
                        if (!initial && (_flag0 and 0x40000) == 0) {
                            get_s(reactivity)
                        } else {
                            setElementText(_refText, get_s(reactivity))
                        }
                    }
                    item
                })
                setElementInsertionState(_refBarInner, null)
                // t label: its effect is gated by v's bit 0x200000 in _flag0, not by t's own bit.
                createElementIf(page, { get_t(reactivity) }, {
                    val item = labelFactory()
                    val _refText = childElement(childElement(item))
                    renderElementEffect{ initial ->
                        if (!initial && (_flag0 and 0x200000) == 0) {
                            get_v(reactivity)
                        } else {
                            setElementText(_refText, get_v(reactivity))
                        }
                    }
                    item
                })
                setElementInsertionState(_refBarInner, null)
                // w label: its effect is gated by y's bit 0x1000000 in _flag0.
                createElementIf(page, { get_w(reactivity) }, {
                    val item = labelFactory()
                    val _refText = childElement(childElement(item))
                    renderElementEffect{ initial ->
                        if (!initial && (_flag0 and 0x1000000) == 0) {
                            get_y(reactivity)
                        } else {
                            setElementText(_refText, get_y(reactivity))
                        }
                    }
                    item
                })
                _refBar
            })
            setElementInsertionState(block, null)
            // The controls slot is appended into the o box after the p block, with null as its
            // third argument.
            createElementSlot(page, "controls", null)
            block
        })
        setElementInsertionState(container, baAnchor)
        // ba block: a single text element whose child receives bb once, at build time.
        createElementIf(page, { get_ba(reactivity) }, {
            val block = textFactory()
            setElementText(childElement(block), get_bb(reactivity))
            block
        })
        setElementInsertionState(container, bdAnchor)
        // bd block: a box holding the be panel and then the bk panel.
        createElementIf(page, { get_bd(reactivity) }, {
            val block = boxFactory()
            setElementInsertionState(block, null)
            // Both the be and bk blocks append into block with no anchor, in that order.
            createElementIf(page, { get_be(reactivity) }, {
                val _refPanel = textPanelFactory()
                val _refText = childElement(_refPanel)
                nextElement(_refText)
                // nextElement(_refText) reaches the trailing view but keeps nothing. bf is written
                // once into the node under the text element.
                setElementText(childElement(_refText), get_bf(reactivity))
                _refPanel
            })
            setElementInsertionState(block, null)
            createElementIf(page, { get_bk(reactivity) }, {
                val _refPanel = anchoredPanelFactory()
                val _anchor = childElement(_refPanel)
                nextElement(_anchor)
                setElementInsertionState(_refPanel, _anchor)
                // Example: when bl is true, a text with bm is shown; when bl is false and bn is
                // true, a text with bo is shown; when both are false, nothing is shown. The lambda
                // passed as the fourth argument is the branch used when bl is false.
                createElementIf(page, { get_bl(reactivity) }, {
                    val item = textFactory()
                    setElementText(childElement(item), get_bm(reactivity))
                    item
                }, {
                    createElementIf(page, { get_bn(reactivity) }, {
                        val item = textFactory()
                        setElementText(childElement(item), get_bo(reactivity))
                        item
                    })
                })
                _refPanel
            })
            block
        })
        setElementInsertionState(container, btAnchor)
        createElementIf(page, { get_bt(reactivity) }, {
            val block = timeTextsFactory()
            val _refSpan = childElement(childElement(block))
            val _refSpanNext = nextElement(_refSpan)
            val _refText = childElement(_refSpan)
            val _refText2 = childElement(_refSpanNext)
            // The two checks are independent. Writing only bv (0x1000 in _flag2) rewrites the
            // first text and leaves the second unchanged, and writing bw as "x" sets the second
            // text to "/ x".
            renderElementEffect{ initial ->
                if (!initial && (_flag2 and 0x1000) == 0) {
                    get_bv(reactivity)
                } else {
                    setElementText(_refText, get_bv(reactivity))
                }
                if (!initial && (_flag2 and 0x2000) == 0) {
                    get_bw(reactivity)
                } else {
                    setElementText(_refText2, "/ " + get_bw(reactivity))
                }
            }
            block
        })
        // The default slot appends into the trailing view at container child 9, after all the
        // anchored blocks.
        setElementInsertionState(slotView, null)
        createElementSlot(page, "default", null)
        // Returns the root built at the start; the blocks attach into it through the insertion
        // states set above.
        return rootElement
    }
    /**
     * Builds the native counterpart. Each builder returns a flat array with one view per element
     * node of the matching element lambda, in pre-order, and the blocks use the same conditions as
     * the element blocks. Reads go through _nativeViewVueReactivity, and of these blocks only c
     * sets content, from d and e.
     */
    override fun _renderNativeView(): Any? {
        val page = _page
        val reactivity = _nativeViewVueReactivity
        // One plain view, which the component from b is placed with, mirroring the element a
        // block.
        val buildComponentBox: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            val view = apiPage.createNativeView(false)
            arrayOf(view)
        }
        val buildImage: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            val view = apiPage.createNativeImageView(false)
            arrayOf(view)
        }
        // Returns one view per element node of the element buildTextRows, in pre-order: root,
        // wrapper, rows, row, text, row, text. Comment nodes have no native entry.
        val buildTextRows: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            val view = apiPage.createNativeView(false)
            val view1 = apiPage.createNativeView(false)
            val view2 = apiPage.createNativeView(false)
            val view3 = apiPage.createNativeView(false)
            val view4 = apiPage.createNativeTextView(false)
            val view5 = apiPage.createNativeView(false)
            val view6 = apiPage.createNativeTextView(false)
            arrayOf(view, view1, view2, view3, view4, view5, view6)
        }
        val buildLabel: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            val view = apiPage.createNativeView(false)
            val view1 = apiPage.createNativeTextView(false)
            arrayOf(view, view1)
        }
        // Eight views in pre-order, with the true views at indices 2–4 as in the element
        // buildFlatGroup.
        val buildFlatGroup: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            val view = apiPage.createNativeView(false)
            val view1 = apiPage.createNativeView(false)
            val view2 = apiPage.createNativeView(true)
            val view3 = apiPage.createNativeView(true)
            val view4 = apiPage.createNativeView(true)
            val view5 = apiPage.createNativeView(false)
            val view6 = apiPage.createNativeView(false)
            val view7 = apiPage.createNativeView(false)
            arrayOf(view, view1, view2, view3, view4, view5, view6, view7)
        }
        val buildBar: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            val view = apiPage.createNativeView(false)
            val view1 = apiPage.createNativeView(false)
            val view2 = apiPage.createNativeView(false)
            arrayOf(view, view1, view2)
        }
        val buildBox: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            arrayOf(apiPage.createNativeView(false))
        }
        val buildText: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            arrayOf(apiPage.createNativeTextView(false))
        }
        val buildTextPanel: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            val view = apiPage.createNativeView(false)
            val view1 = apiPage.createNativeTextView(false)
            val view2 = apiPage.createNativeView(false)
            arrayOf(view, view1, view2)
        }
        val buildAnchoredPanel: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            val view = apiPage.createNativeView(false)
            val view1 = apiPage.createNativeView(false)
            arrayOf(view, view1)
        }
        val buildTimeTexts: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            val view = apiPage.createNativeView(false)
            val view1 = apiPage.createNativeView(false)
            val view2 = apiPage.createNativeTextView(false)
            val view3 = apiPage.createNativeTextView(false)
            arrayOf(view, view1, view2, view3)
        }
        // Four views for the four element nodes of the element root: the root (flattened only when
        // _flatten is 1), the container, a custom view for the native view element, and the
        // trailing slot view. The comments have no entry.
        val buildRoot: (apiPage: UniPage) -> Array<UniNativeBaseView> = { apiPage ->
            val view = apiPage.createNativeView(_flatten != 0 && _flatten == 1)
            val view1 = apiPage.createNativeView(false)
            val view2 = apiPage.createNativeCustomView()
            val view3 = apiPage.createNativeView(false)
            arrayOf(view, view1, view2, view3)
        }
        val componentBoxFactory = nativeViewFactory(page, buildComponentBox)
        val imageFactory = nativeViewFactory(page, buildImage)
        val textRowsFactory = nativeViewFactory(page, buildTextRows)
        val labelFactory = nativeViewFactory(page, buildLabel)
        val flatGroupFactory = nativeViewFactory(page, buildFlatGroup)
        val barFactory = nativeViewFactory(page, buildBar)
        val boxFactory = nativeViewFactory(page, buildBox)
        val textFactory = nativeViewFactory(page, buildText)
        val textPanelFactory = nativeViewFactory(page, buildTextPanel)
        val anchoredPanelFactory = nativeViewFactory(page, buildAnchoredPanel)
        val timeTextsFactory = nativeViewFactory(page, buildTimeTexts)
        val rootFactory = nativeViewFactory(page, buildRoot, true)
        val views = rootFactory()
        // These indices follow the arrayOf order in buildRoot. Reordering that array means
        // changing these indices too.
        val rootView = views[0]
        val containerView = views[1]
        val customView = views[2]
        val slotView = views[3]
        // No insertion state is set on this side. Each block's view is returned from its lambda to
        // createNativeViewIf.
        createNativeViewIf(page, { get_a(reactivity) }, {
            // [0] picks the block's root view; the rest of a builder's array holds its descendants
            // in pre-order.
            val block = componentBoxFactory()[0]
            createNativeViewComponentWithFallback(page, get_b(reactivity))
            block
        })
        createNativeViewIf(page, { get_c(reactivity) }, {
            // The cast below relies on buildImage placing a native image view at index 0.
            // fadeShow(false) is applied once at build time, before the effect runs.
            val block = imageFactory()[0]
            (block as UniNativeImageView).fadeShow(false)
            // Example: after _setData("d", "x") sets 0x8 in _flag0, the next run calls src("x").
            // mode is called again only if e's bit 0x10 is also set.
            renderNativeViewEffect{ initial ->
                if (!initial && (_flag0 and 0x8) == 0) {
                    get_d(reactivity)
                } else {
                    block.src(get_d(reactivity))
                }
                if (!initial && (_flag0 and 0x10) == 0) {
                    get_e(reactivity)
                } else {
                    block.mode(get_e(reactivity))
                }
            }
            block
        })
        createNativeViewIf(page, { get_f(reactivity) }, {
            // f block: the component in g stands as the block's view.
            createNativeViewComponent(get_g(reactivity))
        })
        createNativeViewIf(page, { get_h(reactivity) }, {
            val views = textRowsFactory()
            val view = views[0]
            val view1 = views[1]
            val view2 = views[2]
            val view3 = views[3]
            val view4 = views[4]
            val view5 = views[5]
            val view6 = views[6]
            view
        })
        // o block mirrors the element one: the p bar with its seven items, then the controls slot.
        createNativeViewIf(page, { get_o(reactivity) }, {
            val block = boxFactory()[0]
            createNativeViewIf(page, { get_p(reactivity) }, {
                val barViews = barFactory()
                val _refBar = barViews[0]
                val _refBarInner = barViews[1]
                val _refBarItems = barViews[2]
                createNativeViewIf(page, { get_z(reactivity) }, {
                    val views = labelFactory()
                    val view = views[0]
                    val view1 = views[1]
                    view
                })
                createNativeViewIf(page, { get_ac(reactivity) }, {
                    val views = labelFactory()
                    val view = views[0]
                    val view1 = views[1]
                    view
                })
                createNativeViewIf(page, { get_ae(reactivity) }, {
                    val views = flatGroupFactory()
                    val view = views[0]
                    val view1 = views[1]
                    val view2 = views[2]
                    val view3 = views[3]
                    val view4 = views[4]
                    val view5 = views[5]
                    val view6 = views[6]
                    val view7 = views[7]
                    view
                })
                createNativeViewIf(page, { get_at(reactivity) }, {
                    val views = labelFactory()
                    val view = views[0]
                    val view1 = views[1]
                    view
                })
                createNativeViewIf(page, { get_q(reactivity) }, {
                    val views = labelFactory()
                    val view = views[0]
                    val view1 = views[1]
                    view
                })
                createNativeViewIf(page, { get_t(reactivity) }, {
                    val views = labelFactory()
                    val view = views[0]
                    val view1 = views[1]
                    view
                })
                createNativeViewIf(page, { get_w(reactivity) }, {
                    val views = labelFactory()
                    val view = views[0]
                    val view1 = views[1]
                    view
                })
                // The p block returns the bar root, index 0 of the three-view array.
                _refBar
            })
            createNativeViewSlot(page, "controls", null)
            block
        })
        createNativeViewIf(page, { get_ba(reactivity) }, {
            textFactory()[0]
        })
        createNativeViewIf(page, { get_bd(reactivity) }, {
            val block = boxFactory()[0]
            createNativeViewIf(page, { get_be(reactivity) }, {
                val views = textPanelFactory()
                val view = views[0]
                val view1 = views[1]
                val view2 = views[2]
                view
            })
            // bk block: the bl/bn chain is built inside it, and as on the element side, bn is
            // tested only when bl is false.
            createNativeViewIf(page, { get_bk(reactivity) }, {
                val views = anchoredPanelFactory()
                val view = views[0]
                val view1 = views[1]
                createNativeViewIf(page, { get_bl(reactivity) }, {
                    textFactory()[0]
                }, {
                    createNativeViewIf(page, { get_bn(reactivity) }, {
                        textFactory()[0]
                    })
                })
                view
            })
            block
        })
        createNativeViewIf(page, { get_bt(reactivity) }, {
            val views = timeTextsFactory()
            val view = views[0]
            val view1 = views[1]
            val view2 = views[2]
            val view3 = views[3]
            view
        })
        // The default slot is created after every conditional block, as on the element side.
        createNativeViewSlot(page, "default", null)
        // Returns index 0 of the root array, the view built with the flatten setting.
        return rootView
    }
}
