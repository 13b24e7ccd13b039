/*
 * Holds an action sheet page's shared data and builds its view tree in two forms, Kotlin elements
 * and native views. Each field's getter records a reactive read before returning, and _setData
 * stores a new value, queues that key's jobs and sets a bit in flag0. The element render builds a
 * fixed skeleton of a root, an inner view and a sheet with menu and cancel parts. It then inserts
 * a title row while c is true, one row per entry of g and a view while a is true, and binds text
 * to f, each item and r. The native render creates its views as arrays under the same conditionals
 * and list.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeScrollViewOptions
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.*
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniActionSheetPageSharedData(scope: Any, options: UniSharedDataComponentOptions) : UniSharedDataPage(scope, options) {
    private val _filename = "uni_modules/uni-actionSheet/pages/actionSheet/actionSheet.uvue";
    override fun get_filename(): String?{ return _filename }
    var a: Boolean = false
    /**
     * Each get_ getter records a GET read of its key on the given reactivity before returning the
     * field, so the condition or effect reading through it is tracked against that key.
     */
    fun get_a(_rV: VueReactivity): Boolean { _rV.track(this, TrackOpTypes.GET, "a"); return a }
    var c: Boolean = false
    fun get_c(_rV: VueReactivity): Boolean { _rV.track(this, TrackOpTypes.GET, "c"); return c }
    var f: String = ""
    fun get_f(_rV: VueReactivity): String { _rV.track(this, TrackOpTypes.GET, "f"); return f }
    /**
     * Because g is lateinit, calling get_g before _setData("g", …) has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var g: UniSharedDataVFor<UniActionSheetPageSharedData_VFor0>
    fun get_g(_rV: VueReactivity): UniSharedDataVFor<UniActionSheetPageSharedData_VFor0> { _rV.track(this, TrackOpTypes.GET, "g"); return g }
    var r: String = ""
    fun get_r(_rV: VueReactivity): String { _rV.track(this, TrackOpTypes.GET, "r"); return r }
    // Stores a value for a shared-data key, queues its jobs and sets the key's dirty bit.
    override fun _setData(key: String, value: Any?) {
        // The keys use flag0 bits as follows: a bit 0, c bit 2, f bit 5, g bit 6 and r bit 17.
        // Each OR keeps the bits already set; for example, flag0 = 1 and then setting f gives 1 or
        // 32 = 33. Unknown keys are ignored, and a value of the wrong type fails its cast.
        when(key) {
            "a" -> {
                this.a = value as Boolean
                _queueJobs("a")
                this.set_flag0(this.get_flag0() or (1))
            }
            "c" -> {
                this.c = value as Boolean
                _queueJobs("c")
                this.set_flag0(this.get_flag0() or (1 shl 2))
            }
            "r" -> {
                this.r = value as String
                _queueJobs("r")
                this.set_flag0(this.get_flag0() or (1 shl 17))
            }
            "f" -> {
                this.f = value as String
                _queueJobs("f")
                this.set_flag0(this.get_flag0() or (1 shl 5))
            }
            "g" -> {
                this.g = value as UniSharedDataVFor<UniActionSheetPageSharedData_VFor0>
                _queueJobs("g")
                this.set_flag0(this.get_flag0() or (1 shl 6))
            }
        }
    }
    override fun _renderKotlinElement(): Any? {
        val page = this.get_page()
        val _reactivity = _elementVueReactivity
        val data = this
        // One factory serves both the title row under c and every list row in g: a view with a
        // single text element inside.
        val rowFactory = elementFactory(page, { page: UniPage ->
            val row = page.createViewElement(false)
            row.appendChild(page.createTextElement(false))
            row as UniElement
        })
        val viewFactory = elementFactory(page, { page: UniPage ->
            page.createViewElement(false) as UniElement
        })
        val rootFactory = elementFactory(page, { page: UniPage ->
            val root = page.createViewElement(if (data.get_flatten() != 0 && data.get_flatten() == 1) true else false)
            root.appendChild(page.createViewElement(false))
            val sheet = page.createViewElement(false)
            val menu = page.createViewElement(false)
            menu.appendChild(page.createComment(""))
            menu.appendChild(page.createScrollViewElement())
            sheet.appendChild(menu)
            val cancel = page.createViewElement(false)
            cancel.appendChild(page.createTextElement(false))
            sheet.appendChild(cancel)
            root.appendChild(sheet)
            root as UniElement
        }, true)
        // The lookups below walk this tree by position, so they rely on the appendChild order
        // above; adding or reordering children shifts which element each one finds.
        val rootElement = rootFactory()
        // sheetElement is the root's second child, and menuElement is the first child under it.
        val sheetElement = nextElement(childElement(rootElement))
        val menuElement = childElement(sheetElement)
        val titleAnchor = childElement(menuElement)
            // scrollElement is the scroll view, and cancelTextElement is the text element in the
            // second inner view.
            val scrollElement = nextElement(titleAnchor)
            val cancelTextElement = childElement(nextElement(menuElement))
        // The c conditional is placed inside menuElement, relative to the comment anchor
        // titleAnchor.
        setElementInsertionState(menuElement, titleAnchor)
        createElementIf(page, { data.get_c(_reactivity) }, {
            val titleElement = rowFactory()
            // Goes two levels down: first the row's text element, then the node under it whose
            // text is set.
            val titleTextNode = childElement(childElement(titleElement))
            renderElementEffect({ init ->
                if (!init && (data.get_flag0() and (1 shl 5)) == 0) {
                    data.get_f(_reactivity)
                } else {
                    setElementText(titleTextNode, data.get_f(_reactivity))
                }
            })
            titleElement
        })
        setElementInsertionState(scrollElement, null)
        // Creates one row per entry of g in the scroll view with no anchor, keyed by each item's
        // get_a value through toVueForItemKey.
        createElementFor(page, { data.get_g(_reactivity) }, { itemData, _, _ ->
            val item = useSharedDataVFor(itemData) as UniActionSheetPageSharedData_VFor0
            val rowElement = rowFactory()
            val rowTextNode = childElement(childElement(rowElement))
            renderElementEffect({ init ->
                if (!init && (item.get_flag0() and (1 shl 4)) == 0) {
                    item.get_e(_reactivity)
                } else {
                    setElementText(rowTextNode, item.get_e(_reactivity))
                }
            })
            rowElement
        }, { itemData, _, _ ->
            val item = useSharedDataVFor(itemData) as UniActionSheetPageSharedData_VFor0
            toVueForItemKey(item.get_a(_reactivity))
        }, 1)
        setElementInsertionState(sheetElement, null)
        createElementIf(page, { data.get_a(_reactivity) }, {
            viewFactory()
        })
        // This is the cancel text, not the title text inside the c conditional.
        val cancelTextNode = childElement(cancelTextElement)
        renderElementEffect({ init ->
            if (!init && (data.get_flag0() and (1 shl 17)) == 0) {
                data.get_r(_reactivity)
            } else {
                setElementText(cancelTextNode, data.get_r(_reactivity))
            }
        })
        return rootElement
    }
    override fun _renderNativeView(): Any? {
        val page = this.get_page()
        val _reactivity = _nativeViewVueReactivity
        val data = this
        val rowFactory = nativeViewFactory(page, { page: UniPage ->
            arrayOf(
                page.createNativeView(false),
                page.createNativeTextView(false)
            )
        })
        val viewFactory = nativeViewFactory(page, { page: UniPage ->
            arrayOf(
                page.createNativeView(false)
            )
        })
        // The array order fixes the indices read below: the root, then the view that the element
        // tree puts before the sheet, then the sheet, menu, scroll view, cancel view and cancel
        // text view.
        val rootFactory = nativeViewFactory(page, { page: UniPage ->
            arrayOf(
                page.createNativeView(if (data.get_flatten() != 0 && data.get_flatten() == 1) true else false),
                page.createNativeView(false),
                page.createNativeView(false),
                page.createNativeView(false),
                page.createNativeScrollView(UniNativeScrollViewOptions(1, false)),
                page.createNativeView(false),
                page.createNativeTextView(false)
            )
        }, true)
        val views = rootFactory()
        val rootView = views[0]
        val maskView = views[1]
        val sheetView = views[2]
        val menuView = views[3]
        val scrollView = views[4]
        val cancelView = views[5]
        val cancelTextView = views[6]
        // In this method only view creation follows c, g and a; no effect here writes f, the
        // items' text or r into the text views.
        createNativeViewIf(page, { data.get_c(_reactivity) }, {
            val rowViews = rowFactory()
            val titleView = rowViews[0]
            val titleTextView = rowViews[1]
            titleView
        })
        // Uses the same keying by each item's get_a value as the element path, so both trees key
        // their rows alike.
        createNativeViewFor(page, { data.get_g(_reactivity) }, { itemData, _, _ ->
            val item = useSharedDataVFor(itemData) as UniActionSheetPageSharedData_VFor0
            val rowViews = rowFactory()
            val rowView = rowViews[0]
            val rowTextView = rowViews[1]
            rowView
        }, { itemData, _, _ ->
            val item = useSharedDataVFor(itemData) as UniActionSheetPageSharedData_VFor0
            toVueForItemKey((item.get_a(_reactivity)))
        }, 1)
        createNativeViewIf(page, { data.get_a(_reactivity) }, {
            // viewFactory's array holds a single view, so index 0 is that view.
            viewFactory()[0]
        })
        return rootView
    }
}
