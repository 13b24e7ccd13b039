/*
 * Describes a swiper component's template data and renders it in two forms, as an element tree or
 * as native views. It has two reactive fields, a boolean a and a list b. _setData sets each one by
 * key, queues jobs for that key and marks a bit in flag0. The render code reads them through get_a
 * and get_b, so each read is tracked by the VueReactivity passed in. Both renderers build a root
 * with two children and create a default slot and an indicator slot. While a is true, they also
 * create one plain view per item of b, keyed by that item's own a.
 */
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

class UniSwiperComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    /**
     * Declared lateinit, so reading it through get_b before _setData("b", ...) has assigned it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var b: UniSharedDataVFor<UniSwiperComponentSharedData_VFor0>

    var a: Boolean = false

    override fun get_filename(): String {
        return `_filename`
    }

    private val `_filename`: String = "uni_modules/uni-swiper/components/swiper/swiper.uvue"
    /**
     * Records a GET dependency on key "a" before returning the value, so an effect or condition
     * that reads through here is linked to later changes of a.
     */
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    fun get_b(r: VueReactivity): UniSharedDataVFor<UniSwiperComponentSharedData_VFor0> {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }

    /**
     * Only the keys "a" and "b" are handled; any other key is ignored. The casts are unchecked, so
     * a null value or one of the wrong type throws. Setting a ORs bit 1 into flag0 and setting b
     * ORs bit 2, so after both have been set flag0 has at least the value 3.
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
        val _r = get__elementVueReactivity()
        // Factory for the single plain view that each v-for item renders; it is invoked once per
        // item inside the loop below.
        val templateRootElement3 = elementFactory(_page, {
            val viewElement0 = it.createViewElement(false)
            return@elementFactory viewElement0
        })
        val templateRootElement4 = elementFactory(_page, {
            // The flatten argument is true only when get_flatten() returns 1; a return of 0 or any
            // other number gives false.
            val viewElement0 = it.createViewElement(get_flatten() != 0 && get_flatten() == 1)
            viewElement0.setCustomTagName("swiper")
            val viewElement3 = it.createViewElement(false)
            viewElement0.appendChild(viewElement3)
            val viewElement2 = it.createViewElement(false)
            viewElement0.appendChild(viewElement2)
            viewElement0
        },true)
        val rootElement = templateRootElement4.invoke()
        // childElement yields the first appended child (viewElement3), and nextElement yields its
        // sibling (viewElement2), matching the order in which they were appended.
        val element3 = childElement(rootElement)
        val vNode134 = nextElement(element3)
        // The insertion state is set before each create call, so the default slot goes into the
        // first child, while the indicator slot and the conditional list go into the second child.
        setElementInsertionState(element3, null)
        val slot3 = createElementSlot(_page, "default", null)
        setElementInsertionState(vNode134, null)
        val slot4 = createElementSlot(_page, "indicator", null)
        setElementInsertionState(vNode134, null)
        createElementIf(_page, { get_a(_r) }, {
            // The list source is read through get_b, so it is tracked. Each item's key comes from
            // its own get_a, converted by toVueForItemKey.
            createElementFor(_page, {get_b(_r)}, { item: Any, _: Any, _: Number ->
                val __vForItem = useSharedDataVFor(item) as UniSwiperComponentSharedData_VFor0
                return@createElementFor templateRootElement3.invoke()
            }, { item: Any, _, _ -> toVueForItemKey((useSharedDataVFor(item) as UniSwiperComponentSharedData_VFor0).get_a(_r)) })
        })
        return rootElement
    }

    override fun _renderNativeView(): Any? {
        val _page = get_page()
        val _r = get__nativeViewVueReactivity()
        val templateRootElement3 = nativeViewFactory(_page, {
            return@nativeViewFactory arrayOf(it.createNativeView(false))
        }, )
        val templateRootElement4 = nativeViewFactory(_page, {
            return@nativeViewFactory arrayOf(
                it.createNativeView(get_flatten() != 0 && get_flatten() == 1),
                it.createNativeView(false),
                it.createNativeView(false)
            )
        }, true)
        // The factory returns the root and its two children in that order; only the root at index
        // 0 is returned.
        val nativeViews5 = templateRootElement4.invoke()
        val view7 = nativeViews5[0]
        val view30 = nativeViews5[1]
        val view113 = nativeViews5[2]
        createNativeViewSlot(_page, "default", null)
        createNativeViewSlot(_page, "indicator", null)
        // Same condition and list as the element path, but here each item yields the first view of
        // a fresh array from the single-view factory.
        createNativeViewIf(_page, { get_a(_r) }, {
            createNativeViewFor(_page, {get_b(_r)}, { item: Any, _: Any, _: Number ->
                val __vForItem = useSharedDataVFor(item) as UniSwiperComponentSharedData_VFor0
                return@createNativeViewFor templateRootElement3.invoke()[0]
            }, { item: Any, _, _ -> toVueForItemKey((useSharedDataVFor(item) as UniSwiperComponentSharedData_VFor0).get_a(_r)) })
        })
        return view7
    }

}
