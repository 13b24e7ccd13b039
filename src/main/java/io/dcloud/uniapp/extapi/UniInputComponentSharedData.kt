/*
 * Renders the input component, which has two reactive fields: a decides whether a value text is
 * shown, and d holds that text. _setData writes either field, queues jobs for the key, and marks
 * it in flag0 (bit 1 for "a", bit 8 for "d"). The element path builds an input element with a
 * wrapper and an anchor, then inserts the text element conditionally and refreshes its text from d
 * inside an effect. The native path builds three views and adds a text view under the same
 * condition, but it never reads d.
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
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniInputComponentSharedData: UniSharedDataComponent {
    /**
     * When this is true, both render paths create the value text element or view.
     */
    var a: Boolean = false
    private val _filename = "uni_modules/uni-form/components/input/input.uvue"
    override fun get_filename(): String {
        return _filename
    }
 /**
  * Only the element path reads d, and it uses d as the text of the value element.
  */
 var d: String = ""
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {
    }
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return this.d
    }
    /**
     * Keys other than "a" and "d" are ignored. Each cast throws if the value is null or of another
     * type. The or keeps the other bits of flag0, so the bit for "d" stays set alongside the bit
     * for "a".
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as Boolean
                this._queueJobs(key)
                this.set_flag0(this.get_flag0() or 1)
            }
            "d" -> {
                this.d = value as String
                this._queueJobs(key)
                this.set_flag0(this.get_flag0() or 8)
            }
            else -> {}
        }
    }
    override fun _renderKotlinElement(): Any {
        val __page = this.get_page()
        val __r = __elementVueReactivity
        // This lambda creates the text element that holds d; it is built only when get_a is true.
        val __renderValueElement: (UniPage) -> UniElement = { page: UniPage -> page.createTextElement(false) }
        val __data = this
        // The tree is input, then wrapper, then a comment followed by a native view element. The
        // lookups below depend on this order.
        val __renderInputElement: (UniPage) -> UniElement = { page: UniPage ->
            val inputElement = page.createCustomNativeElement("input", __data.get_flatten() != 0 && __data.get_flatten() == 1)
            val wrapperElement = page.createViewElement(false)
            wrapperElement.appendChild(page.createComment(""))
            wrapperElement.appendChild(page.createNativeViewElement())
            inputElement.appendChild(wrapperElement)
            inputElement
        }
        val __valueElementFactory = elementFactory(__page, __renderValueElement)
        val element = elementFactory(__page, __renderInputElement, true).invoke() as UniElement
        // The first child of the input element is the wrapper, and the first child of the wrapper
        // is the comment, which serves as the anchor.
        val wrapper = childElement(element)
        val anchor = childElement(wrapper)
        nextElement(anchor)
        // Together, wrapper and anchor form the insertion state in effect when createElementIf
        // runs.
        setElementInsertionState(wrapper, anchor)
        createElementIf(__page, {
            __data.get_a(__r)
        }, {
            val element1 = __valueElementFactory.invoke() as UniElement
            val __valueText = childElement(element1)
            // The effect receives initial set to true on its first run, so the text is always
            // written once.
            renderElementEffect({ initial: Boolean ->
                // Update the text on the first render or when "d" changed; otherwise only track the dependency.
                if (!initial && (__data.get_flag0() and 8) == 0) {
                    // With flag0 = 1 after only "a" was set, 1 and 8 is 0, so d is only read and
                    // the text stays the same. With flag0 = 9, bit 8 is set and the text is
                    // rewritten.
                    __data.get_d(__r)
                } else {
                    setElementText(__valueText, __data.get_d(__r))
                }
            })
            element1
        })
        return element
    }
    override fun _renderNativeView(): Any {
        val __page = this.get_page()
        val __reactivity = __nativeViewVueReactivity
        val __renderValueNativeView = { page: UniPage -> arrayOf<UniNativeBaseView>(page.createNativeTextView(false)) }
        val __data = this
        // The array order is root, wrapper, then custom view, and indices 0 to 2 below follow that
        // order.
        val __renderInputNativeView = { page: UniPage -> arrayOf<UniNativeBaseView>(page.createNativeView(__data.get_flatten() != 0 && __data.get_flatten() == 1), page.createNativeView(false), page.createNativeCustomView()) }
        val __valueNativeViewFactory = nativeViewFactory(__page, __renderValueNativeView)
        val __root = nativeViewFactory(__page, __renderInputNativeView, true).invoke() as Array<UniNativeBaseView>
        val inputView = __root[0]
        val wrapperView = __root[1]
        val customView = __root[2]
        // The condition reads a through __reactivity, and the value text view is created without
        // any text set on this path.
        createNativeViewIf(__page, {
            __data.get_a(__reactivity)
        }, {
            (__valueNativeViewFactory.invoke() as Array<UniNativeBaseView>)[0]
        })
        return inputView
    }
}
