/*
 * Renders a switch component's fixed template and has no data fields of its own. The element path
 * builds a root tagged "switch" that holds one plain child view. The native path creates a root
 * view plus one more view. Both paths return only the root, and nothing in either tree depends on
 * reactive data.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory

class UniSwitchComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    override fun get_filename(): String {
        return `_filename`
    }

    private val `_filename`: String = "uni_modules/uni-form/components/switch/switch.uvue"
    override fun _renderKotlinElement(): Any? {
        val _page = get_page()
        val _r = get__elementVueReactivity()
        val templateRootElement3 = elementFactory(_page, {
            // The flatten argument is true only when get_flatten() returns 1.
            val viewElement0 = it.createViewElement(get_flatten() != 0 && get_flatten() == 1)
            viewElement0.setCustomTagName("switch")
            val viewElement3 = it.createViewElement(false)
            viewElement0.appendChild(viewElement3)
            viewElement0
        },true)
        val rootElement = templateRootElement3.invoke()
        // The result of childElement is not used; the root is returned unchanged.
        childElement(rootElement)
        return rootElement
    }

    override fun _renderNativeView(): Any? {
        val _page = get_page()
        val _r = get__nativeViewVueReactivity()
        val templateRootElement3 = nativeViewFactory(_page, {
            return@nativeViewFactory arrayOf(
                it.createNativeView(get_flatten() != 0 && get_flatten() == 1),
                it.createNativeView(false)
            )
        },true)
        // The second view at index 1 is created but not returned; only the root is.
        val nativeViews5 = templateRootElement3.invoke()
        val view7 = nativeViews5[0]
        return view7
    }

}
