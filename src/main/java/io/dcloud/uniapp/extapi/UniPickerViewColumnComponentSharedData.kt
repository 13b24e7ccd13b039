/*
 * Renders a picker-view-column in two forms, a UniElement tree and six native views, each built
 * once through a factory and driven by one Boolean field, g. A write to g goes through _setData,
 * which stores it, queues jobs under "g" and sets bit 64 of flag0. The native render effect reads
 * g through get_g and scrolls the column to it only on its first run or while that bit is set.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeScrollView
import io.dcloud.uniappxv.runtime.UniNativeScrollViewOptions
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniPickerViewColumnComponentSharedData : UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options)
    @Suppress("PrivatePropertyName")
    private val _filename: String = "uni_modules/uni-form/components/picker-view-column/picker-view-column.uvue"
    override fun get_filename(): String {
        return _filename
    }
    var g: Boolean = false
    /**
     * Records a GET of "g" on the given reactivity before returning, so the calling effect is
     * registered as depending on g.
     */
    fun get_g(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "g")
        return this.g
    }
    /**
     * Only the key "g" is handled and other keys are ignored; the cast means a null or non-Boolean
     * value throws before any job is queued or the flag is set.
     */
    override fun _setData(key: String, value: Any?) {
        if (key == "g") {
            this.g = value as Boolean
            _queueJobs("g")
            // bit 64 marks "g" as changed
            set_flag0(get_flag0() or 64)
        }
    }
    override fun _renderKotlinElement(): Any {
        val _ctx = this
        val __page = get_page()
        val __r = get__elementVueReactivity()
        val __e = elementFactory(__page, fun(__page: UniPage): UniElement {
            // The root is flattened only when get_flatten() returns exactly 1; for 0 or any other
            // value it is not.
            val __e = __page.createViewElement(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            __e.setCustomTagName("picker-view-column")
            // Child order matters: the scroll view comes first and holds one inner view, then
            // three plain views follow, and the childElement and nextElement lookups below walk
            // this order.
            run{
                val __e1 = __page.createScrollViewElement()
                run{
                    val __e2 = __page.createViewElement(false)
                    __e1.appendChild(__e2)
                }
                __e.appendChild(__e1)
            }
            run{
                val __e1 = __page.createViewElement(false)
                __e.appendChild(__e1)
            }
            run{
                val __e1 = __page.createViewElement(false)
                __e.appendChild(__e1)
            }
            run{
                val __e1 = __page.createViewElement(false)
                __e.appendChild(__e1)
            }
            return __e
        }, true)
        val __e1 = __e.invoke()
        val _e = childElement(__e1)
        val __e2 = childElement(_e)
        val __e3 = nextElement(nextElement(nextElement(_e)))
        // Default slot children are inserted into the inner view inside the scroll view, not
        // beside the three sibling views.
        setElementInsertionState(__e2, null)
        val __s = createElementSlot(__page, "default", null)
        return __e1
    }
    override fun _renderNativeView(): Any {
        val _ctx = this
        val __page = get_page()
        val __r = get__nativeViewVueReactivity()
        val __vnv = nativeViewFactory(__page, fun(__page: UniPage): Array<UniNativeBaseView> {
            val __vn = __page.createNativeView(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            val __vn1 = __page.createNativeScrollView(UniNativeScrollViewOptions(1, false))
            __vn1.direction(1)
            // Index 0 is the root, 1 the scroll view and 2 to 5 the plain views, matching the
            // indices read below.
            return arrayOf(__vn, __vn1, __page.createNativeView(false), __page.createNativeView(false),
                __page.createNativeView(false), __page.createNativeView(false))
        }, true)
        val __vns = __vnv()
        val __vn = __vns[0]
        val __vn1 = __vns[1]
        val __vn2 = __vns[2]
        val __vn3 = __vns[3]
        val __vn4 = __vns[4]
        val __vn5 = __vns[5]
        // On a rerun with bit 64 clear, g is still read so the dependency stays tracked, but no
        // scroll happens; on the first run, or after _setData has set the bit, the scroll view
        // animates to g.
        renderNativeViewEffect({ initial: Boolean ->
            if (!initial && (_ctx.get_flag0() and 64) == 0) {
                _ctx.get_g(__r)
            } else {
                val _v = _ctx.get_g(__r)
                (__vn1 as UniNativeScrollView).scrollWithAnimation(_v)
            }
        })
        val __s = createNativeViewSlot(__page, "default", null)
        (__vn1 as UniNativeScrollView).showScrollbar(false)
        return __vn;
    }
}
