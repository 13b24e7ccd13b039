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
 * Page data for the modal page, rendered either as an element tree or as native views. Fields are
 * written through _setData and read through the tracking getters below.
 */
class UniUniModalPageSharedData(scope: Any, options: UniSharedDataComponentOptions) : UniSharedDataPage(scope, options) {
    override fun get_filename(): String = "uni_modules/uni-modal/pages/uniModal/uniModal.uvue"
    var titleVisible: Boolean = false
    var titleText: String = ""
    var bodyVisible: Boolean = false
    var bodyComponent: UniSharedDataComponent? = null
    var footerVisible: Boolean = false
    var footerText: String = ""
    var buttonVisible: Boolean = false
    var buttonText: String = ""
    var iconVisible: Boolean = false
    var hintText: String = ""
    // keys are the compiled data names; each sets its own dirty bit in flag0
    open override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.titleVisible = value as Boolean
                this._queueJobs("a")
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
     * Each getter tracks the same key that _setData queues. A render closure that reads it
     * therefore re-runs when that key is set.
     */
    open fun get_titleVisible(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return this.titleVisible
    }
    open fun get_titleText(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "b")
        return this.titleText
    }
    open fun get_bodyVisible(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "c")
        return this.bodyVisible
    }
    open fun get_bodyComponent(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "d")
        return this.bodyComponent
    }
    open fun get_footerVisible(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "e")
        return this.footerVisible
    }
    open fun get_footerText(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "g")
        return this.footerText
    }
    open fun get_buttonVisible(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "h")
        return this.buttonVisible
    }
    open fun get_buttonText(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "k")
        return this.buttonText
    }
    open fun get_iconVisible(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "l")
        return this.iconVisible
    }
    open fun get_hintText(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "s")
        return this.hintText
    }
    // limits the line count of particular text nodes, chosen by fragment and element id
    override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
        if (fid == 0 && eid == 0) {
            get_page().createTextLayout(nodeId).setMaxLines(2)
        } else if (fid == 2 && eid == 1) {
            get_page().createTextLayout(nodeId).setMaxLines(1)
        } else if (fid == 4 && eid == 8) {
            get_page().createTextLayout(nodeId).setMaxLines(1)
        }
    }
    override fun _renderKotlinElement(): Any {
        var _page = get_page()
        val _process = get__elementVueReactivity()

        // elements creator
        val _create_e_0 = elementFactory(_page, { __page -> __page.createTextElement(false) as UniElement })
        val _create_e_1 = elementFactory(_page, { __page -> val __e = __page.createScrollViewElement(); __e.appendChild(__page.createTextElement(false) as UniElement); __e as UniElement })
        val _create_e_2 = elementFactory(_page, { __page -> val __e = __page.createViewElement(false); __e.appendChild(__page.createTextElement(false) as UniElement); __e as UniElement })
        val _create_e_3 = elementFactory(_page, { __page -> __page.createViewElement(false) as UniElement })
        val _create_e_4 = elementFactory(_page, { __page -> 
            var __e = __page.createViewElement(
            if (get_flatten() != 0 && get_flatten() == 1) {
                true
            } else {
                false
            })
            var __e3 = __page.createViewElement(false)
            var __e4 = __page.createViewElement(false)
            __e4.appendChild(__page.createViewElement(false) as UniElement)
            __e4.appendChild(__page.createViewElement(false) as UniElement)
            __e4.appendChild(__page.createViewElement(false) as UniElement)
            val __e6  = __page.createViewElement(false)
            __e6.appendChild(__page.createComment("") as UniElement)
            __e6.appendChild(__page.createComment("") as UniElement)
            val __e9 = __page.createViewElement(false)
            __e9.appendChild(__page.createTextElement(false) as UniElement)
            __e6.appendChild(__e9 as UniElement)
            __e4.appendChild(__e6 as UniElement)
            __e3.appendChild(__e4 as UniElement)
            __e.appendChild(__e3 as UniElement)
            __e as UniElement
         }, true)

        // static nodes
        val _staticNode = _create_e_4() 
        // This walk follows the append order in _create_e_4. __e_0 is __e3, __e_0_0 is __e4,
        // __e_0_0_0 and __anchor2/3 are its three plain views, and __anchor4 is __e6. Reordering
        // appends there breaks these lookups.
        val __e_0 = childElement(_staticNode)
        val __e_0_0 = childElement(__e_0)
        val __e_0_0_0 = childElement(__e_0_0)
        var __anchor2 = nextElement(__e_0_0_0)
        var __anchor3 = nextElement(__anchor2)
        var __anchor4 = nextElement(__anchor3)
        // __anchor5 and __anchor6 are the two comment nodes in __e6. nextElement(__anchor6) is
        // __e9, and its child is the hint text.
        val __anchor5 = childElement(__anchor4)
        val __anchor6 = nextElement(__anchor5)
        val __e_0_0_3_2_0 = childElement(nextElement(__anchor6))

        // scope setup
        setElementInsertionState(__e_0_0_0, null)
        createElementIf(_page, { get_titleVisible(_process) }, {
            val __e4 = _create_e_0()
            val __e4_0 = childElement(__e4)
            // When __p is false and bit 2 (key "b") is clear, the title is read only to keep
            // tracking it. The text node is written otherwise.
            renderElementEffect({ __p -> 
                if (!__p && !((get_flag0() and 2) != 0)){
                    get_titleText(_process)
                } else {
                    setElementText(__e4_0, get_titleText(_process))
                 }
             })
             __e4 as UniElement
        })

        setElementInsertionState(__anchor2, null)
        // The else branch runs only when bodyVisible is false. Then the scrolling footer text is
        // shown if footerVisible is true, so body and footer never appear together.
        createElementIf(_page, { get_bodyVisible(_process) }, { 
            createElementComponentWithFallback(_page, get_bodyComponent(_process))
        }, { 
           createElementIf(_page, { get_footerVisible(_process) }, { 
                val __e4 = _create_e_1()
                // The first childElement is the text element inside the scroll view, and the
                // second is its text node.
                val __e4_0 = childElement(childElement(__e4))
                renderElementEffect({ __p -> 
                    if (!__p && !((get_flag0() and 64) != 0)){
                        get_footerText(_process)
                    } else {
                        setElementText(__e4_0, get_footerText(_process))
                     }
                 })
                 __e4 as UniElement
            })
         })

        // The two comments in __e6 mark fixed positions. Because of them, the button and the icon
        // keep their order when either one is toggled.
        setElementInsertionState(__anchor4, __anchor5)
        createElementIf(_page, { get_buttonVisible(_process) }, {
            val __e4 = _create_e_2()
            val __e4_0 = childElement(childElement(__e4))
            renderElementEffect({ __p -> 
                if (!__p && !((get_flag0() and 1024) != 0)){
                    get_buttonText(_process)
                } else {
                    setElementText(__e4_0, get_buttonText(_process))
                 }
             })
             __e4 as UniElement
        })

        setElementInsertionState(__anchor4, __anchor6)
        createElementIf(_page, { get_iconVisible(_process) }, {
             _create_e_3()  as UniElement
        })

        // The hint text sits in the static tree, so it is always present. Only its text updates.
        val __e_2 = childElement(__e_0_0_3_2_0)
        renderElementEffect({ __p -> 
            if (!__p && !((get_flag0() and 262144) != 0)){
                get_hintText(_process)
            } else {
                setElementText(__e_2, get_hintText(_process))
             }
         })

        return _staticNode
    }
    override fun _renderNativeView(): Any {
        var _page = get_page()
        val _process = get__nativeViewVueReactivity()

        // elements creator
        val _create_n_0 = nativeViewFactory(_page, { __page -> arrayOf(__page.createNativeTextView(false))  })
        val _create_n_1 = nativeViewFactory(_page, { __page -> 
            val __e = __page.createNativeScrollView(UniNativeScrollViewOptions(1, false))
            __e.showScrollbar(true)
            arrayOf(__e, __page.createNativeTextView(false))
          })
        val _create_n_2 = nativeViewFactory(_page, { __page -> arrayOf(__page.createNativeView(false), __page.createNativeTextView(false))  })
        val _create_n_3 = nativeViewFactory(_page, { __page -> arrayOf(__page.createNativeView(false))  })
        val _create_n_4 = nativeViewFactory(_page, { __page -> arrayOf(__page.createNativeView(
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
        val _staticNode: Array<UniNativeBaseView> = _create_n_4() 
        val __staticNode_n0 = _staticNode[0]
        val __staticNode_n1 = _staticNode[1]
        val __staticNode_n2 = _staticNode[2]
        val __staticNode_n3 = _staticNode[3]
        val __staticNode_n4 = _staticNode[4]
        val __staticNode_n5 = _staticNode[5]
        val __staticNode_n6 = _staticNode[6]
        val __staticNode_n7 = _staticNode[7]
        val __staticNode_n8 = _staticNode[8]

        // The native branches mirror the element branches: title, body or footer, button, and
        // icon, each shown by the same tracked flag.
        createNativeViewIf(_page, { get_titleVisible(_process) }, {
            _create_n_0()[0]
        })

        createNativeViewIf(_page, { get_bodyVisible(_process) }, { 
            createNativeViewComponentWithFallback(_page, get_bodyComponent(_process))
         }, { 
            createNativeViewIf(_page, { get_footerVisible(_process) }, { 
                // Only the scroll view at index 0 is returned as the branch root.
                val __nativeViews = _create_n_1()
                val __ne1 = __nativeViews[0]
                val __ne3 = __nativeViews[1]
                __ne1
            })
         })

        createNativeViewIf(_page, { get_buttonVisible(_process) }, {
            val __nativeViews = _create_n_2()
            val __ne1 = __nativeViews[0]
            val __ne3 = __nativeViews[1]
            __ne1
        })

        createNativeViewIf(_page, { get_iconVisible(_process) }, {
            _create_n_3()[0]
        })

        return __staticNode_n0
    }
}
