/*
 * Renders a picker-view as one container, either a UniElement tagged picker-view or a single
 * native view. It keeps no reactive fields, so each render path builds its node once through a
 * factory and then attaches the default slot.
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

class UniPickerViewComponentSharedData : UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options)
    @Suppress("PrivatePropertyName")
    private val _filename: String = "uni_modules/uni-form/components/picker-view/picker-view.uvue"
    override fun get_filename(): String {
        return _filename
    }
    override fun _renderKotlinElement(): Any {
        val _ctx = this
        val __page = get_page()
        val __r = get__elementVueReactivity()
        val __e = elementFactory(__page, fun(__page: UniPage): UniElement {
            // Flattening applies only when get_flatten() is exactly 1; any other value, including
            // 0, leaves the root unflattened.
            val __e = __page.createViewElement(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            __e.setCustomTagName("picker-view")
            return __e
        }, true)
        val __e1 = __e.invoke()
        // The root itself is the insertion point, so default slot children are appended directly
        // to it with no wrapper between them.
        setElementInsertionState(__e1, null)
        val __s = createElementSlot(__page, "default", null)
        return __e1
    }
    override fun _renderNativeView(): Any {
        val _ctx = this
        val __page = get_page()
        val __r = get__nativeViewVueReactivity()
        val __vnv = nativeViewFactory(__page, fun(__page: UniPage): Array<UniNativeBaseView> {
            val __vn = __page.createNativeView(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            return arrayOf(__vn)
        }, true)
        // The factory returns a one-element array, so destructuring takes its only entry as the
        // root that this method returns.
        val (__vn) = __vnv()
        val __s = createNativeViewSlot(__page, "default", null)
        return __vn;
    }
}
