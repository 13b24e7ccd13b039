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
    fun get_g(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "g")
        return this.g
    }
    /**
     * Only the key "g" is handled; other keys are ignored. A null or non-Boolean value throws at
     * the cast, before the job is queued or bit 64 is set.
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
        val __reactivity = get__elementVueReactivity()
        val rootFactory = elementFactory(__page, fun(__page: UniPage): UniElement {
            // Flattened only when get_flatten() is exactly 1; 0 or any other value builds an
            // ordinary view.
            val columnElement = __page.createViewElement(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            columnElement.setCustomTagName("picker-view-column")
            run{
                val scrollElement = __page.createScrollViewElement()
                run{
                    val contentElement = __page.createViewElement(false)
                    scrollElement.appendChild(contentElement)
                }
                columnElement.appendChild(scrollElement)
            }
            run{
                val viewElement = __page.createViewElement(false)
                columnElement.appendChild(viewElement)
            }
            run{
                val viewElement = __page.createViewElement(false)
                columnElement.appendChild(viewElement)
            }
            run{
                val viewElement = __page.createViewElement(false)
                columnElement.appendChild(viewElement)
            }
            return columnElement
        }, true)
        val rootElement = rootFactory.invoke()
        val scrollElement = childElement(rootElement)
        val contentElement = childElement(scrollElement)
        // The scroll view is the first child, so three nextElement steps land on the last of the
        // three trailing views.
        val lastTrailingElement = nextElement(nextElement(nextElement(scrollElement)))
        // Set before the slot is created, so the default slot targets the view nested inside the
        // scroll view.
        setElementInsertionState(contentElement, null)
        createElementSlot(__page, "default", null)
        return rootElement
    }
    override fun _renderNativeView(): Any {
        val _ctx = this
        val __page = get_page()
        val __reactivity = get__nativeViewVueReactivity()
        val rootFactory = nativeViewFactory(__page, fun(__page: UniPage): Array<UniNativeBaseView> {
            val columnView = __page.createNativeView(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            val scrollView = __page.createNativeScrollView(UniNativeScrollViewOptions(1, false))
            scrollView.direction(1)
            // This order fixes the indices read below: 0 is the root, 1 the scroll view, 2 to 5
            // the plain views.
            return arrayOf(columnView, scrollView, __page.createNativeView(false), __page.createNativeView(false),
                __page.createNativeView(false), __page.createNativeView(false))
        }, true)
        val views = rootFactory()
        val rootView = views[0]
        val scrollView = views[1]
        val contentView = views[2]
        val firstTrailingView = views[3]
        val secondTrailingView = views[4]
        val lastTrailingView = views[5]
        // On a non-initial run with bit 64 clear, g is read only so it stays tracked. Otherwise
        // its value is passed to scrollWithAnimation.
        renderNativeViewEffect({ initial: Boolean ->
            if (!initial && (_ctx.get_flag0() and 64) == 0) {
                _ctx.get_g(__reactivity)
            } else {
                (scrollView as UniNativeScrollView).scrollWithAnimation(_ctx.get_g(__reactivity))
            }
        })
        createNativeViewSlot(__page, "default", null)
        (scrollView as UniNativeScrollView).showScrollbar(false)
        return rootView;
    }
}
