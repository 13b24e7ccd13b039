/*
 * Holds the data of a modal page and builds its view tree in two forms, as elements and as native
 * views. Updates arrive through _setData. It stores the value under a single-letter key, queues
 * jobs for that key and sets that key's bit in flag0. The get_ accessors record a reactive GET
 * under the same key before returning the field. The render methods build a fixed skeleton from
 * factories, then attach conditional branches whose conditions call those accessors. Text effects
 * check the flag0 bits to decide whether to write their text node or only read the value.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeScrollViewOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

/**
 * Each field below pairs with one data key: titleVisible a, titleText b, bodyVisible c,
 * bodyComponent d, footerVisible e, footerText g, buttonVisible h, buttonText k, iconVisible l,
 * hintText s.
 */
class UniUniModalPageSharedData(scope: Any, options: UniSharedDataComponentOptions) : UniSharedDataPage(scope, options) {
    /**
     * Reports a constant source path for this page's data.
     */
    override fun get_filename(): String = "uni_modules/uni-modal/pages/uniModal/uniModal.uvue"
    /**
     * Fields start as false, empty or null until _setData supplies a value for their key.
     */
    var titleVisible: Boolean = false
    var titleText: String = ""
    var bodyVisible: Boolean = false
    /**
     * Null is accepted here and passed unchanged to the component fallback helpers when the body
     * branch renders.
     */
    var bodyComponent: UniSharedDataComponent? = null
    var footerVisible: Boolean = false
    var footerText: String = ""
    var buttonVisible: Boolean = false
    var buttonText: String = ""
    var iconVisible: Boolean = false
    var hintText: String = ""
    // keys are the compiled data names; each sets its own dirty bit in flag0
    override fun _setData(key: String, value: Any?) {
        // Each branch casts to the field's type, so a value of another type throws, and a key
        // outside these ten matches no branch and is ignored. A key's bit is 1 shifted left by the
        // letter's place in the alphabet, counting a as 0. For example g is 6, giving 64, and s is
        // 18, giving 262144.
        when (key) {
            "a" -> {
                this.titleVisible = value as Boolean
                this._queueJobs("a")
                // The bit is ORed in, so setting the same key again leaves flag0 unchanged, and
                // nothing in this class clears a bit.
                this.set_flag0(get_flag0() or 1)
            }
            "b" -> {
                this.titleText = value as String
                this._queueJobs("b")
                this.set_flag0(get_flag0() or 2)
            }
            "c" -> {
                this.bodyVisible = value as Boolean
                this._queueJobs("c")
                this.set_flag0(get_flag0() or 4)
            }
            "d" -> {
                // This is a nullable cast, so null is stored here, while the Boolean and String
                // branches reject it.
                this.bodyComponent = value as UniSharedDataComponent?
                this._queueJobs("d")
                this.set_flag0(get_flag0() or 8)
            }
            "e" -> {
                this.footerVisible = value as Boolean
                this._queueJobs("e")
                this.set_flag0(get_flag0() or 16)
            }
            "g" -> {
                this.footerText = value as String
                this._queueJobs("g")
                this.set_flag0(get_flag0() or 64)
            }
            "h" -> {
                this.buttonVisible = value as Boolean
                this._queueJobs("h")
                this.set_flag0(get_flag0() or 128)
            }
            "k" -> {
                this.buttonText = value as String
                this._queueJobs("k")
                this.set_flag0(get_flag0() or 1024)
            }
            "l" -> {
                this.iconVisible = value as Boolean
                this._queueJobs("l")
                this.set_flag0(get_flag0() or 2048)
            }
            "s" -> {
                this.hintText = value as String
                this._queueJobs("s")
                this.set_flag0(get_flag0() or 262144)
            }
        }
    }
    /**
     * Each getter tracks a GET on this object under the key that _setData uses for the same field.
     * This lets a condition or effect that calls it be linked to that key.
     */
    fun get_titleVisible(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return this.titleVisible
    }
    fun get_titleText(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "b")
        return this.titleText
    }
    fun get_bodyVisible(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "c")
        return this.bodyVisible
    }
    /**
     * May return null, which reaches createElementComponentWithFallback or
     * createNativeViewComponentWithFallback unchanged.
     */
    fun get_bodyComponent(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "d")
        return this.bodyComponent
    }
    fun get_footerVisible(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "e")
        return this.footerVisible
    }
    fun get_footerText(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "g")
        return this.footerText
    }
    fun get_buttonVisible(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "h")
        return this.buttonVisible
    }
    fun get_buttonText(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "k")
        return this.buttonText
    }
    fun get_iconVisible(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "l")
        return this.iconVisible
    }
    fun get_hintText(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "s")
        return this.hintText
    }
    // limits the line count of particular text nodes, chosen by fragment and element id
    override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
        // Only three (fid, eid) pairs get a layout. Pair 0,0 is capped at two lines, and pairs 2,1
        // and 4,8 at one line. Any other pair creates no layout.
        if (fid == 0 && eid == 0) {
            get_page().createTextLayout(nodeId).setMaxLines(2)
        } else if (fid == 2 && eid == 1) {
            get_page().createTextLayout(nodeId).setMaxLines(1)
        } else if (fid == 4 && eid == 8) {
            get_page().createTextLayout(nodeId).setMaxLines(1)
        }
    }
    /**
     * Builds one static skeleton, finds its anchor nodes by walking it, attaches four conditional
     * regions and the hint text effect, and returns the skeleton's root.
     */
    override fun _renderKotlinElement(): Any {
        val _page = get_page()
        val _reactivity = get__elementVueReactivity()

        // elements creator
        val titleFactory = elementFactory(_page, { __page -> __page.createTextElement(false) })
        val footerFactory = elementFactory(_page, { __page -> val scroll = __page.createScrollViewElement(); scroll.appendChild(__page.createTextElement(false)); scroll as UniElement })
        val buttonFactory = elementFactory(_page, { __page -> val button = __page.createViewElement(false); button.appendChild(__page.createTextElement(false)); button as UniElement })
        val iconFactory = elementFactory(_page, { __page -> __page.createViewElement(false) as UniElement })
        // The root's flag is true only when get_flatten() returns 1. A return of 0 or any other
        // value gives false.
        val rootFactory = elementFactory(_page, { __page -> 
            val root = __page.createViewElement(
            if (get_flatten() != 0 && get_flatten() == 1) {
                true
            } else {
                false
            })
            // The resulting tree is root > dialog > content > [three plain views, actionRow >
            // [comment, comment, hint > text]].
            val dialog = __page.createViewElement(false)
            val content = __page.createViewElement(false)
            content.appendChild(__page.createViewElement(false))
            content.appendChild(__page.createViewElement(false))
            content.appendChild(__page.createViewElement(false))
            val actionRow  = __page.createViewElement(false)
            // Both comments are appended to actionRow before hint, so they precede the hint view
            // among its children.
            actionRow.appendChild(__page.createComment(""))
            actionRow.appendChild(__page.createComment(""))
            val hint = __page.createViewElement(false)
            hint.appendChild(__page.createTextElement(false))
            actionRow.appendChild(hint)
            content.appendChild(actionRow)
            dialog.appendChild(content)
            root.appendChild(dialog)
            root as UniElement
         }, true)

        // static nodes
        val _staticNode = rootFactory() 
        // This walk follows the append order in rootFactory: dialog, then content, then its three
        // plain views (titleArea, bodyArea, thirdArea) and actionRow. Reordering appends there
        // breaks these lookups.
        val dialogElement = childElement(_staticNode)
        val contentElement = childElement(dialogElement)
        val titleArea = childElement(contentElement)
        val bodyArea = nextElement(titleArea)
        val thirdArea = nextElement(bodyArea)
        val actionRow = nextElement(thirdArea)
        // buttonAnchor and iconAnchor are the two comment nodes in actionRow.
        // nextElement(iconAnchor) is hint, and its child is the hint text.
        val buttonAnchor = childElement(actionRow)
        val iconAnchor = nextElement(buttonAnchor)
        // hintTextElement is the text element inside hint. Its own child, taken further down, is
        // the node the hint effect writes.
        val hintTextElement = childElement(nextElement(iconAnchor))

        // scope setup
        setElementInsertionState(titleArea, null)
        // While titleVisible is false, this region holds no title. When it is true, a new title
        // element and its text effect are created.
        createElementIf(_page, { get_titleVisible(_reactivity) }, {
            val titleElement = titleFactory()
            // The title factory returns the text element itself, so one hop reaches its text
            // child.
            val titleTextNode = childElement(titleElement)
            // When initial is false and bit 2 (key "b") is clear, the title is read only to keep
            // tracking it. The text node is written otherwise.
            renderElementEffect({ initial -> 
                if (!initial && !((get_flag0() and 2) != 0)){
                    get_titleText(_reactivity)
                } else {
                    setElementText(titleTextNode, get_titleText(_reactivity))
                 }
             })
             titleElement
        })

        // bodyArea shows the body component when bodyVisible is true, or else the footer when
        // footerVisible is true, or else nothing. For example, bodyVisible false and footerVisible
        // true gives the footer scroll view.
        setElementInsertionState(bodyArea, null)
        createElementIf(_page, { get_bodyVisible(_reactivity) }, { 
            createElementComponentWithFallback(_page, get_bodyComponent(_reactivity))
        }, { 
           // This nested condition is the else branch of bodyVisible, so footerVisible is
           // consulted only while the body is hidden.
           createElementIf(_page, { get_footerVisible(_reactivity) }, { 
                val footerElement = footerFactory()
                // The first hop reaches the text element inside the scroll view, and the second
                // reaches its text child.
                val footerTextNode = childElement(childElement(footerElement))
                // The footer follows the title rule but uses bit 64 (key g). On the first run, or
                // once g has been set, the footer text is written. Otherwise it is only read.
                renderElementEffect({ initial -> 
                    if (!initial && !((get_flag0() and 64) != 0)){
                        get_footerText(_reactivity)
                    } else {
                        setElementText(footerTextNode, get_footerText(_reactivity))
                     }
                 })
                 footerElement
            })
         })

        // The two comments in actionRow mark fixed positions. Because of them, the button and the icon
        // keep their order when either one is toggled.
        setElementInsertionState(actionRow, buttonAnchor)
        // Inserted in actionRow at buttonAnchor, the first comment.
        createElementIf(_page, { get_buttonVisible(_reactivity) }, {
            val buttonElement = buttonFactory()
            // The first hop reaches the button's inner text element, and the second reaches the
            // text node written by the effect.
            val buttonTextNode = childElement(childElement(buttonElement))
            renderElementEffect({ initial -> 
                if (!initial && !((get_flag0() and 1024) != 0)){
                    get_buttonText(_reactivity)
                } else {
                    setElementText(buttonTextNode, get_buttonText(_reactivity))
                 }
             })
             buttonElement
        })

        // The icon uses the second comment, so its insertion point is separate from the button's.
        setElementInsertionState(actionRow, iconAnchor)
        // The icon has no text and no effect. Only iconVisible decides whether an empty view is
        // present.
        createElementIf(_page, { get_iconVisible(_reactivity) }, {
             iconFactory()
        })

        // The hint text has no condition. Its effect is attached once for the life of the skeleton
        // and uses bit 262144 (key s).
        val hintTextNode = childElement(hintTextElement)
        renderElementEffect({ initial -> 
            if (!initial && !((get_flag0() and 262144) != 0)){
                get_hintText(_reactivity)
            } else {
                setElementText(hintTextNode, get_hintText(_reactivity))
             }
         })

        // The conditional regions are attached inside this same tree, so returning the skeleton
        // root returns the whole page.
        return _staticNode
    }
    /**
     * Builds the native-view form. The root factory returns nine views as a flat array with fixed
     * indexes, and the branches follow the same title, body-or-footer, button and icon choices as
     * the element form.
     */
    override fun _renderNativeView(): Any {
        val _page = get_page()
        val _reactivity = get__nativeViewVueReactivity()

        // elements creator
        val titleFactory = nativeViewFactory(_page, { __page -> arrayOf(__page.createNativeTextView(false))  })
        // The footer factory returns the scroll view at index 0 and a text view at index 1.
        val footerFactory = nativeViewFactory(_page, { __page -> 
            val scrollView = __page.createNativeScrollView(UniNativeScrollViewOptions(1, false))
            scrollView.showScrollbar(true)
            arrayOf(scrollView, __page.createNativeTextView(false))
          })
        val buttonFactory = nativeViewFactory(_page, { __page -> arrayOf(__page.createNativeView(false), __page.createNativeTextView(false))  })
        val iconFactory = nativeViewFactory(_page, { __page -> arrayOf(__page.createNativeView(false))  })
        // The array order is fixed. Index 0 is the root, using the same flatten test as the
        // element form, indexes 1 to 7 are plain views, and index 8 is a text view. The names
        // assigned below depend on these positions.
        val rootFactory = nativeViewFactory(_page, { __page -> arrayOf(__page.createNativeView(
            if (get_flatten() != 0 && get_flatten() == 1) {
                true
            } else {
                false
            }),
            __page.createNativeView(false),
            __page.createNativeView(false),
            __page.createNativeView(false),
            __page.createNativeView(false),
            __page.createNativeView(false),
            __page.createNativeView(false),
            __page.createNativeView(false),
            __page.createNativeTextView(false))
         }, true)

        // static nodes
        val _staticNode: Array<UniNativeBaseView> = rootFactory() 
        // Each name picks one position from the array, in the order rootFactory created the views.
        val rootView = _staticNode[0]
        val dialogView = _staticNode[1]
        val contentView = _staticNode[2]
        val titleAreaView = _staticNode[3]
        val bodyAreaView = _staticNode[4]
        val thirdAreaView = _staticNode[5]
        val actionRowView = _staticNode[6]
        val hintView = _staticNode[7]
        val hintTextView = _staticNode[8]

        // Each branch hands back only the first view of its factory's array.
        createNativeViewIf(_page, { get_titleVisible(_reactivity) }, {
            titleFactory()[0]
        })

        // As in the element form, the body component takes precedence and the footer is considered
        // only when bodyVisible is false.
        createNativeViewIf(_page, { get_bodyVisible(_reactivity) }, { 
            createNativeViewComponentWithFallback(_page, get_bodyComponent(_reactivity))
         }, { 
            createNativeViewIf(_page, { get_footerVisible(_reactivity) }, { 
                val footerViews = footerFactory()
                val scrollView = footerViews[0]
                val footerTextView = footerViews[1]
                scrollView
            })
         })

        // buttonFactory returns a plain view at index 0 and a text view at index 1, and the branch
        // returns index 0.
        createNativeViewIf(_page, { get_buttonVisible(_reactivity) }, {
            val buttonViews = buttonFactory()
            val buttonView = buttonViews[0]
            val buttonTextView = buttonViews[1]
            buttonView
        })

        createNativeViewIf(_page, { get_iconVisible(_reactivity) }, {
            iconFactory()[0]
        })

        // Returns index 0 of the array, not the whole array.
        return rootView
    }
}
