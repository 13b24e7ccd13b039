/*
 * Renders a radio-group container that keeps no fields of its own. Each render path creates one
 * root, flattened only when get_flatten() is 1, and a default slot for its children. The element
 * path tags the root radio-group and sets it as the insertion state before creating the slot. The
 * native path creates the root view and then the slot.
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

internal class UniRadioGroupComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options)
    private val _filename: String = "uni_modules/uni-form/components/radio-group/radio-group.uvue"
    override fun get_filename(): String {
        return this._filename
    }
    override fun _renderKotlinElement(): Any? {
        val _ctx = this
        val _page = this.get_page()
        get__elementVueReactivity()
        val _t0 = elementFactory(_page, fun(page: UniPage): UniElement {
            // True only when get_flatten() is 1, the same rule as progress and radio.
            val _element6 = page.createViewElement(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            _element6.setCustomTagName("radio-group")
            return _element6
        }, true)()
        // This is set before createElementSlot, so the default slot is created with the group as
        // its insertion target; no condition or effect follows.
        setElementInsertionState(_t0, null)
        val _t1 = createElementSlot(_page, "default", null)
        return _t0
    }
    override fun _renderNativeView(): Any? {
        val _ctx = this
        val _page = this.get_page()
        get__nativeViewVueReactivity()
        val _t0 = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            return arrayOf<UniNativeBaseView>(
                page.createNativeView(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            )
        }, true)()
        val _t1 = _t0[0]
        // The root view at index 0 is returned; the slot is created after it without any
        // insertion-state step.
        val _t2 = createNativeViewSlot(_page, "default", null)
        return _t1
    }
}
