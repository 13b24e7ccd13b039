/*
 * Renders the form component as a container for its default slot. The element path creates a view
 * element tagged "form", sets it as the insertion state, and opens the slot. The native path
 * creates one native view and opens the same slot. The class has no data fields and does not
 * override _setData.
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

class UniFormComponentSharedData: UniSharedDataComponent {
    private val _filename = "uni_modules/uni-form/components/form/form.uvue"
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
            val formElement = page.createViewElement(__data.get_flatten() != 0 && __data.get_flatten() == 1)
            formElement.setCustomTagName("form")
            formElement
        }, true).invoke() as UniElement
        // The insertion state is set before createElementSlot so the slot is created with the new
        // form element as its target.
        setElementInsertionState(element, null)
        createElementSlot(__page, "default", null)
        return element
    }
    override fun _renderNativeView(): Any {
        val __page = this.get_page()
        val __reactivity = __nativeViewVueReactivity
        val __data = this
        // The array holds exactly one view, which is read back as __root[0] below.
        val __root = nativeViewFactory(__page, { page: UniPage -> arrayOf<UniNativeBaseView>(page.createNativeView(__data.get_flatten() != 0 && __data.get_flatten() == 1)) }, true).invoke() as Array<UniNativeBaseView>
        val formView = __root[0]
        // Unlike the element path, the native path sets no insertion state before opening the
        // slot.
        createNativeViewSlot(__page, "default", null)
        return formView
    }
}
