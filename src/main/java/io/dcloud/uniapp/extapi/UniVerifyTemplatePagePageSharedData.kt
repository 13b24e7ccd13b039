package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeImageView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.vapor.UniText
import io.dcloud.uniappxv.vue.*
import io.dcloud.uts._uM

/**
 * Shared data for the verify template page. Each key has one bit in _flag0: a=1, b=2, c=4, j=512,
 * k=1024, l=2048, m=4096, n=8192. The render effects test these bits to decide whether to rewrite
 * their output.
 */
class UniVerifyTemplatePagePageSharedData(scope: Any, options: UniSharedDataComponentOptions): UniSharedDataPage(scope, options) {
    override fun get_filename(): String = "uni_modules/uni-verify/pages/verifyTemplatePage/verifyTemplatePage.uvue";
    var b: String = "";
    var a: UniSharedDataComponent? = null;
    var c: UniSharedDataComponent? = null;
    var j: String = "";
    var k: String = "";
    var l: String = "";
    var m: String = "";
    var n: String = "";
    // Stores the value for the key, queues its jobs and marks the key dirty in the flag mask
    override fun _setData(key: String, value: Any?) {
        // An unknown key matches no branch, so it is ignored and sets no flag bit.
        when (key) {
            "a" -> {
                this.a = value as UniSharedDataComponent?;
                this._queueJobs("a");
                this._flag0 = this._flag0 or 1;
            }
            "b" -> {
                // A non-String value, including null, fails this cast and throws. Only a and c
                // accept null.
                this.b = value as String;
                this._queueJobs("b");
                this._flag0 = this._flag0 or 2;
            }
            "c" -> {
                this.c = value as UniSharedDataComponent?;
                this._queueJobs("c");
                this._flag0 = this._flag0 or 4;
            }
            "j" -> {
                this.j = value as String;
                this._queueJobs("j");
                this._flag0 = this._flag0 or 512;
            }
            "k" -> {
                this.k = value as String;
                this._queueJobs("k");
                this._flag0 = this._flag0 or 1024;
            }
            "l" -> {
                this.l = value as String;
                this._queueJobs("l");
                this._flag0 = this._flag0 or 2048;
            }
            "m" -> {
                this.m = value as String;
                this._queueJobs("m");
                this._flag0 = this._flag0 or 4096;
            }
            "n" -> {
                this.n = value as String;
                this._queueJobs("n");
                this._flag0 = this._flag0 or 8192;
            }
        }
    }
    override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
        // Only the pair fid 1, eid 10 gets a fixed text layout. Any other pair leaves the node
        // without one.
        if (fid == 1 && eid == 10) {
            this._page.createTextLayout(nodeId).setText("登录即同意")
        }
    }
    override fun _renderKotlinElement(): Any? {
        val data = this;
        val currentPage = data._page;
        val reactivity = __elementVueReactivity;
        // A _flatten of 1 makes the root flattened. Zero or any other value does not. The child
        // order built here is the path that the childElement and nextElement walk below depends
        // on.
        val `_renderKotlinElement$viewdiff` = { page: UniPage ->
            val view = page.createViewElement(if (data._flatten != 0) (1 == data._flatten) else false)
            val view2 = page.createViewElement(false)
            view2.setId("uni-verify-id-page-content")
            val view3 = page.createViewElement(false)
            val view4 = page.createViewElement(false)
            view4.appendChild(page.createTextElement(false))
            view3.appendChild(view4)
            val view5 = page.createViewElement(false)
            view5.appendChild(page.createImageElement(false))
            val text = page.createTextElement(false)
            text.setId("uni-verify-id-number-text")
            view5.appendChild(text)
            val text2 = page.createTextElement(false)
            text2.setId("uni-verify-id-slogan-text")
            view5.appendChild(text2)
            view3.appendChild(view5)
            val view6 = page.createViewElement(false)
            view6.appendChild(page.createComment(""))
            view6.appendChild(page.createTextElement(false))
            val text3 = page.createTextElement(false)
            text3.setId("uni-verify-id-privacy-text")
            view6.appendChild(text3)
            view3.appendChild(view6)
            view2.appendChild(view3)
            view.appendChild(view2)
            view
        }
        val createText = fun(): Any? { return currentPage.createTextNode() }
        val rootElement = elementFactory(currentPage, `_renderKotlinElement$viewdiff`, true)() as UniElement
        // Walks root, then page-content, then the first row. childElement2 is that row's text,
        // nextElement2 is the number text, nextElement3 is the slogan text, nextElement4 is the
        // last row, and nextElement5 is the privacy text, two siblings after the placeholder
        // comment. Changing the tree shape above breaks this walk.
        val childElement1 = childElement(childElement(childElement(rootElement)))
        val childElement2 = childElement(childElement1)
        val nextElement1 = nextElement(childElement1)
        val nextElement2 = nextElement(childElement(nextElement1))
        val nextElement3 = nextElement(nextElement2)
        val nextElement4 = nextElement(nextElement1)
        val childElement3 = childElement(nextElement4)
        val nextElement5 = nextElement(nextElement(childElement3))
        // Component a is inserted into the second row with no anchor.
        setElementInsertionState(nextElement1, null)
        val headerComponent = data.get_a(reactivity);
        createElementComponentWithFallback(currentPage, headerComponent, null, _uM(
            "default" to fun(): Any? {
                val createText2 = createText() as UniText
                // The text is only written on the first run or when its flag is set; otherwise it is just read for tracking
                renderElementEffect(fun(isInit: Boolean) {
                    if (!isInit && ((data._flag0 and 2) == 0)) {
                        data.get_b(reactivity)
                    } else {
                        setElementText(createText2, data.get_b(reactivity))
                    }
                })
                return createText2
            }
        ))
        val childElement4 = childElement(childElement2)
        val childElement5 = childElement(nextElement2)
        val childElement6 = childElement(nextElement3)
        // j, l and m share one effect. Each getter runs even when its bit is clear so the effect
        // stays subscribed to all three keys. Only texts whose bit is set are rewritten.
        renderElementEffect(fun(isInit: Boolean) {
            if (!isInit && ((data._flag0 and 512) == 0)) {
                data.get_j(reactivity)
            } else {
                setElementText(childElement4, data.get_j(reactivity))
            }
            if (!isInit && ((data._flag0 and 2048) == 0)) {
                data.get_l(reactivity)
            } else {
                setElementText(childElement5, data.get_l(reactivity))
            }
            if (!isInit && ((data._flag0 and 4096) == 0)) {
                data.get_m(reactivity)
            } else {
                setElementText(childElement6, data.get_m(reactivity))
            }
        })
        // Component c is anchored at the placeholder comment in the last row.
        setElementInsertionState(nextElement4, childElement3)
        createElementComponentWithFallback(currentPage, data.get_c(reactivity))
        val childElement7 = childElement(nextElement5)
        renderElementEffect(fun(isInit: Boolean) {
            if (!isInit && ((data._flag0 and 8192) == 0)) {
                data.get_n(reactivity)
            } else {
                setElementText(childElement7, data.get_n(reactivity))
            }
        })
        return rootElement
    }
    override fun _renderNativeView(): Any? {
        val data = this;
        val currentPage = data._page;
        val reactivity = __nativeViewVueReactivity;
        val `_renderNativeView$viewdiff` = { page: UniPage ->
            val nativeView = page.createNativeView(if (data._flatten != 0) (1 == data._flatten) else false)
            val nativeView2 = page.createNativeView(false)
            val nativeView3 = page.createNativeView(false)
            val nativeView4 = page.createNativeView(false)
            val nativeTextView = page.createNativeTextView(false)
            val nativeView5 = page.createNativeView(false)
            val nativeImageView = page.createNativeImageView(false)
            val nativeTextView2 = page.createNativeTextView(false)
            val nativeTextView3 = page.createNativeTextView(false)
            val nativeView6 = page.createNativeView(false)
            val nativeTextView4 = page.createNativeTextView(false)
            val nativeTextView5 = page.createNativeTextView(false)
            arrayOf<UniNativeBaseView>(nativeView, nativeView2, nativeView3, nativeView4, nativeTextView, nativeView5, nativeImageView, nativeTextView2, nativeTextView3, nativeView6, nativeTextView4, nativeTextView5)
        }
        val createSharedBlock = fun(): Any? { return createNativeViewSharedBlockVector() }
        // These indices follow the creation order in the array above. views[6] is the only image
        // view, so reordering that array breaks the cast below.
        val views = nativeViewFactory(currentPage, `_renderNativeView$viewdiff`, true)() as Array<UniNativeBaseView>
        val uniNativeBaseView = views[0]
        val uniNativeBaseView2 = views[1]
        val uniNativeBaseView3 = views[2]
        val uniNativeBaseView4 = views[3]
        val uniNativeBaseView5 = views[4]
        val uniNativeBaseView6 = views[5]
        val uniNativeBaseView7 = views[6]
        val uniNativeBaseView8 = views[7]
        val uniNativeBaseView9 = views[8]
        val uniNativeBaseView10 = views[9]
        val uniNativeBaseView11 = views[10]
        val uniNativeBaseView12 = views[11]
        // The image source comes from k and is set only on the native side. It is applied on the
        // first run or when bit 1024 is set.
        renderNativeViewEffect(fun(isInit: Boolean) {
            if (!isInit && ((data._flag0 and 1024) == 0)) {
                data.get_k(reactivity)
            } else {
                (uniNativeBaseView7 as UniNativeImageView).src(data.get_k(reactivity))
            }
        })
        // On the native side the default slot of component a yields a shared block vector instead
        // of a text node.
        createNativeViewComponentWithFallback(currentPage, data.get_a(reactivity), null, _uM(
            "default" to fun(): Any? {
                return createSharedBlock()
            }
        ))
        createNativeViewComponentWithFallback(currentPage, data.get_c(reactivity))
        return uniNativeBaseView
    }
    /**
     * Each getter records a GET on its key before returning it. This is what lets _setData and
     * _queueJobs re-run the effects that read the key.
     */
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    fun get_b(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "b")
        return this.b
    }
    fun get_c(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "c")
        return this.c
    }
    fun get_j(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "j")
        return this.j
    }
    fun get_k(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "k")
        return this.k
    }
    fun get_l(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "l")
        return this.l
    }
    fun get_m(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "m")
        return this.m
    }
    fun get_n(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "n")
        return this.n
    }
}
