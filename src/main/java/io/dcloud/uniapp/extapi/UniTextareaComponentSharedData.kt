/*
 * Backs a textarea component with two reactive fields, a boolean a and a string d, and renders its
 * template as elements or as native views. _setData stores a value by key, queues jobs for that
 * key and sets a bit in flag0: 1 for a, 8 for d. The getters record each read on the VueReactivity
 * passed to them. In both renderers the root holds an inner view and a further node. Only while a
 * is true is a text node added, whose content in the element path follows d.
 */
package io.dcloud.uniapp.extapi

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
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniTextareaComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    var a: Boolean = false

    override fun get_filename(): String {
        return `_filename`
    }

    private val `_filename`: String = "uni_modules/uni-form/components/textarea/textarea.uvue"
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    /**
     * Starts as an empty string until _setData("d", ...) assigns it.
     */
    var d: String = ""

    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return d
    }

    /**
     * Keys other than "a" and "d" are ignored, and the casts are unchecked. Bit 8, set for d, is
     * the bit the render effect tests.
     */
    override fun _setData(key: String, value: Any?) {
        if (key == "a") {
            a = value as Boolean
            _queueJobs("a")
            set_flag0(get_flag0() or 1)
        } else if (key == "d") {
            d = value as String
            _queueJobs("d")
            set_flag0(get_flag0() or 8)
        }
    }

    override fun _renderKotlinElement(): Any? {
        val _page = get_page()
        val _r = get__elementVueReactivity()
        val templateRootElement3 = elementFactory(_page, {
            val viewElement0 = it.createTextElement(false)
            return@elementFactory viewElement0
        })
        val templateRootElement4 = elementFactory(_page, {
            // The root is a custom native element named "textarea"; its flatten argument is true
            // only when get_flatten() returns 1.
            val viewElement0 = it.createCustomNativeElement("textarea", get_flatten() != 0 && get_flatten() == 1)
            val viewElement3 = it.createViewElement(false)
            // The inner view holds a comment followed by a native view element; the comment is
            // used below as the insertion anchor.
            val vNode141 = it.createComment("")
            viewElement3.appendChild(vNode141)
            val vNode134 = it.createNativeViewElement()
            viewElement3.appendChild(vNode134)
            viewElement0.appendChild(viewElement3)
            viewElement0
        },true)
        val rootElement = templateRootElement4.invoke()
        // The first child of the root is the inner view, whose first child is the comment;
        // nextElement then reaches the native view element.
        val nativeElement8 = childElement(rootElement)
        val nativeElement10 = childElement(nativeElement8)
        val vNode141 = nextElement(nativeElement10)
        // Makes the inner view the insertion target with the comment as anchor, so the conditional
        // text is placed relative to it.
        setElementInsertionState(nativeElement8, nativeElement10)
        createElementIf(_page, { get_a(_r) }, {
            val nativeElement11 = templateRootElement3.invoke()
            val textElement14 = childElement(nativeElement11)
            // get_d is called in both branches, so d stays tracked whether or not the text is
            // written. For example, if flag0 was 1, _setData("d", "hi") ORs in 8 to make it 9, and
            // the next run writes "hi" into textElement14.
            renderElementEffect {
                // Without the forced flag and with bit 8 unset, d is only read for tracking
                if (!it && (get_flag0() and 8) == 0) {
                    get_d(_r)
                } else {
                    setElementText(textElement14, get_d(_r))
                }
            }
            return@createElementIf nativeElement11
        })
        return rootElement
    }

    override fun _renderNativeView(): Any? {
        val _page = get_page()
        val _r = get__nativeViewVueReactivity()
        val templateRootElement3 = nativeViewFactory(_page, {
            return@nativeViewFactory arrayOf(it.createNativeTextView(false))
        }, )
        val templateRootElement4 = nativeViewFactory(_page, {
            return@nativeViewFactory arrayOf(
                it.createNativeView(get_flatten() != 0 && get_flatten() == 1),
                it.createNativeView(false),
                it.createNativeCustomView()
            )
        },true)
        // The factory returns the root, the inner view and the custom view in that order; only the
        // root is returned.
        val nativeViews5 = templateRootElement4.invoke()
        val view7 = nativeViews5[0]
        val view30 = nativeViews5[1]
        val view113 = nativeViews5[2]
        // The native branch only creates the text view; nothing in this method applies d to it.
        createNativeViewIf(_page, { get_a(_r) }, {
            val nativeViews8 = templateRootElement3.invoke()
            val text9 = nativeViews8[0]
            return@createNativeViewIf text9
        })
        return view7
    }

}
