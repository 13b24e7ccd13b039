package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniTextElement
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

/**
 * Shared-data component for the radio template. When "a" is true it renders one variant, otherwise
 * a view variant that contains a slot.
 */
internal class UniRadioComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options)
    private val _filename: String = "uni_modules/uni-form/components/radio/radio.uvue"
    override fun get_filename(): String {
        return this._filename
    }
    var a: Boolean = false
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    var d: String = ""
    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return this.d
    }
    var e: Boolean = false
    fun get_e(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "e")
        return this.e
    }
    var h: String = ""
    fun get_h(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "h")
        return this.h
    }
    /**
     * Bits set per key: "a" 1, "d" 8, "e" 16, "h" 128. Example: setting "d" and then "h" leaves
     * flag0 at 8 or 128 = 136, so on their next run both text effects rewrite their text.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as Boolean
                this._queueJobs("a")
                this.set_flag0(this.get_flag0() or 1)
            }
            "d" -> {
                this.d = value as String
                this._queueJobs("d")
                this.set_flag0(this.get_flag0() or 8)
            }
            "e" -> {
                this.e = value as Boolean
                this._queueJobs("e")
                this.set_flag0(this.get_flag0() or 16)
            }
            "h" -> {
                this.h = value as String
                this._queueJobs("h")
                this.set_flag0(this.get_flag0() or 128)
            }
        }
    }
    override fun _renderKotlinElement(): Any? {
        val _ctx = this
        val _page = this.get_page()
        val _reactivity = get__elementVueReactivity()
        val textRadioFactory = elementFactory(_page, fun(page: UniPage): UniTextElement {
            // True only when get_flatten() is 1, the same rule as in viewRadioFactory.
            val radioElement = page.createTextElement(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            radioElement.setCustomTagName("radio")
            return radioElement
        }, true)
        val slotTextFactory = elementFactory(_page, fun(page: UniPage): UniTextElement {
            return page.createTextElement(false)
        })
        val viewRadioFactory = elementFactory(_page, fun(page: UniPage): UniElement {
            val radioElement = page.createViewElement(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            radioElement.setCustomTagName("radio")
            val textElement = page.createTextElement(false)
            radioElement.appendChild(textElement)
            return radioElement
        }, true)
        // True branch: a text element from textRadioFactory whose text comes from "d". False
        // branch: the view from viewRadioFactory, whose text comes from "h", plus a nested branch
        // on "e".
        return createElementIf(_page, { -> _ctx.get_a(_reactivity) }, { -> 
            val radioElement = textRadioFactory()
            val textNode = radioElement.childElement()
            // Only track the field unless this is the first run or it has changed.
            renderElementEffect({ initial: Boolean ->
                if (!initial && (_ctx.get_flag0() and 8) == 0) {
                    _ctx.get_d(_reactivity)
                } else {
                    setElementText(textNode, _ctx.get_d(_reactivity))
                }
            })
            return@createElementIf radioElement
        }, { -> 
            val radioElement = viewRadioFactory()
            val textElement = radioElement.childElement()
            setElementInsertionState(radioElement, null)
            // Both branches create the default slot. When "e" is true, the insertion target is
            // first moved to a new text element, and that element, not the slot, is the branch
            // result.
            createElementIf(_page, { -> _ctx.get_e(_reactivity) }, { -> 
                val slotTextElement = slotTextFactory()
                setElementInsertionState(slotTextElement, null)
                createElementSlot(_page, "default", null)
                return@createElementIf slotTextElement
            }, { -> 
                return@createElementIf createElementSlot(_page, "default", null)
            })
            // textElement is the text element appended inside the viewRadioFactory view. Its
            // child receives the "h" text.
            val textNode = textElement.childElement()
            // Only track the field unless this is the first run or it has changed.
            renderElementEffect({ initial: Boolean ->
                if (!initial && (_ctx.get_flag0() and 128) == 0) {
                    _ctx.get_h(_reactivity)
                } else {
                    setElementText(textNode, _ctx.get_h(_reactivity))
                }
            })
            return@createElementIf radioElement
        })
    }
    override fun _renderNativeView(): Any? {
        val _ctx = this
        val _page = this.get_page()
        val _reactivity = get__nativeViewVueReactivity()
        val textRadioFactory = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            return arrayOf<UniNativeBaseView>(
                page.createNativeTextView(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1)
            )
        }, true)
        val slotTextFactory = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            return arrayOf<UniNativeBaseView>(
                page.createNativeTextView(false)
            )
        })
        val viewRadioFactory = nativeViewFactory(_page, fun(page: UniPage): Array<UniNativeBaseView> {
            return arrayOf<UniNativeBaseView>(
                page.createNativeView(_ctx.get_flatten() != 0 && _ctx.get_flatten() == 1),
                page.createNativeTextView(false)
            )
        }, true)
        // Same branching on "a" and "e" as the element render, with native views. No text is set
        // here.
        return createNativeViewIf(_page, { -> _ctx.get_a(_reactivity) }, { -> 
            return@createNativeViewIf textRadioFactory()[0]
        }, { -> 
            val views = viewRadioFactory()
            val radioView = views[0]
            val textView = views[1]
            createNativeViewIf(_page, { -> _ctx.get_e(_reactivity) }, { -> 
                val slotTextView = slotTextFactory()[0]
                createNativeViewSlot(_page, "default", null)
                return@createNativeViewIf slotTextView
            }, { -> 
                return@createNativeViewIf createNativeViewSlot(_page, "default", null)
            })
            return@createNativeViewIf radioView
        })
    }
}
