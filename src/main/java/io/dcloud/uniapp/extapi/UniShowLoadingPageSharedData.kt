/*
 * Holds three reactive fields for the showLoading page and builds its view tree twice, once as
 * elements and once as native views. Each getter records a tracked GET on the reactivity object it
 * is given before returning the field, so render code that reads through a getter is subscribed to
 * that field. _setData writes a field, queues jobs under its key and ORs that field's bit into
 * _flag0 (a is 1, b is 2, c is 4). The text effect in _renderKotlinElement reads bit 4 to decide
 * whether to rewrite its text. Both render methods mount a as a component and show a text node
 * only while b is true.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniShowLoadingPageSharedData : UniSharedDataPage {
    constructor(scope: Any, options: UniSharedDataComponentOptions) : super(scope, options) {}
    override fun get_filename(): String = "uni_modules/uni-showLoading/pages/showLoading/showLoading.uvue"
    var a: UniSharedDataComponent? = null
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }

    var b: Boolean = false
    fun get_b(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "b")
        return this.b
    }

    var c: String = ""
    fun get_c(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "c")
        return this.c
    }

    /**
     * Keys other than a, b and c fall through the when and change nothing. A wrongly typed value
     * makes the cast throw, and b and c also throw on null because their casts are to non-null
     * types, while a accepts null.
     */
    override fun _setData(key: String, value: Any?): Unit {
        when (key) {
            "a" -> {
                this.a = value as UniSharedDataComponent?
                _queueJobs("a")
                this._flag0 = this._flag0 or 1
            }
            "b" -> {
                this.b = value as Boolean
                _queueJobs("b")
                // Bits are ORed in, so writing b and then c before a render leaves _flag0 with 2 |
                // 4 = 6 set.
                this._flag0 = this._flag0 or 2
            }
            "c" -> {
                this.c = value as String
                _queueJobs("c")
                this._flag0 = this._flag0 or 4
            }
        }
    }

    override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int): Unit {
        // Only the pair fid 0, eid 0 gets a layout, limited to one line; any other pair returns
        // without creating anything.
        if (fid == 0 && eid == 0) {
            this._page.createTextLayout(nodeId).setMaxLines(1)
            return
        }
    }

    override fun _renderKotlinElement(): Any? {
        val page = this._page
        val reactivity = _elementVueReactivity
        val createText = elementFactory(page, { page: UniPage -> page.createTextElement(false) as UniElement })
        val createVueIncludeElementRoot = ({ page: UniPage ->
            val flatten = this._flatten != 0 && this._flatten == 1
            val node = page.createViewElement(flatten)
            node.appendChild(page.createViewElement(false))
            node as UniElement

        })
        val root = elementFactory(page, createVueIncludeElementRoot, true)()
        val contentElement = childElement(root)
        // The component from a and the conditional text both go into contentElement, the root's
        // child, rather than the root. The state is set again before the second insertion so that
        // the text block targets contentElement too.
        setElementInsertionState(contentElement, null)
        createElementComponentWithFallback(page, this.get_a(reactivity))
        setElementInsertionState(contentElement, null)
        createElementIf(page, { -> this.get_b(reactivity) }, { ->
            val textRoot = createText()
            val textNode = childElement(textRoot)
            // On the first run the text is set from c. Later runs rewrite it only when bit 4 of
            // _flag0 is set; otherwise they still read c through the getter, so the tracked GET
            // keeps the effect tied to c.
            renderElementEffect({ isFirst: Boolean ->
                if (isFirst || (this._flag0 and 4) != 0) {
                    setElementText(textNode, this.get_c(reactivity))
                } else {
                    this.get_c(reactivity)
                }
            })
            textRoot
        })
        return root
    }

    override fun _renderNativeView(): Any? {
        val page = this._page
        val reactivity = _nativeViewVueReactivity
        val createNativeText = nativeViewFactory(page, { page: UniPage -> arrayOf<UniNativeBaseView>(page.createNativeTextView(false)) })
        val createVueNativeIncludeRoot = ({ page: UniPage ->
            arrayOf<UniNativeBaseView>(page.createNativeView(this._flatten != 0 && this._flatten == 1), page.createNativeView(false))

        })
        // The factory yields two views, and only the first is returned, as the page's native root.
        val views = nativeViewFactory(page, createVueNativeIncludeRoot, true)()
        val rootView = views[0]
        val contentView = views[1]
        createNativeViewComponentWithFallback(page, this.get_a(reactivity))
        createNativeViewIf(page, { -> this.get_b(reactivity) }, { ->
            createNativeText()[0]
        })
        return rootView
    }
}
