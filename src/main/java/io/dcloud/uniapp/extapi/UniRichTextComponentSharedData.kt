/*
 * Holds the shared state of a rich text component and renders it either as page elements or as
 * native views. _setData stores each value by key, queues jobs under that key and ORs the key's
 * bit into flag0. The get_ accessors record each read with the VueReactivity passed in before
 * returning the field. Both render paths branch on a: true gives a view plus the fallback
 * component from b, and false gives a rich text view. On the native path, an effect copies e, g, h
 * and i onto that rich text view.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeRichTextNativeView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniRichTextComponentSharedData: UniSharedDataComponent {
    /**
     * Passes scope and options straight to the superclass and sets no fields of its own.
     */
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): super(scope, options) {}
    /**
     * Returns a fixed source path for the component; it never returns null, although the type
     * allows it.
     */
    override fun get_filename(): String? = "uni_modules/uni-rich-text/components/rich-text/rich-text.uvue"
    // Shared data keys are looked up by these names; each one owns a bit in flag0.
    // true: render a view with the fallback component, false: render the native rich text view
    var a: Boolean = false
    // fallback component rendered inside the view
    var b: UniSharedDataComponent? = null
    // html content of the rich text view
    var e: String = ""
    // user select of the rich text view
    var g: Boolean = false
    // selection handle color
    var h: Number = 0
    // selection background color
    var i: Number = 0
    /**
     * Each getter registers a GET under the same string key that _setData passes to _queueJobs, so
     * a render or effect that reads through a getter is tied to later writes of that key.
     */
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    fun get_b(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }
    fun get_e(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "e")
        return e
    }
    fun get_g(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "g")
        return g
    }
    fun get_h(r: VueReactivity): Number {
        r.track(this, TrackOpTypes.GET, "h")
        return h
    }
    fun get_i(r: VueReactivity): Number {
        r.track(this, TrackOpTypes.GET, "i")
        return i
    }
    /**
     * Keys other than these six are ignored silently. A value of the wrong type makes the cast
     * throw before the field, the job queue or flag0 change. Bits are only ORed in here and never
     * cleared, so setting e and then h leaves 16 or 128, which is 144, set in flag0.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                // The field is assigned before _queueJobs, so queued work for the key can already
                // read the new value.
                a = value as Boolean
                this._queueJobs("a")
                this.set_flag0(this.get_flag0() or 1)
            }
            "b" -> {
                // The nullable cast lets null through, which clears the fallback component.
                b = value as UniSharedDataComponent?
                this._queueJobs("b")
                this.set_flag0(this.get_flag0() or 2)
            }
            "e" -> {
                e = value as String
                this._queueJobs("e")
                this.set_flag0(this.get_flag0() or 16)
            }
            "g" -> {
                g = value as Boolean
                this._queueJobs("g")
                this.set_flag0(this.get_flag0() or 64)
            }
            "h" -> {
                h = value as Number
                this._queueJobs("h")
                this.set_flag0(this.get_flag0() or 128)
            }
            "i" -> {
                i = value as Number
                this._queueJobs("i")
                this.set_flag0(this.get_flag0() or 256)
            }
            else -> {}
        }
    }
    /**
     * Builds the element tree; the choice between the two element kinds is reread through get_a
     * under the element reactivity.
     */
    override fun _renderKotlinElement(): Any? {
        val _p = this.get_page()
        val __elementVueReactivity = io.dcloud.uniappxv.vue.__elementVueReactivity
        val createViewElement = fun(it: UniPage): UniElement? {
            // Only a flatten value of 1 passes true.
            return it.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1) as UniElement?
        }
        val createVirtualRichTextElement = fun(it: UniPage): UniElement? {
            return it.createRichTextNativeElement() as UniElement?
        }
        val _createView = elementFactory(_p, createViewElement, true)
        val _createVirtualRichText = elementFactory(_p, createVirtualRichTextElement, true)
        // The first lambda is the condition, the second gives the view branch and the third gives
        // the rich text branch.
        return createElementIf(_p, fun(): Boolean {
            return this.get_a(__elementVueReactivity)
        }, fun(): Any {
            val _e = _createView()
            // Insertion state is set to null between creating the view and creating the fallback
            // component from b.
            setElementInsertionState(_e, null)
            createElementComponentWithFallback(_p, this.get_b(__elementVueReactivity))
            // The view element is returned, not the fallback component.
            return _e
        }, fun(): Any {
            // On this path the rich text element is returned as created; html, selection and color
            // values are applied only on the native view path.
            return _createVirtualRichText()
        })
    }
    /**
     * Mirrors _renderKotlinElement with native views, reading through the native view reactivity
     * instead.
     */
    override fun _renderNativeView(): Any? {
        val _p = this.get_page()
        val __nativeViewVueReactivity = io.dcloud.uniappxv.vue.__nativeViewVueReactivity
        // Same flatten rule as the element path: only 1 gives true.
        val createView = fun(it: UniPage): Array<UniNativeBaseView> {
            return arrayOf(it.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1))
        }
        val createVirtualRichText = fun(it: UniPage): Array<UniNativeBaseView> {
            return arrayOf(it.createNativeRichTextNativeView())
        }
        val _createView = nativeViewFactory(_p, createView, true)
        val _createVirtualRichText = nativeViewFactory(_p, createVirtualRichText, true)
        return createNativeViewIf(_p, fun(): Boolean {
            return this.get_a(__nativeViewVueReactivity)
        }, fun(): Any {
            // Each factory wraps exactly one view in an array, so index 0 is that view.
            val _view = _createView()[0]
            createNativeViewComponentWithFallback(_p, this.get_b(__nativeViewVueReactivity))
            return _view
        }, fun(): Any {
            val _view = _createVirtualRichText()[0]
            renderNativeViewEffect(fun(initial: Boolean): Unit {
                // On the first run (initial) every property is pushed to the view; later runs
                // push only those whose flag0 bit was set by _setData: e=16, g=64, h=128, i=256.
                if (initial || (this.get_flag0() and 16) != 0) {
                    (_view as UniNativeRichTextNativeView).html(this.get_e(__nativeViewVueReactivity))
                } else {
                    // The getter is still called when nothing is pushed, so the effect keeps its
                    // dependency on e and runs again when e changes.
                    this.get_e(__nativeViewVueReactivity)
                }
                if (initial || (this.get_flag0() and 64) != 0) {
                    (_view as UniNativeRichTextNativeView).userSelect(this.get_g(__nativeViewVueReactivity))
                } else {
                    this.get_g(__nativeViewVueReactivity)
                }
                if (initial || (this.get_flag0() and 128) != 0) {
                    (_view as UniNativeRichTextNativeView).selectionHandleColor(this.get_h(__nativeViewVueReactivity).toInt())
                } else {
                    this.get_h(__nativeViewVueReactivity)
                }
                if (initial || (this.get_flag0() and 256) != 0) {
                    (_view as UniNativeRichTextNativeView).selectionBackgroundColor(this.get_i(__nativeViewVueReactivity).toInt())
                } else {
                    this.get_i(__nativeViewVueReactivity)
                }
            })
            // The effect is set up before the view is returned, so the initial run applies all
            // four properties.
            return _view
        })
    }
}
