/*
 * Renders the sticky-section component, in element and native-view form, as a tagged container
 * holding one inner wrapper, and fills it from the caller's default slot. The element path builds
 * root containing n1, with n1 holding one view, and points insertion below the root, so slotted
 * content does not sit directly under it. The native path creates three plain views, places the
 * slot and returns the first view as the root.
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
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniStickySectionComponentSharedData : UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}
    override fun get_filename(): String = "uni_modules/uni-list-view/components/sticky-section/sticky-section.uvue"
    override fun _renderKotlinElement(): Any? {
        val page = this._page
        val reactivity = _elementVueReactivity
        val createIncludeRoot = elementFactory(page, ({ page: UniPage ->
            val flatten = this._flatten != 0 && this._flatten == 1
            val node = page.createViewElement(flatten) as UniViewElement
            node.setCustomTagName("sticky-section")
            val n1 = page.createViewElement(false) as UniViewElement
            n1.appendChild(page.createViewElement(false) as UniElement)
            node.appendChild(n1 as UniElement)
            node as UniElement

        }) as (UniPage) -> UniElement, true)
        val root = (createIncludeRoot()) as UniElement
        // cachedChild is taken from root by childElement and becomes the insertion target for the
        // default slot, so slot content does not go straight into root.
        val cachedChild = childElement(root)
        childElement(cachedChild)
        setElementInsertionState(cachedChild, null)
        createElementSlot(page, "default", null)
        return root
    }

    override fun _renderNativeView(): Any? {
        val page = this._page
        val reactivity = _nativeViewVueReactivity
        val createVueNativeIncludeRoot = ({ page: UniPage ->
            val n1 = page.createNativeView(this._flatten != 0 && this._flatten == 1) as UniNativeView
            val n2 = page.createNativeView(false) as UniNativeView
            val n3 = page.createNativeView(false) as UniNativeView
            arrayOf<UniNativeBaseView>(n1, n2, n3)

        }) as (UniPage) -> Array<UniNativeBaseView>
        val createNativeIncludeRoot = nativeViewFactory(page, createVueNativeIncludeRoot, true)
        val views = createNativeIncludeRoot() as Array<UniNativeBaseView>
        createNativeViewSlot(page, "default", null)
        return views[0]
    }
}
