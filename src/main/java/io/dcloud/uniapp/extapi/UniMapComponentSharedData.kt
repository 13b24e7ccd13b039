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

/**
 * The element tree is a custom "Map" element wrapping one native view element, while the native
 * side builds two views and returns the first.
 */
class UniMapComponentSharedData : UniSharedDataComponent {

    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}

    private val _filename = "uni_modules/uni-map-tencent/components/map/map.uvue"

    override fun get_filename(): String{
        return _filename
    }

    override fun _renderKotlinElement(): Any {
        val _page = this.get_page()
        get__elementVueReactivity()

        val rootElement = elementFactory(_page, fun(page: UniPage): UniElement? {
            // Flatten is passed as true only when get_flatten() equals 1.
            val mapElement = page.createCustomNativeElement("Map", (this@UniMapComponentSharedData.get_flatten() != 0 && this@UniMapComponentSharedData.get_flatten() == 1))
            val nativeViewElement = page.createNativeViewElement()
            mapElement.appendChild(nativeViewElement)
            return mapElement
        }, true)()

        // This runs after the factory has appended the native view element, so rootElement
        // already holds its child here.
        childElement(rootElement)

        return rootElement
    }

    override fun _renderNativeView(): Any {
        val _page = this.get_page()
        get__nativeViewVueReactivity()

        val views = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            // Only this first view takes the flatten flag; the custom view at index 1 is created
            // without it.
            val rootView = page.createNativeView((this@UniMapComponentSharedData.get_flatten() != 0 && this@UniMapComponentSharedData.get_flatten() == 1))
            val customView = page.createNativeCustomView()
            return arrayOf(rootView, customView)
        }, true)()

        val rootView = views[0]
        val customView = views[1]

        // Index 0 is the root that is returned.
        return rootView
    }

}
