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

/**
 * Renders match-media as a plain view tagged "match-media" whose only content is the default slot.
 */
class UniMatchMediaComponentSharedData : UniSharedDataComponent {

    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}

    private val _filename = "uni_modules/uni-match-media/components/match-media/match-media.uvue"

    override fun get_filename(): String{
        return _filename
    }

    override fun _renderKotlinElement(): Any {
        val _page = this.get_page()
        get__elementVueReactivity()

        val rootElement = elementFactory(_page, fun(page: UniPage): UniElement? {
            // The flag is true only for get_flatten() == 1; any other value builds an unflattened
            // view.
            val matchMediaElement = page.createViewElement((this@UniMatchMediaComponentSharedData.get_flatten() != 0 && this@UniMatchMediaComponentSharedData.get_flatten() == 1))
            matchMediaElement.setCustomTagName("match-media")
            return matchMediaElement
        }, true)()

        // The insertion state is set on this element before the default slot is created. The
        // native path below keeps the same order: container first, slot second.
        setElementInsertionState(rootElement, null)
        createElementSlot(_page, "default", null)

        return rootElement
    }

    override fun _renderNativeView(): Any {
        val _page = this.get_page()
        get__nativeViewVueReactivity()

        val views = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            val matchMediaView = page.createNativeView((this@UniMatchMediaComponentSharedData.get_flatten() != 0 && this@UniMatchMediaComponentSharedData.get_flatten() == 1))
            return arrayOf(matchMediaView)
        }, true)()

        // The slot below is created only after the container view exists.
        val rootView = views[0]

        createNativeViewSlot(_page, "default", null)

        return rootView
    }

}
