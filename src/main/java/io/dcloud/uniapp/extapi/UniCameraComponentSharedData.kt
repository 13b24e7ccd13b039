/*
 * Renders a camera component as a custom native element named camera that wraps one native view
 * element carrying a fixed id. In native-view mode it builds a container view plus a custom view
 * and returns only the container. Neither render method reads reactive data, so the output depends
 * only on get_flatten() at build time.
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

class UniCameraComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {

    private val _filename: String = "uni_modules/uni-camera/components/camera/camera.uvue"
    override fun get_filename(): String {
        return _filename
    }

    override fun _renderKotlinElement(): Any? {
        val page = this.get_page()
        val _vueReactivity = get__elementVueReactivity()
        val _self = this

        val _refCache = elementFactory(page, { _page: UniPage ->
            val element = _page.createCustomNativeElement("camera", if (_self.get_flatten() != 0) {
                _self.get_flatten() == 1
            } else {
                false
            })
            val customView = _page.createNativeViewElement()
            // The id is set before the view is appended, so the view already carries it when it
            // joins the element.
            customView.setId("uni-camera-bW5hdGl2ZS1jYW1lcmE=")
            element.appendChild(customView as UniElement)
            return@elementFactory element as UniElement

        }, true)

        val fragment = _refCache.invoke()
        // childElement is called on the fragment before it is returned; only the fragment itself
        // is returned.
        childElement(fragment)
        return fragment

    }

    override fun _renderNativeView(): Any? {

        val page = this.get_page()
        val _vueReactivity = get__nativeViewVueReactivity()
        val _self = this

        val _refCache = nativeViewFactory(page, { _page: UniPage ->
            return@nativeViewFactory arrayOf(_page.createNativeView(if (_self.get_flatten() != 0) {
                _self.get_flatten() == 1
            } else {
                false
            }), _page.createNativeCustomView())

        }, true)

        val views = _refCache.invoke()
        val curView:UniNativeBaseView = views[0]
        val childView:UniNativeBaseView = views[1]
        return curView
    }

}
