/*
 * Renders the sticky-header component in both element and native-view form, as a single container
 * whose content comes from the caller's default slot. The element path tags one view as
 * sticky-header and inserts the slot into it. The native path creates one view with position and
 * z-index set, then places the slot and returns that view.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniViewElement
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniStickyHeaderComponentSharedData : UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}
    override fun get_filename(): String = "uni_modules/uni-list-view/components/sticky-header/sticky-header.uvue"
    override fun _renderKotlinElement(): Any? {
        val page = this._page
        val reactivity = _elementVueReactivity
        val createIncludeRoot = elementFactory(page, ({ page: UniPage ->
            val flatten = this._flatten != 0 && this._flatten == 1
            val node = page.createViewElement(flatten) as UniViewElement
            node.setCustomTagName("sticky-header")
            node as UniElement

        }) as (UniPage) -> UniElement, true)
        val root = (createIncludeRoot()) as UniElement
        // The default slot is inserted directly into the root, because there is no wrapper view
        // between them.
        setElementInsertionState(root, null)
        createElementSlot(page, "default", null)
        return root
    }

    override fun _renderNativeView(): Any? {
        val page = this._page
        val reactivity = _nativeViewVueReactivity
        val createVueNativeIncludeRoot = ({ page: UniPage ->
            val n1 = page.createNativeView(this._flatten != 0 && this._flatten == 1) as UniNativeView
            n1.position(1)
            n1.zIndex(1)
            arrayOf<UniNativeBaseView>(n1)

        }) as (UniPage) -> Array<UniNativeBaseView>
        val createNativeIncludeRoot = nativeViewFactory(page, createVueNativeIncludeRoot, true)
        val views = createNativeIncludeRoot() as Array<UniNativeBaseView>
        createNativeViewSlot(page, "default", null)
        return views[0]
    }
}
