/*
 * Renders an ad component as a single node with no data bindings. The element path creates one
 * native-view element through elementFactory and returns it. The native path creates one custom
 * native view through nativeViewFactory and returns the single entry of the resulting array.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.*

class UniAdComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : UniSharedDataComponent(scope, options) {
    private val _filename = "uni_modules/uni-ad-dom2/components/ad/ad.uvue";
    override fun get_filename(): String?{ return _filename }
    override fun _renderKotlinElement(): Any? {
        val page = this.`get_page`()
        val _reactivity = _elementVueReactivity
        val elementFactory0 = elementFactory(page, { page: UniPage ->
            page.createNativeViewElement() as UniElement
        }, true)
        return elementFactory0() as UniElement
    }
    override fun _renderNativeView(): Any? {
        val page = this.`get_page`()
        val _reactivity = _nativeViewVueReactivity
        val nativeViewFactory0 = nativeViewFactory(page, { page: UniPage ->
            arrayOf(
                page.createNativeCustomView()
            )
        }, true)
        // Index 0 exists because the factory lambda supplies exactly one view; the cast presumes
        // the factory returns its views as an Array<UniNativeBaseView>.
        var nativeViewArray0 = nativeViewFactory0() as Array<UniNativeBaseView>
        val nativeViewArray0_0 = nativeViewArray0[0]
        return nativeViewArray0_0
    }
}
