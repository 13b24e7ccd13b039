package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeScrollViewOptions
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.*
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

/**
 * Each field has a getter that records a reactive read on the given VueReactivity before
 * returning, so effects that read the field are tied to it.
 */
class UniActionSheetPageSharedData(scope: Any, options: UniSharedDataComponentOptions) : UniSharedDataPage(scope, options) {
    private val _filename = "uni_modules/uni-actionSheet/pages/actionSheet/actionSheet.uvue";
    override fun get_filename(): String?{ return _filename }
    var a: Boolean = false
    fun get_a(_rV: VueReactivity): Boolean { _rV.track(this, TrackOpTypes.GET, "a"); return a }
    var c: Boolean = false
    fun get_c(_rV: VueReactivity): Boolean { _rV.track(this, TrackOpTypes.GET, "c"); return c }
    var f: String = ""
    fun get_f(_rV: VueReactivity): String { _rV.track(this, TrackOpTypes.GET, "f"); return f }
    /**
     * get_g throws until _setData("g", ...) has stored a value.
     */
    lateinit var g: UniSharedDataVFor<UniActionSheetPageSharedData_VFor0>
    fun get_g(_rV: VueReactivity): UniSharedDataVFor<UniActionSheetPageSharedData_VFor0> { _rV.track(this, TrackOpTypes.GET, "g"); return g }
    var r: String = ""
    fun get_r(_rV: VueReactivity): String { _rV.track(this, TrackOpTypes.GET, "r"); return r }
    // Stores a value for a shared-data key, queues its jobs and sets the key's dirty bit.
    override fun _setData(key: String, value: Any?) {
        // Each key owns one bit of flag0: a is bit 0, c is bit 2, f is bit 5, g is bit 6 and r is
        // bit 17. The render effects test these same bits. Unknown keys change nothing, and a
        // value of the wrong type throws at the cast.
        when(key) {
            "a" -> {
                this.a = value as Boolean
                _queueJobs("a")
                // Bits are only ORed in here and never cleared. For example, 0 becomes 1, and 4
                // becomes 5.
                this.set_flag0(this.get_flag0() or (1))
            }
            "c" -> {
                this.c = value as Boolean
                _queueJobs("c")
                this.set_flag0(this.get_flag0() or (1 shl 2))
            }
            "r" -> {
                this.r = value as String
                _queueJobs("r")
                // 1 shl 17 is 131072.
                this.set_flag0(this.get_flag0() or (1 shl 17))
            }
            "f" -> {
                this.f = value as String
                _queueJobs("f")
                this.set_flag0(this.get_flag0() or (1 shl 5))
            }
            "g" -> {
                this.g = value as UniSharedDataVFor<UniActionSheetPageSharedData_VFor0>
                _queueJobs("g")
                this.set_flag0(this.get_flag0() or (1 shl 6))
            }
        }
    }
    override fun _renderKotlinElement(): Any? {
        val page = this.get_page()
        val _reactivity = _elementVueReactivity
        val data = this
        val elementFactory1 = elementFactory(page, { page: UniPage ->
            val el = page.createViewElement(false)
            el.appendChild(page.createTextElement(false) as UniElement)
            el as UniElement
        })
        val elementFactory2 = elementFactory(page, { page: UniPage ->
            page.createViewElement(false) as UniElement
        })
        val elementFactory0 = elementFactory(page, { page: UniPage ->
            val el = page.createViewElement(if (data.get_flatten() != 0 && data.get_flatten() == 1) true else false)
            el.appendChild(page.createViewElement(false) as UniElement)
            val el1 = page.createViewElement(false)
            val el2 = page.createViewElement(false)
            el2.appendChild(page.createComment("") as UniElement)
            el2.appendChild(page.createScrollViewElement() as UniElement)
            el1.appendChild(el2 as UniElement)
            val el3 = page.createViewElement(false)
            el3.appendChild(page.createTextElement(false) as UniElement)
            el1.appendChild(el3 as UniElement)
            el.appendChild(el1 as UniElement)
            el as UniElement
        }, true)
        var _component_0 = elementFactory0() as UniElement
        // _component_1 is the root's second child, and _component_2 is the first child under it.
        var _component_1 = nextElement(childElement(_component_0)) as UniElement
        var _component_2 = childElement(_component_1) as UniElement
        var _component_3 = childElement(_component_2) as UniElement
            // _component_4 is the scroll view, and _component_5 is the text element in the second
            // inner view. The lambdas below shadow these names with their own locals.
            var _component_4 = nextElement(_component_3) as UniElement
            var _component_5 = childElement(nextElement(_component_2)) as UniElement
        // The c conditional is placed inside _component_2, relative to the comment anchor
        // _component_3.
        setElementInsertionState(_component_2, _component_3)
        createElementIf(page, { data.get_c(_reactivity) }, {
            var _component_4 = elementFactory1() as UniElement
            var _component_6 = childElement(childElement(_component_4)) as UniElement
            renderElementEffect({ init ->
                if (!init && (data.get_flag0() and (1 shl 5)) == 0) {
                    data.get_f(_reactivity)
                } else {
                    setElementText(_component_6, data.get_f(_reactivity))
                }
            })
            _component_4 as UniElement
        })
        // The g list goes into the scroll view.
        setElementInsertionState(_component_4, null)
        createElementFor(page, { data.get_g(_reactivity) }, { itemData, index, renderVFor ->
            val _vfor0 = useSharedDataVFor(itemData) as UniActionSheetPageSharedData_VFor0
            var _component_4 = elementFactory1() as UniElement
            var _component_5 = childElement(childElement(_component_4)) as UniElement
            renderElementEffect({ init ->
                if (!init && (_vfor0.get_flag0() and (1 shl 4)) == 0) {
                    _vfor0.get_e(_reactivity)
                } else {
                    setElementText(_component_5, _vfor0.get_e(_reactivity))
                }
            })
            _component_4 as UniElement
        }, { itemData, index, renderVFor ->
            val _vfor0 = useSharedDataVFor(itemData) as UniActionSheetPageSharedData_VFor0
            // Each list item is keyed by its own a field. The native path below uses the same key.
            toVueForItemKey(_vfor0.get_a(_reactivity))
        }, 1)
        setElementInsertionState(_component_1, null)
        createElementIf(page, { data.get_a(_reactivity) }, {
            elementFactory2() as UniElement
        })
        // This _component_6 is the outer text element, not the one inside the c conditional.
        var _component_6 = childElement(_component_5) as UniElement
        renderElementEffect({ init ->
            if (!init && (data.get_flag0() and (1 shl 17)) == 0) {
                data.get_r(_reactivity)
            } else {
                setElementText(_component_6, data.get_r(_reactivity))
            }
        })
        return _component_0
    }
    override fun _renderNativeView(): Any? {
        val page = this.get_page()
        val _reactivity = _nativeViewVueReactivity
        val data = this
        val nativeViewFactory1 = nativeViewFactory(page, { page: UniPage ->
            arrayOf(
                page.createNativeView(false),
                page.createNativeTextView(false)
            )
        })
        val nativeViewFactory2 = nativeViewFactory(page, { page: UniPage ->
            arrayOf(
                page.createNativeView(false)
            )
        })
        val nativeViewFactory0 = nativeViewFactory(page, { page: UniPage ->
            arrayOf(
                page.createNativeView(if (data.get_flatten() != 0 && data.get_flatten() == 1) true else false),
                page.createNativeView(false),
                page.createNativeView(false),
                page.createNativeView(false),
                page.createNativeScrollView(UniNativeScrollViewOptions(1, false)),
                page.createNativeView(false),
                page.createNativeTextView(false)
            )
        }, true)
        // Indexes follow the factory order: 0 is the root, 4 is the scroll view and 6 is the text
        // view. The root at index 0 is what this method returns.
        var nativeViewArray0 = nativeViewFactory0() as Array<UniNativeBaseView>
        val nativeViewArray0_0 = nativeViewArray0[0]
        val nativeViewArray0_1 = nativeViewArray0[1]
        val nativeViewArray0_2 = nativeViewArray0[2]
        val nativeViewArray0_3 = nativeViewArray0[3]
        val nativeViewArray0_4 = nativeViewArray0[4]
        val nativeViewArray0_5 = nativeViewArray0[5]
        val nativeViewArray0_6 = nativeViewArray0[6]
        // The native path sets no text and no insertion states. It only creates the c, g and a
        // conditionals.
        createNativeViewIf(page, { data.get_c(_reactivity) }, {
            var nativeViewArray3 = nativeViewFactory1() as Array<UniNativeBaseView>
            val nativeViewArray3_0 = nativeViewArray3[0]
            val nativeViewArray3_1 = nativeViewArray3[1]
            nativeViewArray3_0
        })
        createNativeViewFor(page, { data.get_g(_reactivity) }, { itemData, index, renderVFor ->
            val _vfor0 = useSharedDataVFor(itemData) as UniActionSheetPageSharedData_VFor0
            var nativeViewArray3 = nativeViewFactory1() as Array<UniNativeBaseView>
            val nativeViewArray3_0 = nativeViewArray3[0]
            val nativeViewArray3_1 = nativeViewArray3[1]
            nativeViewArray3_0
        }, { itemData, index, renderVFor ->
            val _vfor0 = useSharedDataVFor(itemData) as UniActionSheetPageSharedData_VFor0
            toVueForItemKey((_vfor0.get_a(_reactivity)))
        }, 1)
        createNativeViewIf(page, { data.get_a(_reactivity) }, {
            var nativeViewArray3 = nativeViewFactory2() as Array<UniNativeBaseView>
            val nativeViewArray3_0 = nativeViewArray3[0]
            nativeViewArray3_0
        })
        return nativeViewArray0_0
    }
}
