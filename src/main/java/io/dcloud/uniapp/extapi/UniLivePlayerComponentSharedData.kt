/*
 * Holds the shared data for a live-player component and builds both its element tree and its
 * native view tree from the same fields. Data arrives through _setData, which stores the value,
 * queues jobs under its key and sets one bit of _flag0. The get_ methods record a reactive read
 * before returning a field. Each render method builds its tree once through a factory, walks to
 * the nodes it needs, and registers effects. On the first run an effect writes every field it
 * covers; on later runs it writes only the fields whose bit is set. The component held in a is
 * created between the effects in both trees.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeImageView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback

class UniLivePlayerComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): super(scope, options);
    override fun get_filename(): String = "uni_modules/uni-live-player/components/live-player/live-player.uvue";
    var a: UniSharedDataComponent? = null;
    /**
     * Each get_ method first calls track with this object, GET and the field's key, so the read is
     * recorded against the running effect; reading the var directly records nothing.
     */
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    var ab: String = "";
    fun get_ab(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "ab")
        return this.ab
    }
    var ad: String = "";
    fun get_ad(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "ad")
        return this.ad
    }
    var l: String = "";
    fun get_l(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "l")
        return this.l
    }
    var n: String = "";
    fun get_n(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "n")
        return this.n
    }
    var p: String = "";
    fun get_p(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "p")
        return this.p
    }
    var r: String = "";
    fun get_r(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "r")
        return this.r
    }
    var u: String = "";
    fun get_u(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "u")
        return this.u
    }
    var x: String = "";
    fun get_x(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "x")
        return this.x
    }
    var z: String = "";
    fun get_z(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "z")
        return this.z
    }
    override fun _setData(key: String, value: Any?) {
        // each field sets its own bit in _flag0 so the render effects know what changed
        when (key) {
            "a" -> {
                // Only a accepts null. The String keys below use as String, which throws
                // ClassCastException on null or a non-String value. A key not listed matches no
                // branch and changes nothing.
                this.a = value as UniSharedDataComponent?
                this._queueJobs("a")
                this._flag0 = this._flag0 or 1;
            }
            "l" -> {
                this.l = value as String
                this._queueJobs("l")
                // Example: _setData("l", s) sets the 2048 bit of _flag0, which the native-view
                // effect checks before calling src on the player image.
                this._flag0 = this._flag0 or 2048;
            }
            "n" -> {
                this.n = value as String
                this._queueJobs("n")
                this._flag0 = this._flag0 or 8192;
            }
            "p" -> {
                this.p = value as String
                this._queueJobs("p")
                this._flag0 = this._flag0 or 32768;
            }
            "r" -> {
                this.r = value as String
                this._queueJobs("r")
                this._flag0 = this._flag0 or 131072;
            }
            "u" -> {
                this.u = value as String
                this._queueJobs("u")
                this._flag0 = this._flag0 or 1048576;
            }
            "x" -> {
                this.x = value as String
                this._queueJobs("x")
                this._flag0 = this._flag0 or 8388608;
            }
            "z" -> {
                this.z = value as String
                this._queueJobs("z")
                this._flag0 = this._flag0 or 33554432;
            }
            "ab" -> {
                this.ab = value as String
                this._queueJobs("ab")
                // Keys are matched by exact string, so "ab" and "ad" have their own branches and
                // bits and do not touch a's bit 1.
                this._flag0 = this._flag0 or 134217728;
            }
            "ad" -> {
                this.ad = value as String
                this._queueJobs("ad")
                this._flag0 = this._flag0 or 536870912;
            }
        }
    }
    override fun _renderKotlinElement(): Any {
        val __page = this._page;
        val __reactivity = __elementVueReactivity;
        val _this = this;
        // The root's flatten argument is true only when _flatten equals 1. The lambda builds a
        // fixed tree: root > wrapper > playerBox, which holds a native view, an image, textBox and
        // controls. Controls holds leftGroup (two images) and rightGroup (image, labelBox, two
        // images), and labelBox holds text, an empty comment, text. The walk below depends on this
        // exact shape.
        val _elementFactory = elementFactory(__page, { __pageFactory ->
            val elementRoot = __pageFactory.createCustomNativeElement("live-player", if (_this._flatten != 0 && _this._flatten == 1) true else false)
            val wrapper = __pageFactory.createViewElement(false)
            val playerBox = __pageFactory.createViewElement(false)
            playerBox.id = "livePlayer"
            playerBox.appendChild(__pageFactory.createNativeViewElement())
            playerBox.appendChild(__pageFactory.createImageElement(false))
            val textBox = __pageFactory.createViewElement(false)
            textBox.appendChild(__pageFactory.createTextElement(false))
            playerBox.appendChild(textBox)
            val controls = __pageFactory.createViewElement(false)
            val leftGroup = __pageFactory.createViewElement(false)
            leftGroup.appendChild(__pageFactory.createImageElement(false))
            leftGroup.appendChild(__pageFactory.createImageElement(false))
            controls.appendChild(leftGroup)
            val rightGroup = __pageFactory.createViewElement(false)
            rightGroup.appendChild(__pageFactory.createImageElement(false))
            val labelBox = __pageFactory.createViewElement(false)
            labelBox.appendChild(__pageFactory.createTextElement(false))
            // This empty comment becomes slotAnchor, the anchor given to setElementInsertionState
            // just before the component from a is created.
            labelBox.appendChild(__pageFactory.createComment(""))
            labelBox.appendChild(__pageFactory.createTextElement(false))
            rightGroup.appendChild(labelBox)
            rightGroup.appendChild(__pageFactory.createImageElement(false))
            rightGroup.appendChild(__pageFactory.createImageElement(false))
            controls.appendChild(rightGroup)
            playerBox.appendChild(controls)
            wrapper.appendChild(playerBox)
            elementRoot.appendChild(wrapper)
            elementRoot
        }, true);
        // Calling the factory yields the root; every childElement/nextElement step below assumes
        // the shape built above.
        val rendererElement = _elementFactory();
        // Trace: root > wrapper > playerBox > native view element, then two nextElement steps pass
        // the image and land on textBox.
        val textBoxNode = nextElement(nextElement(childElement(childElement(childElement(rendererElement)))));
        val textBoxText = childElement(textBoxNode);
        // nextElement(textBox) is controls, and its first child is leftGroup.
        val leftGroupNode = childElement(nextElement(textBoxNode));
        nextElement(childElement(leftGroupNode));
        // nextElement(leftGroup) is rightGroup; stepping past its first image gives labelBox.
        val labelBoxNode = nextElement(childElement(nextElement(leftGroupNode)));
        val labelFirstText = childElement(labelBoxNode);
        val slotAnchor = nextElement(labelFirstText);
        val labelSecondText = nextElement(slotAnchor);
        nextElement(nextElement(labelBoxNode));
        // The text targets are the children of the text elements, fetched before the effects
        // capture them.
        val textBoxTextNode = childElement(textBoxText);
        val labelFirstTextNode = childElement(labelFirstText);
        // write only on a forced run or when the field's bit is set; otherwise just read it to stay tracked
        renderElementEffect({ initial ->
            if (initial || (_this._flag0 and 8192) != 0) {
                // n goes to the text inside textBox and x to the first text in labelBox.
                setElementText(textBoxTextNode, _this.get_n(__reactivity));
            } else {
                _this.get_n(__reactivity);
            }
            if (initial || (_this._flag0 and 8388608) != 0) {
                setElementText(labelFirstTextNode, _this.get_x(__reactivity));
            } else {
                _this.get_x(__reactivity);
            }
        });
        // Runs before createElementComponentWithFallback so the component from a is placed against
        // labelBox and slotAnchor, between the two label texts.
        setElementInsertionState(labelBoxNode, slotAnchor);
        createElementComponentWithFallback(__page, _this.get_a(__reactivity));
        // The z effect is registered after the component from a, so on the first run n and x are
        // written before that component is created and z after it.
        val labelSecondTextNode = childElement(labelSecondText);
        renderElementEffect({ initial ->
            if (initial || (_this._flag0 and 33554432) != 0) {
                setElementText(labelSecondTextNode, _this.get_z(__reactivity));
            } else {
                _this.get_z(__reactivity);
            }
        });
        return rendererElement;
    }
    override fun _renderNativeView(): Any {
        val __page = this._page;
        val __reactivity = __nativeViewVueReactivity;
        val _this = this;
        // Views are listed in the same depth-first order as the element tree, without the comment.
        // Index 0 is the root, 3 the custom view, 4 an image, 6 a text view, 9 and 10 the left
        // images, 12 an image, 14 and 15 the label texts, 16 and 17 the trailing images. Images 4
        // and 12 get mode(1).
        val _nativeViewFactory = nativeViewFactory(__page, { __pageFactory -> arrayOf<UniNativeBaseView>(__pageFactory.createNativeView(if (_this._flatten != 0 && _this._flatten == 1) true else false), __pageFactory.createNativeView(false), __pageFactory.createNativeView(false), __pageFactory.createNativeCustomView(), __pageFactory.createNativeImageView(false).also { it.mode(1) }, __pageFactory.createNativeView(false), __pageFactory.createNativeTextView(false), __pageFactory.createNativeView(false), __pageFactory.createNativeView(false), __pageFactory.createNativeImageView(false), __pageFactory.createNativeImageView(false), __pageFactory.createNativeView(false), __pageFactory.createNativeImageView(false).also { it.mode(1) }, __pageFactory.createNativeView(false), __pageFactory.createNativeTextView(false), __pageFactory.createNativeTextView(false), __pageFactory.createNativeImageView(false), __pageFactory.createNativeImageView(false)) }, true);
        val views = _nativeViewFactory();
        // These indexes depend on the array order above; adding or removing a view shifts every
        // later index.
        val rootView = views[0];
        val playerImage = views[4];
        val leftImage1 = views[9];
        val leftImage2 = views[10];
        val rightImage = views[12];
        val endImage1 = views[16];
        val endImage2 = views[17];
        // This effect only sets image sources: l on view 4, p and r on views 9 and 10, u on view
        // 12. Each cast requires the view at that index to have come from createNativeImageView.
        // No text is set on the native text views here.
        renderNativeViewEffect({ initial ->
            if (initial || (_this._flag0 and 2048) != 0) {
                (playerImage as UniNativeImageView).src(_this.get_l(__reactivity))
            } else {
                // Reading without writing keeps l tracked, so a later change to l still reruns
                // this effect.
                _this.get_l(__reactivity);
            }
            if (initial || (_this._flag0 and 32768) != 0) {
                (leftImage1 as UniNativeImageView).src(_this.get_p(__reactivity))
            } else {
                _this.get_p(__reactivity);
            }
            if (initial || (_this._flag0 and 131072) != 0) {
                (leftImage2 as UniNativeImageView).src(_this.get_r(__reactivity))
            } else {
                _this.get_r(__reactivity);
            }
            if (initial || (_this._flag0 and 1048576) != 0) {
                (rightImage as UniNativeImageView).src(_this.get_u(__reactivity))
            } else {
                _this.get_u(__reactivity);
            }
        });
        // As on the element side, the component from a is created between the two effects, so the
        // ab and ad sources are first set after it.
        createNativeViewComponentWithFallback(__page, _this.get_a(__reactivity));
        // ab goes to view 16 and ad to view 17, each gated by its own _flag0 bit.
        renderNativeViewEffect({ initial ->
            if (initial || (_this._flag0 and 134217728) != 0) {
                (endImage1 as UniNativeImageView).src(_this.get_ab(__reactivity))
            } else {
                _this.get_ab(__reactivity);
            }
            if (initial || (_this._flag0 and 536870912) != 0) {
                (endImage2 as UniNativeImageView).src(_this.get_ad(__reactivity))
            } else {
                _this.get_ad(__reactivity);
            }
        });
        // Returns views[0], the only view created with the _flatten check.
        return rootView;
    }
}
