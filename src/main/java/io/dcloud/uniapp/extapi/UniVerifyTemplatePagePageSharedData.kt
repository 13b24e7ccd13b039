/*
 * Holds one page's shared data fields and renders them in two forms: an element tree with reactive
 * text, and a set of native views with a reactive image source. A write goes through _setData,
 * which stores the value, queues jobs for its key and sets that key's bit in _flag0. Each renderer
 * builds its structure through a factory, then finds nodes by tree position or array index, and
 * then attaches render effects and the components held in a and c. Those effects read fields
 * through the get_ methods so that reactivity tracks them, and they write to the UI only on their
 * first run or when the field's bit is set.
 */
package io.dcloud.uniapp.extapi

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
 * Dirty bits in _flag0 are a=1, b=2, c=4, j=512, k=1024, l=2048, m=4096 and n=8192; the effects
 * below test the same values, so a key's bit must stay the same in both places.
 */
class UniVerifyTemplatePagePageSharedData(scope: Any, options: UniSharedDataComponentOptions): UniSharedDataPage(scope, options) {
    override fun get_filename(): String = "uni_modules/uni-verify/pages/verifyTemplatePage/verifyTemplatePage.uvue";
    /**
     * Text for the default slot of component a in the element render.
     */
    var b: String = "";
    /**
     * Nullable components: a is created in both renderers with a default slot, and c is created
     * without slots.
     */
    var a: UniSharedDataComponent? = null;
    var c: UniSharedDataComponent? = null;
    var j: String = "";
    var k: String = "";
    var l: String = "";
    var m: String = "";
    var n: String = "";
    // Stores the value for the key, queues its jobs and marks the key dirty in the flag mask
    override fun _setData(key: String, value: Any?) {
        // Keys not listed here are ignored. The String casts throw ClassCastException on null or
        // on a non-String value, while a and c also accept null.
        when (key) {
            "a" -> {
                this.a = value as UniSharedDataComponent?;
                this._queueJobs("a");
                this._flag0 = this._flag0 or 1;
            }
            "b" -> {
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
    /**
     * Only the pair fid 1 and eid 10 gets a layout, with fixed text; every other pair does
     * nothing.
     */
    override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
        if (fid == 1 && eid == 10) {
            this._page.createTextLayout(nodeId).setText("登录即同意")
        }
    }
    /**
     * Builds the element tree, finds its nodes by walking from the root and attaches text effects
     * for b, j, l, m and n.
     */
    override fun _renderKotlinElement(): Any? {
        val data = this;
        val currentPage = data._page;
        val reactivity = __elementVueReactivity;
        // The root's flag is false when _flatten is 0, true when it is 1, and false for any other
        // value, such as 2.
        val buildRoot = { page: UniPage ->
            val root = page.createViewElement(if (data._flatten != 0) (1 == data._flatten) else false)
            val pageContent = page.createViewElement(false)
            pageContent.setId("uni-verify-id-page-content")
            val rows = page.createViewElement(false)
            val firstRow = page.createViewElement(false)
            firstRow.appendChild(page.createTextElement(false))
            rows.appendChild(firstRow)
            val numberRow = page.createViewElement(false)
            numberRow.appendChild(page.createImageElement(false))
            val numberText = page.createTextElement(false)
            numberText.setId("uni-verify-id-number-text")
            numberRow.appendChild(numberText)
            val sloganText = page.createTextElement(false)
            sloganText.setId("uni-verify-id-slogan-text")
            numberRow.appendChild(sloganText)
            rows.appendChild(numberRow)
            val privacyRow = page.createViewElement(false)
            privacyRow.appendChild(page.createComment(""))
            privacyRow.appendChild(page.createTextElement(false))
            val privacyText = page.createTextElement(false)
            privacyText.setId("uni-verify-id-privacy-text")
            privacyRow.appendChild(privacyText)
            rows.appendChild(privacyRow)
            pageContent.appendChild(rows)
            root.appendChild(pageContent)
            root
        }
        // Makes a fresh text node each time the slot of component a renders.
        val createText = fun(): Any? { return currentPage.createTextNode() }
        // elementFactory returns a function, and that function is called at once to get the root
        // element.
        val rootElement = elementFactory(currentPage, buildRoot, true)()
        // Walks root, then page-content, then the first row. firstRowText is that row's text,
        // numberText is the number text, sloganText is the slogan text, privacyRow is the last
        // row, and privacyText is the privacy text, two siblings after the placeholder comment.
        // Changing the tree shape above breaks this walk.
        val firstRow = childElement(childElement(childElement(rootElement)))
        val firstRowText = childElement(firstRow)
        val numberRow = nextElement(firstRow)
        val numberText = nextElement(childElement(numberRow))
        val sloganText = nextElement(numberText)
        val privacyRow = nextElement(numberRow)
        val privacyAnchor = childElement(privacyRow)
        val privacyText = nextElement(nextElement(privacyAnchor))
        // The insertion state is numberRow with a null anchor while component a is created; it is
        // changed before component c is created.
        setElementInsertionState(numberRow, null)
        val headerComponent = data.get_a(reactivity);
        createElementComponentWithFallback(currentPage, headerComponent, null, _uM(
            "default" to fun(): Any? {
                // Each call of the slot makes its own node, bound only to b.
                val textNode = createText() as UniText
                // The text is only written on the first run or when its flag is set; otherwise it is just read for tracking
                renderElementEffect(fun(isInit: Boolean) {
                    if (!isInit && ((data._flag0 and 2) == 0)) {
                        data.get_b(reactivity)
                    } else {
                        setElementText(textNode, data.get_b(reactivity))
                    }
                })
                return textNode
            }
        ))
        // The text nodes are looked up once here, so the effects hold direct references and do not
        // walk the tree again.
        val firstRowTextNode = childElement(firstRowText)
        val numberTextNode = childElement(numberText)
        val sloganTextNode = childElement(sloganText)
        // One effect covers three texts. For example, if only l has changed, _flag0 has bit 2048
        // set, so only numberTextNode is rewritten, while j and m are only read so they stay
        // tracked. Bit 1024 (k) is not checked here.
        renderElementEffect(fun(isInit: Boolean) {
            if (!isInit && ((data._flag0 and 512) == 0)) {
                data.get_j(reactivity)
            } else {
                setElementText(firstRowTextNode, data.get_j(reactivity))
            }
            if (!isInit && ((data._flag0 and 2048) == 0)) {
                data.get_l(reactivity)
            } else {
                setElementText(numberTextNode, data.get_l(reactivity))
            }
            if (!isInit && ((data._flag0 and 4096) == 0)) {
                data.get_m(reactivity)
            } else {
                setElementText(sloganTextNode, data.get_m(reactivity))
            }
        })
        // The anchor for component c is the placeholder comment at the start of privacyRow.
        setElementInsertionState(privacyRow, privacyAnchor)
        createElementComponentWithFallback(currentPage, data.get_c(reactivity))
        val privacyTextNode = childElement(privacyText)
        // This effect is kept apart from the one above, so a change to n alone reruns only this
        // one.
        renderElementEffect(fun(isInit: Boolean) {
            if (!isInit && ((data._flag0 and 8192) == 0)) {
                data.get_n(reactivity)
            } else {
                setElementText(privacyTextNode, data.get_n(reactivity))
            }
        })
        return rootElement
    }
    /**
     * Native counterpart: it binds k to the image source and creates components a and c. The text
     * fields get no effect here.
     */
    override fun _renderNativeView(): Any? {
        val data = this;
        val currentPage = data._page;
        val reactivity = __nativeViewVueReactivity;
        // The returned array order sets the indexes read below, so adding or reordering views
        // means updating those indexes.
        val buildRootViews = { page: UniPage ->
            val rootView = page.createNativeView(if (data._flatten != 0) (1 == data._flatten) else false)
            val pageContentView = page.createNativeView(false)
            val rowsView = page.createNativeView(false)
            val firstRowView = page.createNativeView(false)
            val firstRowTextView = page.createNativeTextView(false)
            val numberRowView = page.createNativeView(false)
            val imageView = page.createNativeImageView(false)
            val numberTextView = page.createNativeTextView(false)
            val sloganTextView = page.createNativeTextView(false)
            val privacyRowView = page.createNativeView(false)
            val privacyRowTextView = page.createNativeTextView(false)
            val privacyTextView = page.createNativeTextView(false)
            arrayOf<UniNativeBaseView>(rootView, pageContentView, rowsView, firstRowView, firstRowTextView, numberRowView, imageView, numberTextView, sloganTextView, privacyRowView, privacyRowTextView, privacyTextView)
        }
        // The default slot of component a gets a shared block vector here instead of a text node.
        val createSharedBlock = fun(): Any? { return createNativeViewSharedBlockVector() }
        // As with elements, nativeViewFactory returns a function, which is called at once to get
        // the views array.
        val views = nativeViewFactory(currentPage, buildRootViews, true)()
        val rootView = views[0]
        val pageContentView = views[1]
        val rowsView = views[2]
        val firstRowView = views[3]
        val firstRowTextView = views[4]
        val numberRowView = views[5]
        val imageView = views[6]
        val numberTextView = views[7]
        val sloganTextView = views[8]
        val privacyRowView = views[9]
        val privacyRowTextView = views[10]
        val privacyTextView = views[11]
        // Writes the image source on the first run or when bit 1024 is set; otherwise k is only
        // read for tracking. The cast assumes index 6 holds an image view.
        renderNativeViewEffect(fun(isInit: Boolean) {
            if (!isInit && ((data._flag0 and 1024) == 0)) {
                data.get_k(reactivity)
            } else {
                (imageView as UniNativeImageView).src(data.get_k(reactivity))
            }
        })
        createNativeViewComponentWithFallback(currentPage, data.get_a(reactivity), null, _uM(
            "default" to fun(): Any? {
                return createSharedBlock()
            }
        ))
        createNativeViewComponentWithFallback(currentPage, data.get_c(reactivity))
        return rootView
    }
    /**
     * Each getter records a GET on its own key with the reactivity passed in, and then returns the
     * field. The element and native renderers pass different reactivity objects, so each tracks
     * its own reads.
     */
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    /**
     * Returns the text for the slot of component a.
     */
    fun get_b(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "b")
        return this.b
    }
    fun get_c(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "c")
        return this.c
    }
    /**
     * Returns the text for the first row's text node.
     */
    fun get_j(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "j")
        return this.j
    }
    /**
     * Returns the image source used by the native render.
     */
    fun get_k(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "k")
        return this.k
    }
    /**
     * Returns the text for numberText.
     */
    fun get_l(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "l")
        return this.l
    }
    /**
     * Returns the text for sloganText.
     */
    fun get_m(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "m")
        return this.m
    }
    /**
     * Returns the text for privacyText.
     */
    fun get_n(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "n")
        return this.n
    }
}
