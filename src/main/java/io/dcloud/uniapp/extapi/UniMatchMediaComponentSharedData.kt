/*
 * Renders the match-media component as a plain view element tagged match-media, or as a single
 * native view, and opens a default slot after the node is built. In the element path, the
 * insertion state is set on the new element before createElementSlot runs. In the native path, the
 * first view is read from the factory result before createNativeViewSlot runs. In both paths,
 * flattening applies only when get_flatten is exactly 1.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniMatchMediaComponentSharedData : UniSharedDataComponent {

    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}

    private val _filename = "uni_modules/uni-match-media/components/match-media/match-media.uvue"

    override fun get_filename(): String{
        return _filename
    }

    override fun _renderKotlinElement(): Any {
        val _page = this.get_page()
        get__elementVueReactivity()

        val __value = elementFactory(_page, fun(page: UniPage): UniElement? {
            // createViewElement gives a generic view; the custom tag name set on the next line is
            // what labels it match-media.
            val __uniElement = page.createViewElement((this@UniMatchMediaComponentSharedData.get_flatten() != 0 && this@UniMatchMediaComponentSharedData.get_flatten() == 1))
            __uniElement.setCustomTagName("match-media")
            return __uniElement
        }, true)()

        // This runs before createElementSlot, so the insertion state already points at this
        // element when the default slot is created.
        setElementInsertionState(__value, null)
        createElementSlot(_page, "default", null)

        return __value
    }

    override fun _renderNativeView(): Any {
        val _page = this.get_page()
        get__nativeViewVueReactivity()

        val __value = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            val __nativeViewMatchMedia = page.createNativeView((this@UniMatchMediaComponentSharedData.get_flatten() != 0 && this@UniMatchMediaComponentSharedData.get_flatten() == 1))
            return arrayOf(__nativeViewMatchMedia)
        }, true)()

        val __fragmentView0 = __value!![0]

        // The slot is created after the view array is read, and the node returned is still the
        // view at index 0.
        createNativeViewSlot(_page, "default", null)

        return __fragmentView0
    }

}
