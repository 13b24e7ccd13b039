/*
 * Holds the reactive data of one page and builds its view tree in two forms, a Kotlin element tree
 * and a flat array of native views. Each of the fields a, e and g is written through _setData,
 * which stores the value, calls _queueJobs with that key and sets that key's bit in _flag0. The
 * get_ accessors record a GET read with the given reactivity before returning the field. The
 * element render builds the tree once, finds the two text nodes by walking it, and a render effect
 * fills them from e and g. The native render uses only the root view and a.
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
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniVerifyWebPagePageSharedData(scope: Any, options: UniSharedDataComponentOptions) : UniSharedDataPage(scope, options) {
    override fun get_filename(): String =
        "uni_modules/uni-verify/pages/verifyWebPage/verifyWebPage.uvue"
    var a: UniSharedDataComponent? = null
    var e: String = ""
    var g: String = ""
    /**
     * Records a GET on "a" so that whatever reads it through this accessor depends on it.
     */
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    fun get_e(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "e")
        return e
    }
    fun get_g(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "g")
        return g
    }
    /**
     * Unknown keys fall through and change nothing; for e and g a null or non-String value makes
     * the cast throw.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                a = value as UniSharedDataComponent?
                _queueJobs("a")
                // Bits per key: a is 0x1, e is 0x10, g is 0x40; the render effect tests 0x10 and
                // 0x40.
                _flag0 = _flag0 or 0x1
            }
            "e" -> {
                e = value as String
                _queueJobs("e")
                _flag0 = _flag0 or 0x10
            }
            "g" -> {
                g = value as String
                _queueJobs("g")
                _flag0 = _flag0 or 0x40
            }
        }
    }
    override fun _renderKotlinElement(): Any? {
        val _ctx = this
        val page = _ctx._page
        val reactivity = _elementVueReactivity
        val elementSelf = elementFactory(page, { page: UniPage ->
            val elementComponent = page.createViewElement(_ctx._flatten != 0 && _ctx._flatten == 1)
            val elementLabel1 = page.createViewElement(false)
            val elementWebView2 = page.createViewElement(false)
            val elementView3 = page.createViewElement(false)
            val elementText5 = page.createTextElement(false)
            elementView3.appendChild(elementText5)
            elementWebView2.appendChild(elementView3)
            val elementView6 = page.createViewElement(false)
            val elementText7 = page.createTextElement(false)
            elementView6.appendChild(elementText7)
            elementWebView2.appendChild(elementView6)
            elementLabel1.appendChild(elementWebView2)
            elementComponent.appendChild(elementLabel1)
            return@elementFactory elementComponent
        }, true).invoke() as UniElement
        // The walk must mirror the appendChild order above: root, label, web view, then view3 with
        // text5 and view6 with text7.
        val elementLabel1 = childElement(elementSelf)
        val elementView3 = childElement(childElement(elementLabel1))
        val elementText5 = childElement(elementView3)
        // nextElement(elementView3) is elementView6, the web view's second child.
        val elementText7 = childElement(nextElement(elementView3))
        // Sets elementLabel1 as the insertion state right before the component for a is created.
        setElementInsertionState(elementLabel1, null)
        createElementComponentWithFallback(page, _ctx.get_a(reactivity))
        // The text nodes are the first children of the text elements and are what setElementText
        // writes to.
        val textNode5 = childElement(elementText5)
        val textNode7 = childElement(elementText7)
        // Always tracks e and g; writes the text only on the first run or after the value changed.
        renderElementEffect({ initial: Boolean ->
            if (initial || (_ctx._flag0 and 0x10) != 0) {
                setElementText(textNode5, _ctx.get_e(reactivity))
            } else {
                _ctx.get_e(reactivity)
            }
            if (initial || (_ctx._flag0 and 0x40) != 0) {
                setElementText(textNode7, _ctx.get_g(reactivity))
            } else {
                _ctx.get_g(reactivity)
            }
        })
        return elementSelf
    }
    override fun _renderNativeView(): Any? {
        val _ctx = this
        val page = _ctx._page
        val reactivity = _nativeViewVueReactivity
        val views = nativeViewFactory(page, { page: UniPage ->
            return@nativeViewFactory arrayOf<UniNativeBaseView>(page.createNativeView(_ctx._flatten != 0 && _ctx._flatten == 1), page.createNativeView(false), page.createNativeView(false), page.createNativeView(false), page.createNativeTextView(false), page.createNativeView(false), page.createNativeTextView(false))
        }, true).invoke() as Array<UniNativeBaseView>
        val elementComponent = views[0]
        val elementLabel1 = views[1]
        val elementWebView2 = views[2]
        val elementView3 = views[3]
        val elementView4 = views[4]
        val elementView6 = views[5]
        val elementText7 = views[6]
        // Reads a through the native-view reactivity, so the component depends on a here as well.
        createNativeViewComponentWithFallback(page, _ctx.get_a(reactivity))
        return elementComponent
    }
}
