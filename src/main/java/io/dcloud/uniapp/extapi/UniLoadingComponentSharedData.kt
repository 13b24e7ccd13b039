/*
 * Builds the loading component for a shared-data page in two forms: a custom native element named
 * loading, and a native view tree holding one custom view. Each render method takes the page from
 * get_page and hands a builder lambda to a factory. The function the factory returns is called at
 * once to produce the result.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory

class UniLoadingComponentSharedData : UniSharedDataComponent {

    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}

    private val _filename = "uni_modules/uni-loading/components/loading/loading.uvue"

    override fun get_filename(): String{
        return _filename
    }

    override fun _renderKotlinElement(): Any {
        val _page = this.get_page()
        get__elementVueReactivity()

        return elementFactory(_page, fun(page: UniPage): UniElement? {
            // The second argument is true only when get_flatten returns exactly 1, so a value of 0
            // or 2 gives false.
            return page.createCustomNativeElement("loading",(this@UniLoadingComponentSharedData.get_flatten() != 0 && this@UniLoadingComponentSharedData.get_flatten() == 1))
        }, true)()
    }

    override fun _renderNativeView(): Any {
        val _page = this.get_page()
        get__nativeViewVueReactivity()

        return nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            return arrayOf(page.createNativeCustomView())
        }, true)()!![0]!!
    }

}
