/*
 * Renders a canvas component as a single custom native element named canvas, with no children and
 * no data keys. The native-view path builds one custom view and returns it directly, and unlike
 * the element path it does not consult get_flatten().
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory

class UniCanvasComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {

    private val _filename: String = "uni_modules/uni-canvas-dom2/components/canvas/canvas.uvue"
    override fun get_filename(): String {
        return _filename
    }

    override fun _renderKotlinElement(): Any? {
        val page = this.get_page()
        val _vueReactivity = get__elementVueReactivity()
        val _self = this

        val _refCache = elementFactory(page, { _page: UniPage ->
            return@elementFactory _page.createCustomNativeElement("canvas", if (_self.get_flatten() != 0) {
                _self.get_flatten() == 1
            } else {
                false
            })

        }, true)

        val fragment = _refCache.invoke()
        return fragment

    }

    override fun _renderNativeView(): Any? {

        val page = this.get_page()
        val _vueReactivity = get__nativeViewVueReactivity()

        val _refCache = nativeViewFactory(page, { _page: UniPage ->
            return@nativeViewFactory arrayOf(_page.createNativeCustomView())

        }, true)

        val views = _refCache.invoke()
        val curView:UniNativeBaseView = views[0]
        return curView
    }

}
