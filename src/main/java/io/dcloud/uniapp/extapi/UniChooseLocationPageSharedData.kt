/*
 * Holds the reactive data of a page and builds that page's view tree in two forms: element nodes
 * in _renderKotlinElement and flat native views in _renderNativeView. Each field has a get_ method
 * that calls r.track with the field's name before returning it, so any render effect that reads
 * the field is registered as depending on it. _setData writes a field, queues jobs for that key
 * and sets one bit in _flag0 or _flag1; _resetFlags clears both masks. Inside each effect, a run
 * that is not the first rewrites its target only when that bit is set, and otherwise only reads
 * the value to keep tracking it. Both render methods first build the fixed parts from factories,
 * then add conditional branches, embedded components and a keyed list over n whose items are
 * UniChooseLocationPageSharedData_VFor0.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeScrollView
import io.dcloud.uniappxv.runtime.UniNativeScrollViewOptions
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewFor
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.toVueForItemKey
import io.dcloud.uniappxv.vue.useSharedDataVFor

/**
 * Every field below is paired with a get_ method that tracks a GET under the same string as the
 * field's name. That string must match the key handled in _setData, so dependency tracking, queued
 * jobs and flag bits all refer to the same value.
 */
class UniChooseLocationPageSharedData(scope: Any, options: UniSharedDataComponentOptions) : UniSharedDataPage(scope, options) {
    /**
     * Returns the path of the .uvue page source that this shared data belongs to.
     */
    override fun get_filename(): String = "uni_modules/uni-chooseLocation/pages/chooseLocation/chooseLocation.uvue"

    var a: Boolean = false
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }

    var ah: String = ""
    fun get_ah(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "ah")
        return this.ah
    }

    var al: String = ""
    fun get_al(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "al")
        return this.al
    }

    var ap: String = ""
    fun get_ap(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "ap")
        return this.ap
    }

    var at: String = ""
    fun get_at(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "at")
        return this.at
    }

    var b: Boolean = false
    fun get_b(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "b")
        return this.b
    }

    var d: String = ""
    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return this.d
    }

    var e: UniSharedDataComponent? = null
    fun get_e(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "e")
        return this.e
    }

    var f: Boolean = false
    fun get_f(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "f")
        return this.f
    }

    var h: String = ""
    fun get_h(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "h")
        return this.h
    }

    var i: Boolean = false
    fun get_i(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "i")
        return this.i
    }

    var k: String = ""
    fun get_k(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "k")
        return this.k
    }

    var l: Boolean = false
    fun get_l(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "l")
        return this.l
    }

    var m: UniSharedDataComponent? = null
    fun get_m(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "m")
        return this.m
    }

    /**
     * lateinit, so _setData("n") must run before either render method calls get_n; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var n: UniSharedDataVFor<UniChooseLocationPageSharedData_VFor0>
    fun get_n(r: VueReactivity): UniSharedDataVFor<UniChooseLocationPageSharedData_VFor0> {
        r.track(this, TrackOpTypes.GET, "n")
        return this.n
    }

    var o: Boolean = false
    fun get_o(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "o")
        return this.o
    }

    var p: UniSharedDataComponent? = null
    fun get_p(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "p")
        return this.p
    }

    var x: String = ""
    fun get_x(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "x")
        return this.x
    }

    /**
     * Read by the native render as the scroll view's top offset; typed Number, so any numeric
     * value set through _setData is accepted.
     */
    var y: Number = 0
    fun get_y(r: VueReactivity): Number {
        r.track(this, TrackOpTypes.GET, "y")
        return this.y
    }

    var z: UniSharedDataComponent? = null
    fun get_z(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "z")
        return this.z
    }

    // Each key sets its own bit so the render effects know which values changed.
    override fun _setData(key: String, value: Any?) {
        // The when has no else branch, so an unknown key is silently ignored and sets no bit. The
        // casts are unchecked at compile time: a wrong type, or null for a non-nullable field,
        // makes the cast throw before the field, job queue or flags change.
        when (key) {
            "a" -> {
                this.a = value as Boolean
                _queueJobs("a")
                // Bits in _flag0: a=1, b=2, d=8, e=16, f=32, h=128, i=256, k=1024, l=2048, m=4096,
                // n=8192, o=16384, p=32768, x=8388608, y=16777216, z=33554432. For example,
                // setting "d" and then "x" leaves _flag0 at 8 or 8388608 = 8388616.
                _flag0 = (_flag0 or 1)
            }
            "ah" -> {
                this.ah = value as String
                _queueJobs("ah")
                // ah, al, ap and at set bits in _flag1 instead. The effect that writes their texts
                // tests this._flag1, so moving one of these bits into _flag0 would make that
                // effect skip the update.
                this._flag1 = (this._flag1 or 8)
            }
            "al" -> {
                this.al = value as String
                _queueJobs("al")
                this._flag1 = (this._flag1 or 128)
            }
            "ap" -> {
                this.ap = value as String
                _queueJobs("ap")
                this._flag1 = (this._flag1 or 2048)
            }
            "at" -> {
                this.at = value as String
                _queueJobs("at")
                this._flag1 = (this._flag1 or 16384)
            }
            "b" -> {
                this.b = value as Boolean
                _queueJobs("b")
                _flag0 = (_flag0 or 2)
            }
            "d" -> {
                this.d = value as String
                _queueJobs("d")
                _flag0 = (_flag0 or 8)
            }
            "e" -> {
                // e, m, p and z are nullable, so passing null here is accepted and stored.
                this.e = value as UniSharedDataComponent?
                _queueJobs("e")
                _flag0 = (_flag0 or 16)
            }
            "f" -> {
                this.f = value as Boolean
                _queueJobs("f")
                _flag0 = (_flag0 or 32)
            }
            "h" -> {
                this.h = value as String
                _queueJobs("h")
                _flag0 = (_flag0 or 128)
            }
            "i" -> {
                this.i = value as Boolean
                _queueJobs("i")
                _flag0 = (_flag0 or 256)
            }
            "k" -> {
                this.k = value as String
                _queueJobs("k")
                _flag0 = (_flag0 or 1024)
            }
            "l" -> {
                this.l = value as Boolean
                _queueJobs("l")
                _flag0 = (_flag0 or 2048)
            }
            "m" -> {
                this.m = value as UniSharedDataComponent?
                _queueJobs("m")
                _flag0 = (_flag0 or 4096)
            }
            "n" -> {
                this.n = value as UniSharedDataVFor<UniChooseLocationPageSharedData_VFor0>
                _queueJobs("n")
                _flag0 = (_flag0 or 8192)
            }
            "o" -> {
                this.o = value as Boolean
                _queueJobs("o")
                _flag0 = (_flag0 or 16384)
            }
            "p" -> {
                this.p = value as UniSharedDataComponent?
                _queueJobs("p")
                _flag0 = (_flag0 or 32768)
            }
            "x" -> {
                this.x = value as String
                _queueJobs("x")
                _flag0 = (_flag0 or 8388608)
            }
            "y" -> {
                this.y = value as Number
                _queueJobs("y")
                _flag0 = (_flag0 or 16777216)
            }
            "z" -> {
                this.z = value as UniSharedDataComponent?
                _queueJobs("z")
                _flag0 = (_flag0 or 33554432)
            }
        }
    }

    /**
     * Clears both masks together. After this, a run that is not the first rewrites nothing until
     * _setData sets new bits.
     */
    override fun _resetFlags() {
        _flag0 = 0
        this._flag1 = 0
    }

    /**
     * Builds the element tree and returns its root. Factories define subtree shapes; childElement
     * gives the first child and nextElement the next sibling. The navigation steps below therefore
     * depend on the exact child order used in each factory.
     */
    override fun _renderKotlinElement(): Any? {
        val page = _page
        val reactivity = _elementVueReactivity
        // Each factory is called later as _name_factory() inside a branch or list item to get a
        // subtree with the shape built here.
        val _text_factory = elementFactory(page, { p: UniPage -> p.createTextElement(false) })
        val _view_text_factory = elementFactory(page, { p: UniPage ->
            val _view = p.createViewElement(false)
            _view.appendChild(p.createTextElement(false))
            _view
        })
        val _view_factory = elementFactory(page, { p: UniPage -> p.createViewElement(false) })
        // List item shape: for_view holds item_view (a label view with a text and a value view
        // with a text), then a comment node, then a trailing view. The comment node is the anchor
        // for the per-item b block.
        val _for_factory = elementFactory(page, { p: UniPage ->
            val _for_view = p.createViewElement(false)
            val _item_view = p.createViewElement(false)
            val _item_lbl_view = p.createViewElement(false)
            _item_lbl_view.appendChild(p.createTextElement(false))
            _item_view.appendChild(_item_lbl_view)
            val _item_value_view = p.createViewElement(false)
            _item_value_view.appendChild(p.createTextElement(false))
            _item_view.appendChild(_item_value_view)
            _for_view.appendChild(_item_view)
            _for_view.appendChild(p.createComment(""))
            _for_view.appendChild(p.createViewElement(false))
            _for_view
        })
        // Main block shape: main_root holds content_view, which holds slot_view and its text,
        // followed by a scroll view that receives the f, i, l, n and o branches.
        val _main_factory = elementFactory(page, { p: UniPage ->
            val _main_root = p.createViewElement(false)
            val _content_view = p.createViewElement(false)
            val _slot_view = p.createViewElement(false)
            _slot_view.appendChild(p.createTextElement(false))
            _content_view.appendChild(_slot_view)
            _main_root.appendChild(_content_view)
            _main_root.appendChild(p.createScrollViewElement())
            _main_root
        })
        // The root factory is invoked at once through the trailing (). The root view is created
        // flattened only when _flatten equals 1. The top row starts with a comment node that
        // anchors component z.
        val _root_view = elementFactory(page, { p: UniPage ->
            val _root = p.createViewElement(this._flatten != 0 && this._flatten == 1)
            val _top_view = p.createViewElement(false)
            _top_view.appendChild(p.createComment(""))
            val _top_item1 = p.createViewElement(false)
            _top_item1.appendChild(p.createTextElement(false))
            _top_view.appendChild(_top_item1)
            val _top_item2 = p.createViewElement(false)
            _top_item2.appendChild(p.createTextElement(false))
            _top_view.appendChild(_top_item2)
            _root.appendChild(_top_view)
            val _bottom_view = p.createViewElement(false)
            val _bottom_item1 = p.createViewElement(false)
            _bottom_item1.appendChild(p.createTextElement(false))
            _bottom_view.appendChild(_bottom_item1)
            val _bottom_item2 = p.createViewElement(false)
            _bottom_item2.appendChild(p.createTextElement(false))
            _bottom_view.appendChild(_bottom_item2)
            _root.appendChild(_bottom_view)
            _root
        }, true)()
        // The walk mirrors the root factory: the first child of root is _top_view, the first child
        // of _top_view is its comment anchor, and the anchor's next sibling is the first top item.
        // _bottom_item1 is the first child of the view after _top_view.
        val _top_view = childElement(_root_view)
        val _top_anchor = childElement(_top_view)
        val _top_item1 = nextElement(_top_anchor)
        val _top_text1 = childElement(_top_item1)
        val _top_text2 = childElement(nextElement(_top_item1))
        val _bottom_item1 = childElement(nextElement(_top_view))
        val _bottom_text1 = childElement(_bottom_item1)
        val _bottom_text2 = childElement(nextElement(_bottom_item1))
        // Component z is placed in _top_view relative to the comment node. The insertion state is
        // then reset to the root so the a block that follows goes into _root_view.
        setElementInsertionState(_top_view, _top_anchor)
        createElementComponentWithFallback(page, get_z(reactivity))
        setElementInsertionState(_root_view, null)
        // The whole main block exists only while a is true. Inside it, the insertion state is
        // moved before each conditional or component, so each one lands in the intended container.
        createElementIf(page, { -> get_a(reactivity) }, {
            val _main_root = _main_factory()
            val _content_view = childElement(_main_root)
            val _slot_view = childElement(_content_view)
            val _slot_text = childElement(_slot_view)
            val _scroll_view = nextElement(_content_view)
            // Component e goes into slot_view. The b block then goes into content_view, and the
            // branch chain and the o block go into the scroll view.
            setElementInsertionState(_slot_view, null)
            createElementComponentWithFallback(page, get_e(reactivity))
            setElementInsertionState(_content_view, null)
            // While b is true, a text element is shown whose content follows d. It is rewritten
            // when bit 8 of _flag0 is set.
            createElementIf(page, { -> get_b(reactivity) }, {
                val _d_view = _text_factory()
                val _d_text = childElement(_d_view)
                renderElementEffect { initial: Boolean ->
                    if (initial || ((_flag0 and 8) != 0)) {
                        setElementText(_d_text, get_d(reactivity))
                    } else {
                        // Still read so the effect keeps tracking the value.
                        get_d(reactivity)
                    }
                }
                _d_view
            })
            setElementInsertionState(_scroll_view, null)
            // This is an if / else-if chain, so at most one of its branches is shown at a time. It
            // tries f (text h), then i (text k), then l (a view holding component m), and
            // otherwise the list over n. For example, with f and i false and l true, only m's view
            // is shown.
            createElementIf(page, { -> get_f(reactivity) }, {
                val _h_view = _view_text_factory()
                val _h_text = childElement(childElement(_h_view))
                // The text is rewritten on the first run or when h set bit 128. Otherwise h is
                // only read so the effect keeps tracking it.
                renderElementEffect { initial: Boolean ->
                    if (initial || ((_flag0 and 128) != 0)) {
                        setElementText(_h_text, get_h(reactivity))
                    } else {
                        get_h(reactivity)
                    }
                }
                _h_view
            }, {
                createElementIf(page, { -> get_i(reactivity) }, {
                    val _k_view = _view_text_factory()
                    val _k_text = childElement(childElement(_k_view))
                    // The same pattern applies to k, using bit 1024 of _flag0.
                    renderElementEffect { initial: Boolean ->
                        if (initial || ((_flag0 and 1024) != 0)) {
                            setElementText(_k_text, get_k(reactivity))
                        } else {
                            get_k(reactivity)
                        }
                    }
                    _k_view
                }, {
                    createElementIf(page, { -> get_l(reactivity) }, {
                        val _m_view = _view_factory()
                        // Component m is inserted inside the freshly built view, not into the
                        // scroll view.
                        setElementInsertionState(_m_view, null)
                        createElementComponentWithFallback(page, get_m(reactivity))
                        _m_view
                    }, {
                        // One subtree is built per entry of n. Items are identified by the key
                        // from the last lambda, which is the item's own get_a value passed through
                        // toVueForItemKey.
                        createElementFor(page, { -> get_n(reactivity) }, { itemObj, itemKey, itemIdx ->
                            val item = useSharedDataVFor(itemObj) as UniChooseLocationPageSharedData_VFor0
                            val _for_view = _for_factory()
                            val _item_view = childElement(_for_view)
                            val _item_lbl_view = childElement(_item_view)
                            val _item_lbl_text = childElement(_item_lbl_view)
                            val _item_value_text = childElement(nextElement(_item_lbl_view))
                            val _for_anchor = nextElement(_item_view)
                            nextElement(_for_anchor)
                            val _g_text = childElement(_item_lbl_text)
                            val _ij_text = childElement(_item_value_text)
                            // The label text follows item g (bit 64 of item._flag0). The value
                            // text is set to item.get_i + item.get_j and is recomputed when bit
                            // 256 or bit 512 is set. In the else branch both getters are read, so
                            // a change to either one still re-runs the effect.
                            renderElementEffect { initial: Boolean ->
                                if (initial || ((item._flag0 and 64) != 0)) {
                                    setElementText(_g_text, item.get_g(reactivity))
                                } else {
                                    item.get_g(reactivity)
                                }
                                if (initial || ((item._flag0 and 256) != 0) || ((item._flag0 and 512) != 0)) {
                                    setElementText(_ij_text, item.get_i(reactivity) + item.get_j(reactivity))
                                } else {
                                    item.get_i(reactivity)
                                    item.get_j(reactivity)
                                }
                            }
                            // The item's b block is inserted into for_view before the comment
                            // node, so it sits between item_view and the trailing view.
                            setElementInsertionState(_for_view, _for_anchor)
                            createElementIf(page, { -> item.get_b(reactivity) }, {
                                val _c_view = _text_factory()
                                val _c_text = childElement(_c_view)
                                // The text is rewritten on the first run or when bit 4 of
                                // item._flag0 is set. Otherwise item c is only read.
                                renderElementEffect { initial: Boolean ->
                                    if (initial || ((item._flag0 and 4) != 0)) {
                                        setElementText(_c_text, item.get_c(reactivity))
                                    } else {
                                        item.get_c(reactivity)
                                    }
                                }
                                _c_view
                            })
                            _for_view
                        }, { itemObj, _key, _index ->
                            toVueForItemKey((useSharedDataVFor(itemObj) as UniChooseLocationPageSharedData_VFor0).get_a(reactivity))
                        })
                    })
                })
            })
            setElementInsertionState(_scroll_view, null)
            // The o block also goes into the scroll view, which is why the insertion state is set
            // to it again here after the branch chain.
            createElementIf(page, { -> get_o(reactivity) }, {
                val _p_view = _view_factory()
                setElementInsertionState(_p_view, null)
                createElementComponentWithFallback(page, get_p(reactivity))
                _p_view
            })
            // _x_text is reached from slot_view's text. Its effect is registered after every
            // branch, but it still only rewrites when bit 8388608 (x) is set.
            val _x_text = childElement(_slot_text)
            renderElementEffect { initial: Boolean ->
                if (initial || ((_flag0 and 8388608) != 0)) {
                    setElementText(_x_text, get_x(reactivity))
                } else {
                    get_x(reactivity)
                }
            }
            _main_root
        })
        // These four texts are filled by the single effect below from ah, al, ap and at, which are
        // the only values tracked in _flag1.
        val _ah_text = childElement(_top_text1)
        val _al_text = childElement(_top_text2)
        val _ap_text = childElement(_bottom_text1)
        val _at_text = childElement(_bottom_text2)
        // Each text is tested against its own _flag1 bit. For example, after only "al" is set (bit
        // 128), a run that is not the first rewrites _al_text and just reads ah, ap and at.
        renderElementEffect { initial: Boolean ->
            if (initial || ((this._flag1 and 8) != 0)) {
                setElementText(_ah_text, get_ah(reactivity))
            } else {
                get_ah(reactivity)
            }
            if (initial || ((this._flag1 and 128) != 0)) {
                setElementText(_al_text, get_al(reactivity))
            } else {
                get_al(reactivity)
            }
            if (initial || ((this._flag1 and 2048) != 0)) {
                setElementText(_ap_text, get_ap(reactivity))
            } else {
                get_ap(reactivity)
            }
            if (initial || ((this._flag1 and 16384) != 0)) {
                setElementText(_at_text, get_at(reactivity))
            } else {
                get_at(reactivity)
            }
        }
        return _root_view
    }

    /**
     * A second bit mask, holding bits 8, 128, 2048 and 16384 for ah, al, ap and at. _resetFlags
     * zeros it together with _flag0.
     */
    var _flag1: Int = 0
    /**
     * Builds the native-view form of the same page. Here the factories return flat arrays of
     * views, and views are picked by array index instead of by walking children. Text content and
     * per-item label effects are not set up in this method.
     */
    override fun _renderNativeView(): Any? {
        val page = _page
        val reactivity = _nativeViewVueReactivity
        val _text_factory = nativeViewFactory(page, { p: UniPage -> arrayOf<UniNativeBaseView>(p.createNativeTextView(false)) })
        val _view_text_factory = nativeViewFactory(page, { p: UniPage -> arrayOf<UniNativeBaseView>(p.createNativeView(false), p.createNativeTextView(false)) })
        val _view_factory = nativeViewFactory(page, { p: UniPage -> arrayOf<UniNativeBaseView>(p.createNativeView(false)) })
        // The array order is fixed: index 0 is the item's container, 3 the label text, 5 the value
        // text and 6 the trailing view. The lookups inside the list body use these positions.
        val _for_factory = nativeViewFactory(page, { p: UniPage ->
            arrayOf<UniNativeBaseView>(p.createNativeView(false), p.createNativeView(false), p.createNativeView(false), p.createNativeTextView(false), p.createNativeView(false), p.createNativeTextView(false), p.createNativeView(false))
        })
        val _main_factory = nativeViewFactory(page, { p: UniPage ->
            val _main_root = p.createNativeView(false)
            val _content_view = p.createNativeView(false)
            val _slot_view = p.createNativeView(false)
            val _slot_text = p.createNativeTextView(false)
            // The scroll view is configured here, inside the factory, so each main block it
            // produces comes with the same direction and lower threshold already applied.
            val _scroll_view = p.createNativeScrollView(UniNativeScrollViewOptions(1, false))
            _scroll_view.direction(1)
            _scroll_view.lowerThreshold(50)
            arrayOf<UniNativeBaseView>(_main_root, _content_view, _slot_view, _slot_text, _scroll_view)
        })
        // Invoked at once, like the element root. Index 0 is the root, flattened only when
        // _flatten equals 1, and the remaining ten views follow the order read out below.
        val _views = nativeViewFactory(page, { p: UniPage ->
            arrayOf<UniNativeBaseView>(p.createNativeView(this._flatten != 0 && this._flatten == 1), p.createNativeView(false), p.createNativeView(false),
                p.createNativeTextView(false), p.createNativeView(false), p.createNativeTextView(false),
                p.createNativeView(false), p.createNativeView(false), p.createNativeTextView(false),
                p.createNativeView(false), p.createNativeTextView(false))
        }, true)()
        // The index mapping must stay in step with the array above. Inserting a view into the
        // factory would shift every index after it.
        val _root_view = _views[0]
        val _top_view = _views[1]
        val _top_item1 = _views[2]
        val _top_text1 = _views[3]
        val _top_item2 = _views[4]
        val _top_text2 = _views[5]
        val _bottom_view = _views[6]
        val _bottom_item1 = _views[7]
        val _bottom_text1 = _views[8]
        val _bottom_item2 = _views[9]
        val _bottom_text2 = _views[10]
        createNativeViewComponentWithFallback(page, get_z(reactivity))
        // Mirrors the element a block: component e, the b text, the same f / i / l / n branch
        // chain and the o block. The scroll offset effect sits between the b block and the branch
        // chain.
        createNativeViewIf(page, { -> get_a(reactivity) }, {
            val _main_views = _main_factory()
            val _main_root = _main_views[0]
            val _content_view = _main_views[1]
            val _slot_view = _main_views[2]
            val _slot_text = _main_views[3]
            val _scroll_view = _main_views[4]
            createNativeViewComponentWithFallback(page, get_e(reactivity))
            createNativeViewIf(page, { -> get_b(reactivity) }, { _text_factory()[0] })
            // The scroll offset is pushed only on the first run or when "y" set bit 16777216 since
            // the last reset. Otherwise y is only read so the effect keeps tracking it.
            renderNativeViewEffect { initial: Boolean ->
                if (initial || ((_flag0 and 16777216) != 0)) {
                    (_scroll_view as UniNativeScrollView).scrollTop(get_y(reactivity))
                } else {
                    get_y(reactivity)
                }
            }
            createNativeViewIf(page, { -> get_f(reactivity) }, {
                val _h_views = _view_text_factory()
                val _h_view = _h_views[0]
                val _h_text = _h_views[1]
                _h_view
            }, {
                createNativeViewIf(page, { -> get_i(reactivity) }, {
                    val _k_views = _view_text_factory()
                    val _k_view = _k_views[0]
                    val _k_text = _k_views[1]
                    _k_view
                }, {
                    createNativeViewIf(page, { -> get_l(reactivity) }, {
                        val _m_view = _view_factory()[0]
                        createNativeViewComponentWithFallback(page, get_m(reactivity))
                        _m_view
                    }, {
                        // The items are keyed by item.get_a, exactly as in the element form, so
                        // both render paths identify list entries the same way.
                        createNativeViewFor(page, { -> get_n(reactivity) }, { itemObj, itemKey, itemIdx ->
                            val item = useSharedDataVFor(itemObj) as UniChooseLocationPageSharedData_VFor0
                            val _for_views = _for_factory()
                            val _for_view = _for_views[0]
                            val _item_lbl_text = _for_views[3]
                            val _item_value_text = _for_views[5]
                            val _line_view = _for_views[6]
                            // Each item shows a native text view while its own b is true.
                            createNativeViewIf(page, { -> item.get_b(reactivity) }, { _text_factory()[0] })
                            _for_view
                        }, { itemObj, _key, _index ->
                            toVueForItemKey((useSharedDataVFor(itemObj) as UniChooseLocationPageSharedData_VFor0).get_a(reactivity))
                        })
                    })
                })
            })
            createNativeViewIf(page, { -> get_o(reactivity) }, {
                val _p_view = _view_factory()[0]
                createNativeViewComponentWithFallback(page, get_p(reactivity))
                _p_view
            })
            (_scroll_view as UniNativeScrollView).scrollWithAnimation(false)
            _main_root
        })
        // Returns index 0 of the root array, the same root whose flatten mode was chosen when the
        // array was built.
        return _root_view
    }
}
