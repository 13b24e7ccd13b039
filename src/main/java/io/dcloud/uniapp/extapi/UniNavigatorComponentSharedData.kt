/*
 * Renders the navigator component as either a text node or a view node, both tagged navigator,
 * choosing between them by the Boolean field a. Shared data reaches a through _setData, which
 * stores the value, queues jobs for key a and sets bit 0 of flag0. The render methods read a
 * through get_a, so the read is tracked by the reactivity object each method fetches. Each render
 * path builds both factories up front and passes them to createElementIf or createNativeViewIf.
 * The true branch uses the text factory, the false branch uses the view factory, and both branches
 * open a default slot.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniNavigatorComponentSharedData : UniSharedDataComponent {

    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}

    private val _filename = "uni_modules/uni-navigator/components/navigator/navigator.uvue"

    override fun get_filename(): String{
        return _filename
    }

    /**
     * Starts false, so until _setData delivers key a, the condition picks the view branch.
     */
    var a: Boolean = false

    // Reads "a" while registering it as a dependency of the running effect.
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    /**
     * This override handles only the key a and ignores any other key. The cast throws if the value
     * is null or not a Boolean, and it does so before the field changes.
     */
    override fun _setData(key: String, value: Any?) {
        if (key == "a") {
            a = value as Boolean
            _queueJobs("a")
            // Bitwise or keeps the other bits: a flag0 of 4 becomes 5, and a flag0 already at 1
            // stays 1.
            set_flag0(get_flag0() or 1)
        }
    }

    override fun _renderKotlinElement(): Any {
        val _page = this.get_page()
        val _vueReactivity = get__elementVueReactivity()

        // Both factories are created before the branch is chosen, but each branch calls its
        // factory only when it is taken. Flattening is true only when get_flatten returns 1.
        val textElementFactory = elementFactory(_page, fun(page: UniPage): UniElement? {
            val __uniElement = page.createTextElement((this@UniNavigatorComponentSharedData.get_flatten() != 0 && this@UniNavigatorComponentSharedData.get_flatten() == 1))
            __uniElement.setCustomTagName("navigator")
            return __uniElement
        }, true)
        val viewElementFactory = elementFactory(_page, fun(page: UniPage): UniElement? {
            val __uniElement = page.createViewElement((this@UniNavigatorComponentSharedData.get_flatten() != 0 && this@UniNavigatorComponentSharedData.get_flatten() == 1))
            __uniElement.setCustomTagName("navigator")
            return __uniElement
        }, true)

        // The condition lambda reads a through get_a with the element reactivity object, so the
        // read is recorded as a dependency. True builds the text element and false builds the view
        // element, and each branch sets the insertion state before opening its slot.
        return createElementIf(_page, { this@UniNavigatorComponentSharedData.get_a(_vueReactivity) }, fun(): UniElement? {
            val __value = textElementFactory()

            setElementInsertionState(__value, null)
            createElementSlot(_page, "default", null)

            return __value
        }, fun(): UniElement? {
            val __value = viewElementFactory()

            setElementInsertionState(__value, null)
            createElementSlot(_page, "default", null)

            return __value
        })
    }

    override fun _renderNativeView(): Any {
        val _page = this.get_page()
        val _vueReactivity = get__nativeViewVueReactivity()

        val textViewFactory = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            val __nativeTextViewNavigator = page.createNativeTextView((this@UniNavigatorComponentSharedData.get_flatten() != 0 && this@UniNavigatorComponentSharedData.get_flatten() == 1))
            return arrayOf(__nativeTextViewNavigator)
        }, true)
        val viewFactory = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            val __nativeViewNavigator = page.createNativeView((this@UniNavigatorComponentSharedData.get_flatten() != 0 && this@UniNavigatorComponentSharedData.get_flatten() == 1))
            return arrayOf(__nativeViewNavigator)
        }, true)

        // Mirrors the element path: the tracked read of a picks the native text view when true and
        // the plain native view when false. Each branch takes index 0 of its factory array, which
        // throws NullPointerException if the array is null.
        return createNativeViewIf(_page, { this@UniNavigatorComponentSharedData.get_a(_vueReactivity) }, fun(): UniNativeBaseView? {
            val __value = textViewFactory()

            val __fragmentView0 = __value!![0]

            createNativeViewSlot(_page, "default", null)

            return __fragmentView0
        }, fun(): UniNativeBaseView? {
            val __value = viewFactory()

            val __fragmentView0 = __value!![0]

            createNativeViewSlot(_page, "default", null)

            return __fragmentView0
        })
    }

}
