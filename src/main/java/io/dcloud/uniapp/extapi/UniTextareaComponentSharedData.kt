package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniTextareaComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    var a: Boolean = false

    override fun get_filename(): String {
        return `_filename`
    }

    private val `_filename`: String = "uni_modules/uni-form/components/textarea/textarea.uvue"
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    var d: String = ""

    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return d
    }

    /**
     * "a" ORs bit 1 and "d" ORs bit 8 into flag0, and the text effect checks bit 8 to decide
     * whether to write text. Other keys are ignored, and a null or wrongly typed value throws at
     * the cast.
     */
    override fun _setData(key: String, value: Any?) {
        if (key == "a") {
            a = value as Boolean
            _queueJobs("a")
            set_flag0(get_flag0() or 1)
        } else if (key == "d") {
            d = value as String
            _queueJobs("d")
            set_flag0(get_flag0() or 8)
        }
    }

    override fun _renderKotlinElement(): Any? {
        val _page = get_page()
        val _reactivity = get__elementVueReactivity()
        val textFactory = elementFactory(_page, {
            return@elementFactory it.createTextElement(false)
        })
        val rootFactory = elementFactory(_page, {
            val textareaElement = it.createCustomNativeElement("textarea", get_flatten() != 0 && get_flatten() == 1)
            val innerElement = it.createViewElement(false)
            // Order matters here. The comment node must be the inner view's first child, because
            // it later serves as the insertion anchor.
            val commentAnchor = it.createComment("")
            innerElement.appendChild(commentAnchor)
            val nativeViewElement = it.createNativeViewElement()
            innerElement.appendChild(nativeViewElement)
            textareaElement.appendChild(innerElement)
            textareaElement
        },true)
        val rootElement = rootFactory.invoke()
        val innerElement = childElement(rootElement)
        // This is the comment node. Conditional text is inserted before it, which places the text
        // ahead of the native view element inside the inner view.
        val commentAnchor = childElement(innerElement)
        val nativeViewElement = nextElement(commentAnchor)
        setElementInsertionState(innerElement, commentAnchor)
        createElementIf(_page, { get_a(_reactivity) }, {
            // A new text element and its effect are created each time the branch is built.
            val textElement = textFactory.invoke()
            val textNode = childElement(textElement)
            // Every path calls get_d, so the effect stays subscribed to d and reruns on each
            // change.
            renderElementEffect {
                // Without the forced flag and with bit 8 unset, d is only read for tracking
                if (!it && (get_flag0() and 8) == 0) {
                    get_d(_reactivity)
                } else {
                    setElementText(textNode, get_d(_reactivity))
                }
            }
            return@createElementIf textElement
        })
        return rootElement
    }

    override fun _renderNativeView(): Any? {
        val _page = get_page()
        val _reactivity = get__nativeViewVueReactivity()
        val textFactory = nativeViewFactory(_page, {
            return@nativeViewFactory arrayOf(it.createNativeTextView(false))
        }, )
        val rootFactory = nativeViewFactory(_page, {
            // The order must match the element tree: root, inner view, custom view. Index 0 is the
            // one returned.
            return@nativeViewFactory arrayOf(
                it.createNativeView(get_flatten() != 0 && get_flatten() == 1),
                it.createNativeView(false),
                it.createNativeCustomView()
            )
        },true)
        val views = rootFactory.invoke()
        val rootView = views[0]
        val innerView = views[1]
        val customView = views[2]
        createNativeViewIf(_page, { get_a(_reactivity) }, {
            return@createNativeViewIf textFactory.invoke()[0]
        })
        return rootView
    }

}
