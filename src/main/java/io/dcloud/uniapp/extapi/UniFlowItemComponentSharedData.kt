/*
 * Renders the flow-item component with no reactive fields of its own. The element path creates a
 * view element tagged "flow-item" and opens a "default" slot inside it. The native path creates
 * one native view, applies position(1) to it, and opens the same slot.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniFlowItemComponentSharedData: UniSharedDataComponent {
    private val _filename = "uni_modules/uni-waterflow/components/flow-item/flow-item.uvue"
    override fun get_filename(): String {
        return _filename
    }
 constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {
    }
    override fun _renderKotlinElement(): Any {
        val __page = this.get_page()
        val __r = __elementVueReactivity
        val __data = this
        val element = elementFactory(__page, { page: UniPage ->
            val flowItemElement = page.createViewElement(__data.get_flatten() != 0 && __data.get_flatten() == 1)
            flowItemElement.setCustomTagName("flow-item")
            flowItemElement
        }, true).invoke() as UniElement
        // The insertion state is set to the new root with a null anchor before the slot is
        // created.
        setElementInsertionState(element, null)
        // The default slot takes null as its last argument, so no fallback content is given here.
        createElementSlot(__page, "default", null)
        return element
    }
    override fun _renderNativeView(): Any {
        val __page = this.get_page()
        val __reactivity = __nativeViewVueReactivity
        val __data = this
        val __root = nativeViewFactory(__page, { page: UniPage ->
            val view = page.createNativeView(__data.get_flatten() != 0 && __data.get_flatten() == 1)
            // position(1) is applied only on the native path; the element path sets a custom tag
            // name instead.
            view.position(1)
            arrayOf<UniNativeBaseView>(view)
        }, true).invoke() as Array<UniNativeBaseView>
        // The factory lambda returns a one-item array, so index 0 is the root view.
        val flowItemView = __root[0]
        createNativeViewSlot(__page, "default", null)
        return flowItemView
    }
}
