/*
 * Holds the reactive fields for the slider component and builds its markup both as elements and as
 * native views. Getters record a tracked GET before returning a or c. _setData stores a value,
 * queues jobs for its key and ORs a bit into _flag0, using 1 for a and 4 for c, with bit 2 not set
 * here. The element tree and the native view array are each built in full by a factory. In both
 * paths a text node is added only while a is true, and in the element path its text follows c.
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
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniSliderComponentSharedData : UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}
    override fun get_filename(): String = "uni_modules/uni-form/components/slider/slider.uvue"
    var a: Boolean = false
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }

    var c: String = ""
    fun get_c(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "c")
        return this.c
    }

    /**
     * Any other key is ignored. A null or wrongly typed value makes the cast throw, because both
     * fields are non-null types.
     */
    override fun _setData(key: String, value: Any?): Unit {
        if (key == "a") {
            this.a = value as Boolean
            _queueJobs("a")
            this._flag0 = this._flag0 or 1
        } else if (key == "c") {
            this.c = value as String
            _queueJobs("c")
            this._flag0 = this._flag0 or 4
        }
    }

    override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int): Unit {
        // Only the pair fid 0, eid 0 gets a layout, with fixed color, font size and white-space
        // settings; any other pair creates nothing.
        if (fid == 0 && eid == 0) {
            val layout = this._page.createTextLayout(nodeId)
            layout.setColor(0xFF888888.toInt())
            layout.setFontSize(14.0f, 2)
            layout.setWhiteSpace(1)
            return
        }
    }

    override fun _renderKotlinElement(): Any? {
        val page = this._page
        val reactivity = _elementVueReactivity
        val createText = elementFactory(page, { page: UniPage -> page.createTextElement(false) as UniElement })
        // Builds root (tagged slider) containing n1, and n1 holds n2 and n3, each of which wraps
        // one more view, giving six elements in all. Only the root can be flattened, and only when
        // _flatten is 1.
        val createVueIncludeElementRoot = ({ page: UniPage ->
            val flatten = this._flatten != 0 && this._flatten == 1
            val node = page.createViewElement(flatten) as UniViewElement
            node.setCustomTagName("slider")
            val n1 = page.createViewElement(false) as UniViewElement
            val n2 = page.createViewElement(false) as UniViewElement
            n2.appendChild(page.createViewElement(false) as UniElement)
            n1.appendChild(n2 as UniElement)
            val n3 = page.createViewElement(false) as UniViewElement
            n3.appendChild(page.createViewElement(false) as UniElement)
            n1.appendChild(n3 as UniElement)
            node.appendChild(n1 as UniElement)
            node as UniElement

        }) as (UniPage) -> UniElement
        val root = (elementFactory(page, createVueIncludeElementRoot, true)()) as UniElement
        val cachedChild = childElement(childElement(root))
        childElement(cachedChild)
        childElement(nextElement(cachedChild))
        // Insertion targets root itself, so the conditional text goes into root rather than into
        // any of its nested views.
        setElementInsertionState(root, null)
        createElementIf(page, { -> this.get_a(reactivity) }, { ->
            val textRoot = (createText()) as UniElement
            val textNode = childElement(textRoot)
            // On the first run the text is set from c. Later runs rewrite it only when bit 4 of
            // _flag0 is set; otherwise they just read c, so the effect stays subscribed to it.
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
        // Creates six native views, and only the first takes the flatten flag. The first two get
        // overflow and position settings before all six are returned as one array in creation
        // order.
        val createVueNativeIncludeRoot = ({ page: UniPage ->
            val n1 = page.createNativeView(this._flatten != 0 && this._flatten == 1) as UniNativeView
            n1.overflow(0)
            val n2 = page.createNativeView(false) as UniNativeView
            n2.position(0)
            n2.overflow(0)
            val n3 = page.createNativeView(false) as UniNativeView
            val n4 = page.createNativeView(false) as UniNativeView
            val n5 = page.createNativeView(false) as UniNativeView
            val n6 = page.createNativeView(false) as UniNativeView
            arrayOf<UniNativeBaseView>(n1, n2, n3, n4, n5, n6)

        }) as (UniPage) -> Array<UniNativeBaseView>
        val views = nativeViewFactory(page, createVueNativeIncludeRoot, true)() as Array<UniNativeBaseView>
        val rootView = views[0]
        val n2 = views[1]
        val n3 = views[2]
        val n4 = views[3]
        val n5 = views[4]
        val n6 = views[5]
        // While a is true this inserts a native text view; the branch returns the first view of
        // the factory's one-element array.
        createNativeViewIf(page, { -> this.get_a(reactivity) }, { ->
            val n7 = createNativeText() as Array<UniNativeBaseView>
            n7[0]
        })
        return rootView
    }
}
