/*
 * Renders a progress component from two shared fields, a Boolean a and a String c, written through
 * _setData and read through getters that register a dependency with the passed VueReactivity.
 * _setData stores the value, queues jobs under the key and sets a flag0 bit that the text effect
 * tests. Both render paths build a root over nested plain views, plus a text node that exists only
 * while a is true. The element path tags the root progress and fills that text from c.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

internal class UniProgressComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options)
    private val _filename: String = "uni_modules/uni-progress/components/progress/progress.uvue"
    override fun get_filename(): String {
        return this._filename
    }
    var a: Boolean = false
    /**
     * Calls r.track with key "a" before returning the value; both render paths read a only through
     * this getter in their conditions.
     */
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    var c: String = ""
    fun get_c(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "c")
        return this.c
    }
    /**
     * Unknown keys are ignored, and a value of the wrong type or null makes the cast throw before
     * anything is queued or flagged. Bits are OR-ed in, so earlier ones stay set: a sets 1 and c
     * sets 4, so flag0 0 becomes 4 after setting c.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as Boolean
                this._queueJobs("a")
                this.set_flag0(this.get_flag0() or 1)
            }
            "c" -> {
                this.c = value as String
                this._queueJobs("c")
                this.set_flag0(this.get_flag0() or 4)
            }
        }
    }
    override fun _renderKotlinElement(): Any? {
        val _ctx = this
        val _page = this.get_page()
        val _rE = get__elementVueReactivity()
        val _t0 = elementFactory(_page, fun(page: UniPage): UniElement {
            return page.createTextElement(false)
        })
        val _t1 = elementFactory(_page, fun(page: UniPage): UniElement {
            // The root is flattened only when get_flatten() is 1; any other value, 0 included,
            // gives a normal view.
            val _element8 = page.createViewElement(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            _element8.setCustomTagName("progress")
            val _element9 = page.createViewElement(false)
            val _t6 = page.createViewElement(false)
            _element9.appendChild(_t6)
            _element8.appendChild(_element9)
            return _element8
        }, true)()
        val _t7 = _t1.childElement()
        val _t8 = _t7.childElement()
        setElementInsertionState(_t1, null)
        val _t9 = createElementIf(_page, { -> _ctx.get_a(_rE) }, { -> 
            val _t11 = _t0()
            val _t12 = _t11.childElement()
            // Only track the field unless this is the first run or it has changed.
            renderElementEffect({ initial: Boolean ->
                if (!initial && (_ctx.get_flag0() and 4) == 0) {
                    _ctx.get_c(_rE)
                } else {
                    setElementText(_t12, _ctx.get_c(_rE))
                }
            })
            return@createElementIf _t11
        })
        return _t1
    }
    override fun _renderNativeView(): Any? {
        val _ctx = this
        val _page = this.get_page()
        val _rV = get__nativeViewVueReactivity()
        val _t0 = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            return arrayOf<UniNativeBaseView>(
                page.createNativeTextView(false)
            )
        })
        // The views are returned in creation order: the root at 0 and the nested plain views at 1
        // and 2.
        val _t1 = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            return arrayOf<UniNativeBaseView>(
                page.createNativeView(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1),
                page.createNativeView(false),
                page.createNativeView(false)
            )
        }, true)()
        val _t2 = _t1[0]
        val _t3 = _t1[1]
        val _t4 = _t1[2]
        // This is the same branch on a as the element path, but no text from c is set on the
        // native text view here.
        val _t5 = createNativeViewIf(_page, { -> _ctx.get_a(_rV) }, { -> 
            val _t8 = _t0()
            val _t9 = _t8[0]
            return@createNativeViewIf _t9
        })
        return _t2
    }
}
