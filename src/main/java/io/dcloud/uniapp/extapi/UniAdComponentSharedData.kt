package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.*

class UniAdComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : UniSharedDataComponent(scope, options) {
    private val _filename = "uni_modules/uni-ad-dom2/components/ad/ad.uvue";
    override fun get_filename(): String?{ return _filename }
    override fun _renderKotlinElement(): Any? {
        val page = this.get_page()
        val _reactivity = _elementVueReactivity
        // The element tree is a single native-view element with no data bindings.
        val rootFactory = elementFactory(page, { page: UniPage ->
            page.createNativeViewElement()
        }, true)
        return rootFactory()
    }
    override fun _renderNativeView(): Any? {
        val page = this.get_page()
        val _reactivity = _nativeViewVueReactivity
        // One custom view is built and returned as the root. The factory passes true like the
        // page's root factories do, and the array holds exactly one view at index 0.
        val rootFactory = nativeViewFactory(page, { page: UniPage ->
            arrayOf(
                page.createNativeCustomView()
            )
        }, true)
        val views = rootFactory()
        return views[0]
    }
}
