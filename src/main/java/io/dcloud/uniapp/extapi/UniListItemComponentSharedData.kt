/*
 * Renders the list-item component, which only hosts its default slot. The element path creates a
 * view element tagged "list-item", sets it as the insertion point, and creates the slot. The
 * native path creates one native view, calls position(1) on it before wrapping it in an array, and
 * then creates the same slot.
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

class UniListItemComponentSharedData: UniSharedDataComponent {
    private val _filename = "uni_modules/uni-list-view/components/list-item/list-item.uvue"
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
            val listItemElement = page.createViewElement(__data.get_flatten() != 0 && __data.get_flatten() == 1)
            listItemElement.setCustomTagName("list-item")
            listItemElement
        }, true).invoke() as UniElement
        // The insertion state must be set before createElementSlot runs, with the list-item
        // element as the target and no anchor.
        setElementInsertionState(element, null)
        createElementSlot(__page, "default", null)
        return element
    }
    override fun _renderNativeView(): Any {
        val __page = this.get_page()
        val __reactivity = __nativeViewVueReactivity
        val __data = this
        val __root = nativeViewFactory(__page, { page: UniPage ->
            val view = page.createNativeView(__data.get_flatten() != 0 && __data.get_flatten() == 1)
            // Only the native path calls position(1); the element path calls setCustomTagName
            // instead.
            view.position(1)
            arrayOf<UniNativeBaseView>(view)
        }, true).invoke() as Array<UniNativeBaseView>
        // Since the lambda returns a one-element array, index 0 is the list-item root.
        val listItemView = __root[0]
        // The slot name and its null argument are the same as in _renderKotlinElement.
        createNativeViewSlot(__page, "default", null)
        return listItemView
    }
}
