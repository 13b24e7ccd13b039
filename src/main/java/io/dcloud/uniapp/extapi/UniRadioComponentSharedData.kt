/*
 * Renders a radio component from four shared fields: Booleans a and e, and Strings d and h. Each
 * is written through _setData and read through getters that register a dependency with the passed
 * VueReactivity. _setData stores the value, queues jobs under its key and sets that key's flag0
 * bit, which the text effects test before rewriting text. When a is true, each path renders a
 * single text node, tagged radio in the element path. Otherwise each path renders a root view with
 * a text child, and e chooses whether the default slot comes with an extra plain text node. Only
 * the element path writes d and h into text.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniTextElement
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

internal class UniRadioComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options)
    private val _filename: String = "uni_modules/uni-form/components/radio/radio.uvue"
    override fun get_filename(): String {
        return this._filename
    }
    var a: Boolean = false
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    var d: String = ""
    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return this.d
    }
    var e: Boolean = false
    fun get_e(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "e")
        return this.e
    }
    var h: String = ""
    fun get_h(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "h")
        return this.h
    }
    /**
     * The bits are a=1, d=8, e=16 and h=128, OR-ed in so earlier ones stay set: flag0 1 becomes
     * 129 after setting h. An unknown key does nothing, and a value of the wrong type or null
     * makes the cast throw before the key is queued.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as Boolean
                this._queueJobs("a")
                this.set_flag0(this.get_flag0() or 1)
            }
            "d" -> {
                this.d = value as String
                this._queueJobs("d")
                this.set_flag0(this.get_flag0() or 8)
            }
            "e" -> {
                this.e = value as Boolean
                this._queueJobs("e")
                this.set_flag0(this.get_flag0() or 16)
            }
            "h" -> {
                this.h = value as String
                this._queueJobs("h")
                this.set_flag0(this.get_flag0() or 128)
            }
        }
    }
    override fun _renderKotlinElement(): Any? {
        val _ctx = this
        val _page = this.get_page()
        val _rE = get__elementVueReactivity()
        // This factory is invoked only in the branch where a is true; its text element is
        // flattened only when get_flatten() is 1.
        val _t0 = elementFactory(_page, fun(page: UniPage): UniTextElement {
            val _element4 = page.createTextElement(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            _element4.setCustomTagName("radio")
            return _element4
        }, true)
        val _t1 = elementFactory(_page, fun(page: UniPage): UniTextElement {
            return page.createTextElement(false)
        })
        // This is used when a is false: a radio-tagged view with one text child, which later
        // receives h.
        val _t2 = elementFactory(_page, fun(page: UniPage): UniElement {
            val _element5 = page.createViewElement(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            _element5.setCustomTagName("radio")
            val _t5 = page.createTextElement(false)
            _element5.appendChild(_t5)
            return _element5
        }, true)
        val _t3 = createElementIf(_page, { -> _ctx.get_a(_rE) }, { -> 
            val _t6 = _t0()
            val _t7 = _t6.childElement()
            // Only track the field unless this is the first run or it has changed.
            renderElementEffect({ initial: Boolean ->
                if (!initial && (_ctx.get_flag0() and 8) == 0) {
                    _ctx.get_d(_rE)
                } else {
                    setElementText(_t7, _ctx.get_d(_rE))
                }
            })
            return@createElementIf _t6
        }, { -> 
            val _t8 = _t2()
            val _t9 = _t8.childElement()
            // The view is set as insertion state before the nested createElementIf on e, which
            // runs inside that state.
            setElementInsertionState(_t8, null)
            val _t10 = createElementIf(_page, { -> _ctx.get_e(_rE) }, { -> 
                val _t12 = _t1()
                // In the e-true branch, the plain text node becomes the insertion state before the
                // default slot is created. The else branch creates the slot with no such step.
                setElementInsertionState(_t12, null)
                val _t11 = createElementSlot(_page, "default", null)
                return@createElementIf _t12
            }, { -> 
                val _t12 = createElementSlot(_page, "default", null)
                return@createElementIf _t12
            })
            // _t9 is the view's text child, captured before the e branch ran; its child element
            // receives h.
            val _t11 = _t9.childElement()
            // Only track the field unless this is the first run or it has changed.
            renderElementEffect({ initial: Boolean ->
                if (!initial && (_ctx.get_flag0() and 128) == 0) {
                    _ctx.get_h(_rE)
                } else {
                    setElementText(_t11, _ctx.get_h(_rE))
                }
            })
            return@createElementIf _t8
        })
        return _t3
    }
    override fun _renderNativeView(): Any? {
        val _ctx = this
        val _page = this.get_page()
        val _rV = get__nativeViewVueReactivity()
        val _t0 = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            return arrayOf<UniNativeBaseView>(
                page.createNativeTextView(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            )
        }, true)
        val _t1 = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            return arrayOf<UniNativeBaseView>(
                page.createNativeTextView(false)
            )
        })
        // This returns the root view at index 0 and its text view at 1, matching the element tree
        // for the case where a is false.
        val _t2 = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            return arrayOf<UniNativeBaseView>(
                page.createNativeView(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1),
                page.createNativeTextView(false)
            )
        }, true)
        val _t3 = createNativeViewIf(_page, { -> _ctx.get_a(_rV) }, { -> 
            val _t6 = _t0()
            val _t7 = _t6[0]
            return@createNativeViewIf _t7
        }, { -> 
            val _t8 = _t2()
            val _t9 = _t8[0]
            val _t10 = _t8[1]
            // This makes the same choice on e as the element path: a plain text view plus the
            // default slot, or the slot alone. No text from d or h is set in this path.
            val _t11 = createNativeViewIf(_page, { -> _ctx.get_e(_rV) }, { -> 
                val _t14 = _t1()
                val _t15 = _t14[0]
                val _t13 = createNativeViewSlot(_page, "default", null)
                return@createNativeViewIf _t15
            }, { -> 
                val _t14 = createNativeViewSlot(_page, "default", null)
                return@createNativeViewIf _t14
            })
            return@createNativeViewIf _t9
        })
        return _t3
    }
}
