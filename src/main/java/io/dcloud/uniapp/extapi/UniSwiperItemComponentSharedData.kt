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
     * Only "a" is handled, and it ORs bit 1 into flag0. Other keys are ignored, and a null or
     * non-Boolean value throws at the cast.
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
        val _reactivity = get__elementVueReactivity()
        val wrapperFactory = elementFactory(_page, {
            return@elementFactory it.createViewElement(false)
        })
        val rootFactory = elementFactory(_page, {
            val swiperItemElement = it.createViewElement(get_flatten() != 0 && get_flatten() == 1)
            swiperItemElement.setCustomTagName("swiper-item")
            swiperItemElement.position(1)
            swiperItemElement
        },true)
        val rootElement = rootFactory.invoke()
        // Content created next is inserted into the root.
        setElementInsertionState(rootElement, null)
        // Both branches render the default slot. When a is true the slot is wrapped in an extra
        // view element; otherwise it sits directly in the root.
        createElementIf(_page, { get_a(_reactivity) }, {
            val wrapperElement = wrapperFactory.invoke()
            // Insertion moves into the new wrapper so the slot lands inside it rather than in the
            // root.
            setElementInsertionState(wrapperElement, null)
            createElementSlot(_page, "default", null)
            return@createElementIf wrapperElement
        }, {
            return@createElementIf createElementSlot(_page, "default", null)
        })
        return rootElement
    }

    override fun _renderNativeView(): Any? {
        val _page = get_page()
        val _reactivity = get__nativeViewVueReactivity()
        val wrapperFactory = nativeViewFactory(_page, {
            return@nativeViewFactory arrayOf(it.createNativeView(false))
        }, )
        val rootFactory = nativeViewFactory(_page, {
            val swiperItemView = it.createNativeView(get_flatten() != 0 && get_flatten() == 1)
            swiperItemView.position(1)
            return@nativeViewFactory arrayOf(swiperItemView)
        },true)
        val views = rootFactory.invoke()
        val rootView = views[0]
        // This mirrors the element path: a fresh view from wrapperFactory when a is true,
        // otherwise only the slot.
        createNativeViewIf(_page, { get_a(_reactivity) }, {
            val wrapperView = wrapperFactory.invoke()[0]
            createNativeViewSlot(_page, "default", null)
            return@createNativeViewIf wrapperView
        }, {
            createNativeViewSlot(_page, "default", null)
        })
        return rootView
    }

}
