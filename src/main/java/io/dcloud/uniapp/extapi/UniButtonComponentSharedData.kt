/*
 * Renders a component tagged button in two modes, an element tree and native views, driven by
 * eight data keys. Each key is written through _setData, which stores the value, queues a job
 * named after the key and sets that key's flag0 bit. The get_ methods read a key while recording a
 * GET on this object through the VueReactivity passed in. Both render methods branch on a: true
 * builds a container holding the component in b plus the default slot, and false builds a text
 * node holding only the default slot. In element mode, g, h, i or p, q, r supply the hover
 * settings of whichever node is shown.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniTextElement
import io.dcloud.uniappxv.runtime.UniViewElement
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniButtonComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {

    private val _filename: String = "uni_modules/uni-form/components/button/button.uvue"
    override fun get_filename(): String {
        return _filename
    }

    // data start
    var a: Boolean = false
    /**
     * The component placed inside the container branch by the fallback creators; _setData accepts
     * null for this key only.
     */
    var b: UniSharedDataComponent? = null
    /**
     * g, h and i are the hover start time, stay time and stop-propagation setting pushed onto the
     * view element when a is true.
     */
    var g: Number = 0
    var h: Number = 0
    var i: Boolean = false
    /**
     * p, q and r are the same three hover settings for the text element shown when a is false.
     */
    var p: Number = 0
    var q: Number = 0
    var r: Boolean = false
    // data end

    // 自定义语法解析设置 start
    fun get_a(_vueReactivity: VueReactivity): Boolean {
        // Each get_ method follows this pattern: recording a GET for its key before returning the
        // field lets the createElementIf condition and the render effects depend on that key.
        val _self = this;
        _vueReactivity.track(_self, TrackOpTypes.GET, "a");
        return _self.a
    }

    fun get_b(_vueReactivity: VueReactivity): UniSharedDataComponent? {
        val _self = this;
        _vueReactivity.track(_self, TrackOpTypes.GET, "b");
        return _self.b
    }

    fun get_g(_vueReactivity: VueReactivity): Number {
        val _self = this;
        _vueReactivity.track(_self, TrackOpTypes.GET, "g");
        return _self.g
    }

    fun get_h(_vueReactivity: VueReactivity): Number {
        val _self = this;
        _vueReactivity.track(_self, TrackOpTypes.GET, "h");
        return _self.h
    }

    fun get_i(_vueReactivity: VueReactivity): Boolean {
        val _self = this;
        _vueReactivity.track(_self, TrackOpTypes.GET, "i");
        return _self.i
    }

    fun get_p(_vueReactivity: VueReactivity): Number {
        val _self = this;
        _vueReactivity.track(_self, TrackOpTypes.GET, "p");
        return _self.p
    }

    fun get_q(_vueReactivity: VueReactivity): Number {
        val _self = this;
        _vueReactivity.track(_self, TrackOpTypes.GET, "q");
        return _self.q
    }

    fun get_r(_vueReactivity: VueReactivity): Boolean {
        val _self = this;
        _vueReactivity.track(_self, TrackOpTypes.GET, "r");
        return _self.r
    }

    // 自定义语法解析设置 end

    override fun _setData(key: String, value: Any?) {
        // Keys other than these eight fall through with no effect. Each cast runs first, so a
        // value of the wrong type, or null for any key but b, throws before the field, the job
        // queue or flag0 changes.
        when(key) {
            "a" -> {
                this.a = value as Boolean
                _queueJobs("a")
                // The OR only adds bits, so several keys can be marked before a render reads them;
                // for example, setting g and then h adds 0x40 | 0x80 = 0xC0 to flag0.
                this.set_flag0(this.get_flag0() or 0x1);
            }
            "b" -> {
                this.b = value as UniSharedDataComponent?
                _queueJobs("b")
                this.set_flag0(this.get_flag0() or 0x2);
            }
            "g" -> {
                this.g = value as Number
                _queueJobs("g")
                this.set_flag0(this.get_flag0() or 0x40);
            }
            "h" -> {
                this.h = value as Number
                _queueJobs("h")
                this.set_flag0(this.get_flag0() or 0x80);
            }
            "i" -> {
                this.i = value as Boolean
                _queueJobs("i")
                this.set_flag0(this.get_flag0() or 0x100);
            }
            "p" -> {
                this.p = value as Number
                _queueJobs("p")
                // The false-branch bits start at 0x8000, apart from the 0x40 to 0x100 bits of the
                // true branch, so each effect tests only its own keys.
                this.set_flag0(this.get_flag0() or 0x8000);
            }
            "q" -> {
                this.q = value as Number
                _queueJobs("q")
                this.set_flag0(this.get_flag0() or 0x10000);
            }
            "r" -> {
                this.r = value as Boolean
                _queueJobs("r")
                this.set_flag0(this.get_flag0() or 0x20000);
            }
        }
    }

    /**
     * Builds two cached node templates and lets createElementIf pick one; because a is read
     * through get_a, the condition itself is tracked.
     */
    override fun _renderKotlinElement(): Any? {
        val page = this.get_page()
        val _vueReactivity = get__elementVueReactivity()
        val _self = this

        val _refCache = elementFactory(page, { _page: UniPage ->
            val element = _page.createViewElement(if (_self.get_flatten() != 0) {
                _self.get_flatten() == 1
            } else {
                false
            })
            element.setCustomTagName("button")
            // The children are an empty comment followed by a text element, and childElement and
            // nextElement below step through these two in order.
            element.appendChild(_page.createComment("") as UniElement)
            element.appendChild(_page.createTextElement(false) as UniElement)
            return@elementFactory element as UniElement

        }, true)

        val _refCache1 = elementFactory(page, { _page: UniPage ->
            val element = _page.createTextElement(if (_self.get_flatten() != 0) {
                _self.get_flatten() == 1
            } else {
                false
            })
            // The text element also gets the custom tag name button, so both branches present the
            // same tag.
            element.setCustomTagName("button")
            return@elementFactory element as UniElement

        }, true)

        return createElementIf(page, {
            return@createElementIf _self.get_a(_vueReactivity)
        }, {
            val element = _refCache.invoke()
            // nextContext starts at the first child and siblingContext at the one after it,
            // matching the comment and text element appended by the factory.
            val nextContext = childElement(element)
            val siblingContext = nextContext.nextElement()
            // If initial is false and a key's flag0 bit is clear, the value is only read so it
            // stays tracked. Otherwise it is pushed to the element.
            renderElementEffect({ initial:Boolean ->
                if (!initial && (_self.get_flag0() and 0x40) == 0) { _self.get_g(_vueReactivity) } else { (element as UniViewElement).hoverStartTime(_self.get_g(_vueReactivity)) }; 
                if (!initial && (_self.get_flag0() and 0x80) == 0) { _self.get_h(_vueReactivity) } else { (element as UniViewElement).hoverStayTime(_self.get_h(_vueReactivity)) }; 
                if (!initial && (_self.get_flag0() and 0x100) == 0) { _self.get_i(_vueReactivity) } else { (element as UniViewElement).hoverStopPropagation(_self.get_i(_vueReactivity)) }; 
            })
            // The component from b is created while the insertion state points at nextContext, and
            // the state then moves to siblingContext before the default slot is created.
            setElementInsertionState(element, nextContext)
            createElementComponentWithFallback(page, _self.get_b(_vueReactivity))
            setElementInsertionState(siblingContext, null)
            createElementSlot(page, "default", null)
            return@createElementIf element
        }, {
            val element = _refCache1.invoke()
            // Here the slot goes straight into the text element with no context, and it is created
            // before the effect rather than after it as in the other branch.
            setElementInsertionState(element, null)
            createElementSlot(page, "default", null)
            renderElementEffect({ initial:Boolean ->
                if (!initial && (_self.get_flag0() and 0x8000) == 0) { _self.get_p(_vueReactivity) } else { (element as UniTextElement).hoverStartTime(_self.get_p(_vueReactivity)) }; 
                // Example: if q is the only key set since the flags were last clear, _setData("q",
                // 300) adds bit 0x10000, so a later non-initial run passes 300 to hoverStayTime
                // while p and r are only read.
                if (!initial && (_self.get_flag0() and 0x10000) == 0) { _self.get_q(_vueReactivity) } else { (element as UniTextElement).hoverStayTime(_self.get_q(_vueReactivity)) }; 
                if (!initial && (_self.get_flag0() and 0x20000) == 0) { _self.get_r(_vueReactivity) } else { (element as UniTextElement).hoverStopPropagation(_self.get_r(_vueReactivity)) }; 
            })
            return@createElementIf element
        })
    }

    /**
     * Builds the same two branches as native views without any hover settings, so only a and b are
     * read reactively here.
     */
    override fun _renderNativeView(): Any? {

        val page = this.get_page()
        val _vueReactivity = get__nativeViewVueReactivity()
        val _self = this

        // Index 0 is the container, which honours flatten, and index 1 is a text view created with
        // false; the branch below returns index 0.
        val _refCache = nativeViewFactory(page, { _page: UniPage ->
            return@nativeViewFactory arrayOf(_page.createNativeView(if (_self.get_flatten() != 0) {
                _self.get_flatten() == 1
            } else {
                false
            }), _page.createNativeTextView(false))

        }, true)

        val _refCache1 = nativeViewFactory(page, { _page: UniPage ->
            return@nativeViewFactory arrayOf(_page.createNativeTextView(if (_self.get_flatten() != 0) {
                _self.get_flatten() == 1
            } else {
                false
            }))

        }, true)

        return createNativeViewIf(page, {
            return@createNativeViewIf _self.get_a(_vueReactivity)
        }, {
            val views = _refCache.invoke()
            val curView:UniNativeBaseView = views[0]
            val childView:UniNativeBaseView = views[1]
            // The component from b and then the default slot are created after the views are taken
            // from the cache, in the same order as in element mode.
            createNativeViewComponentWithFallback(page, _self.get_b(_vueReactivity))
            createNativeViewSlot(page, "default", null)
            return@createNativeViewIf curView
        }, {
            // The false branch holds a single text view, so only index 0 exists.
            val views = _refCache1.invoke()
            val curView:UniNativeBaseView = views[0]
            createNativeViewSlot(page, "default", null)
            return@createNativeViewIf curView
        })
    }

}
