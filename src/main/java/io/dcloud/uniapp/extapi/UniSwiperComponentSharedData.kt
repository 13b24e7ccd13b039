package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewFor
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.toVueForItemKey
import io.dcloud.uniappxv.vue.useSharedDataVFor

/**
 * Every getter records a read on the given VueReactivity before returning, so render effects that
 * call it rerun when _setData changes that field.
 */
class UniSwiperComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    /**
     * Stays unset until _setData("b") runs, and reading it earlier throws. The templates read it
     * only inside the branch guarded by a.
     */
    lateinit var b: UniSharedDataVFor<UniSwiperComponentSharedData_VFor0>

    var a: Boolean = false

    override fun get_filename(): String {
        return `_filename`
    }

    private val `_filename`: String = "uni_modules/uni-swiper/components/swiper/swiper.uvue"
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    fun get_b(r: VueReactivity): UniSharedDataVFor<UniSwiperComponentSharedData_VFor0> {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }

    /**
     * Each known key stores its value, queues jobs for that key and ORs its own bit into flag0 (a
     * sets 1, b sets 2). Bits are never cleared here. Unknown keys are ignored, and a null or
     * wrongly typed value throws at the cast.
     */
    override fun _setData(key: String, value: Any?) {
        if (key == "a") {
            a = value as Boolean
            _queueJobs("a")
            set_flag0(get_flag0() or 1)
        } else if (key == "b") {
            b = value as UniSharedDataVFor<UniSwiperComponentSharedData_VFor0>
            _queueJobs("b")
            set_flag0(get_flag0() or 2)
        }
    }

    override fun _renderKotlinElement(): Any? {
        val _page = get_page()
        val _reactivity = get__elementVueReactivity()
        val dotFactory = elementFactory(_page, {
            return@elementFactory it.createViewElement(false)
        })
        val rootFactory = elementFactory(_page, {
            // True only when get_flatten() returns 1.
            val swiperElement = it.createViewElement(get_flatten() != 0 && get_flatten() == 1)
            swiperElement.setCustomTagName("swiper")
            val slidesElement = it.createViewElement(false)
            swiperElement.appendChild(slidesElement)
            val indicatorElement = it.createViewElement(false)
            swiperElement.appendChild(indicatorElement)
            swiperElement
        },true)
        val rootElement = rootFactory.invoke()
        val slidesElement = childElement(rootElement)
        val indicatorElement = nextElement(slidesElement)
        // Each insertion state must be set before the create call it governs. The default slot
        // goes into the first child, and the indicator slot and the conditional list go into its
        // sibling.
        setElementInsertionState(slidesElement, null)
        createElementSlot(_page, "default", null)
        setElementInsertionState(indicatorElement, null)
        createElementSlot(_page, "indicator", null)
        setElementInsertionState(indicatorElement, null)
        createElementIf(_page, { get_a(_reactivity) }, {
            // Each item gets a fresh element from dotFactory and is keyed by its own get_a value.
            createElementFor(_page, {get_b(_reactivity)}, { item: Any, _: Any, _: Number ->
                val dot = useSharedDataVFor(item) as UniSwiperComponentSharedData_VFor0
                return@createElementFor dotFactory.invoke()
            }, { item: Any, _, _ -> toVueForItemKey((useSharedDataVFor(item) as UniSwiperComponentSharedData_VFor0).get_a(_reactivity)) })
        })
        return rootElement
    }

    override fun _renderNativeView(): Any? {
        val _page = get_page()
        val _reactivity = get__nativeViewVueReactivity()
        val dotFactory = nativeViewFactory(_page, {
            return@nativeViewFactory arrayOf(it.createNativeView(false))
        }, )
        val rootFactory = nativeViewFactory(_page, {
            return@nativeViewFactory arrayOf(
                it.createNativeView(get_flatten() != 0 && get_flatten() == 1),
                it.createNativeView(false),
                it.createNativeView(false)
            )
        }, true)
        // Views come back in template order: the root, then its two children. Only the root is
        // returned.
        val views = rootFactory.invoke()
        val rootView = views[0]
        val slidesView = views[1]
        val indicatorView = views[2]
        createNativeViewSlot(_page, "default", null)
        createNativeViewSlot(_page, "indicator", null)
        createNativeViewIf(_page, { get_a(_reactivity) }, {
            createNativeViewFor(_page, {get_b(_reactivity)}, { item: Any, _: Any, _: Number ->
                val dot = useSharedDataVFor(item) as UniSwiperComponentSharedData_VFor0
                return@createNativeViewFor dotFactory.invoke()[0]
            }, { item: Any, _, _ -> toVueForItemKey((useSharedDataVFor(item) as UniSwiperComponentSharedData_VFor0).get_a(_reactivity)) })
        })
        return rootView
    }

}
