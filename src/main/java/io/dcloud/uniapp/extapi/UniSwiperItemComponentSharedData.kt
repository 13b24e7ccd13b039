/*
 * Holds one boolean a for a swiper-item component and renders its template as an element tree or
 * as native views. _setData("a", ...) stores the value, queues jobs for "a" and sets bit 1 of
 * flag0; get_a records the read on the VueReactivity it receives. Both renderers create a root and
 * then branch on a. When a is true, the default slot sits inside an extra plain view; when it is
 * false, the slot is created directly.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniSwiperItemComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    var a: Boolean = false

    override fun get_filename(): String {
        return `_filename`
    }

    private val `_filename`: String = "uni_modules/uni-swiper/components/swiper-item/swiper-item.uvue"
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    /**
     * Only the key "a" is handled; any other key is ignored. The cast is unchecked, so a null or
     * non-Boolean value throws.
     */
    override fun _setData(key: String, value: Any?) {
        if (key == "a") {
            a = value as Boolean
            _queueJobs("a")
            set_flag0(get_flag0() or 1)
        }
    }

    override fun _renderKotlinElement(): Any? {
        val _page = get_page()
        val _r = get__elementVueReactivity()
        val templateRootElement3 = elementFactory(_page, {
            val viewElement0 = it.createViewElement(false)
            return@elementFactory viewElement0
        })
        val templateRootElement4 = elementFactory(_page, {
            // The flatten argument is true only when get_flatten() returns 1.
            val viewElement0 = it.createViewElement(get_flatten() != 0 && get_flatten() == 1)
            viewElement0.setCustomTagName("swiper-item")
            viewElement0.position(1)
            viewElement0
        },true)
        // The root comes from the second factory; the first factory is invoked only inside the
        // true branch.
        val vNode135 = templateRootElement4.invoke()
        setElementInsertionState(vNode135, null)
        // When a is true, a wrapper view is built and made the insertion target, so the default
        // slot lands inside it. When a is false, the bare slot is returned, so toggling a switches
        // between the wrapped and unwrapped forms.
        createElementIf(_page, { get_a(_r) }, {
            val element3 = templateRootElement3.invoke()
            setElementInsertionState(element3, null)
            val slot3 = createElementSlot(_page, "default", null)
            return@createElementIf element3
        }, {
            return@createElementIf createElementSlot(_page, "default", null)
        })
        return vNode135
    }

    override fun _renderNativeView(): Any? {
        val _page = get_page()
        val _r = get__nativeViewVueReactivity()
        val templateRootElement3 = nativeViewFactory(_page, {
            return@nativeViewFactory arrayOf(it.createNativeView(false))
        }, )
        val templateRootElement4 = nativeViewFactory(_page, {
            val element6 = it.createNativeView(get_flatten() != 0 && get_flatten() == 1)
            element6.position(1)
            return@nativeViewFactory arrayOf(element6)
        },true)
        // The factory returns one view, the root at index 0, which is the view this method
        // returns.
        val nativeViews5 = templateRootElement4.invoke()
        val view7 = nativeViews5[0]
        // Mirrors the element path: the true branch creates a wrapper view before the default
        // slot, while the false branch only creates the slot.
        createNativeViewIf(_page, { get_a(_r) }, {
            val nativeViews8 = templateRootElement3.invoke()
            val view9 = nativeViews8[0]
            createNativeViewSlot(_page, "default", null)
            return@createNativeViewIf view9
        }, {
            createNativeViewSlot(_page, "default", null)
        })
        return view7
    }

}
