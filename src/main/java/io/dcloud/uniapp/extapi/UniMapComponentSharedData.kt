/*
 * Renders the map component in two forms: a custom native element named Map that holds one native
 * view element as its child, and a pair of native views. Both paths use the component's flatten
 * value to decide whether the outer node is flattened. The function each factory returns is
 * invoked right away to build the nodes.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory

class UniMapComponentSharedData : UniSharedDataComponent {

    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}

    private val _filename = "uni_modules/uni-map-tencent/components/map/map.uvue"

    override fun get_filename(): String{
        return _filename
    }

    override fun _renderKotlinElement(): Any {
        val _page = this.get_page()
        get__elementVueReactivity()

        val __value = elementFactory(_page, fun(page: UniPage): UniElement? {
            // Flattening is requested only when get_flatten returns 1.
            val __uniElement = page.createCustomNativeElement("Map", (this@UniMapComponentSharedData.get_flatten() != 0 && this@UniMapComponentSharedData.get_flatten() == 1))
            val __nativeViewElement = page.createNativeViewElement()
            // The child is attached inside the builder, so the element the factory hands back
            // already contains the native view element.
            __uniElement.appendChild(__nativeViewElement)
            return __uniElement
        }, true)()

        childElement(__value)

        return __value
    }

    override fun _renderNativeView(): Any {
        val _page = this.get_page()
        get__nativeViewVueReactivity()

        val __value = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            // Array order matters here: the flatten-aware native view sits at index 0 and the
            // custom view at index 1.
            val __nativeViewFlatten = page.createNativeView((this@UniMapComponentSharedData.get_flatten() != 0 && this@UniMapComponentSharedData.get_flatten() == 1))
            val __nativeCustomView = page.createNativeCustomView()
            return arrayOf(__nativeViewFlatten, __nativeCustomView)
        }, true)()

        val __fragmentView0 = __value!![0]
        val __fragmentView1 = __value!![1]

        // The view at index 0 is what this component returns as its native view.
        return __fragmentView0
    }

}
