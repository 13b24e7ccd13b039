package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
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

/**
 * Builds a root with one child, which itself has one child, and places the default slot in that
 * middle child. There are no state fields, so nothing is tracked.
 */
class UniStickySectionComponentSharedData : UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}
    override fun get_filename(): String = "uni_modules/uni-list-view/components/sticky-section/sticky-section.uvue"
    override fun _renderKotlinElement(): Any? {
        val page = this._page
        val reactivity = _elementVueReactivity
        val createIncludeRoot = elementFactory(page, ({ page: UniPage ->
            val flatten = this._flatten != 0 && this._flatten == 1
            val node = page.createViewElement(flatten)
            node.setCustomTagName("sticky-section")
            val child = page.createViewElement(false)
            child.appendChild(page.createViewElement(false))
            node.appendChild(child)
            node as UniElement

        }), true)
        val root = createIncludeRoot()
        val slotParent = childElement(root)
        childElement(slotParent)
        // The slot goes into the root's first child, not into the root. Its content therefore
        // shares a parent with the innermost view.
        setElementInsertionState(slotParent, null)
        createElementSlot(page, "default", null)
        return root
    }

    override fun _renderNativeView(): Any? {
        val page = this._page
        val reactivity = _nativeViewVueReactivity
        val createVueNativeIncludeRoot = ({ page: UniPage ->
            val sectionView = page.createNativeView(this._flatten != 0 && this._flatten == 1)
            val childView = page.createNativeView(false)
            val innerView = page.createNativeView(false)
            // Index 0 is the root returned below. The other two views follow it in creation order.
            arrayOf<UniNativeBaseView>(sectionView, childView, innerView)

        })
        val createNativeIncludeRoot = nativeViewFactory(page, createVueNativeIncludeRoot, true)
        val views = createNativeIncludeRoot()
        createNativeViewSlot(page, "default", null)
        return views[0]
    }
}
