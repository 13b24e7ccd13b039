/*
 * Builds and keeps current the openLocation page view from the shared data fields a, h, l, o, q, s
 * and u. _setData stores a value, queues jobs under its key and sets that key's bit in flag0, and
 * each get_ method records a GET on the same key before it returns. _renderKotlinElement builds a
 * fixed element tree once, places component a at a comment anchor, and runs one effect that writes
 * the six strings into their text nodes. On later runs the effect rewrites only the texts whose
 * bit is set. _renderNativeView builds a flat array of 17 native views, renders component a and
 * returns the first view.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback

class UniOpenLocationPageSharedData (scope: Any, options: UniSharedDataComponentOptions): UniSharedDataPage(scope, options) {
	/**
	 * Component rendered at the comment anchor in both render paths; its type is nullable, so
	 * _setData accepts null for it.
	 */
	var a: UniSharedDataComponent? = null
	override fun get_filename(): String = "uni_modules/uni-openLocation/pages/openLocation/openLocation.uvue"
	/**
	 * The six strings start empty and are written to text nodes by the element render effect until
	 * _setData supplies other values.
	 */
	var h: String = ""
	var l: String = ""
	var o: String = ""
	var q: String = ""
	var s: String = ""
	var u: String = ""

	/**
	 * Each getter records a GET on its own key before returning, so a render effect that calls it
	 * depends on that key. Callers pass the reactivity instance of the render path they belong to.
	 */
	fun get_a(r: VueReactivity): UniSharedDataComponent? {
		r.track(this, TrackOpTypes.GET, "a")
		return a
	}
	fun get_h(r: VueReactivity): String {
		r.track(this, TrackOpTypes.GET, "h")
		return h
	}
	fun get_l(r: VueReactivity): String {
		r.track(this, TrackOpTypes.GET, "l")
		return l
	}
	fun get_o(r: VueReactivity): String {
		r.track(this, TrackOpTypes.GET, "o")
		return o
	}
	fun get_q(r: VueReactivity): String {
		r.track(this, TrackOpTypes.GET, "q")
		return q
	}
	fun get_s(r: VueReactivity): String {
		r.track(this, TrackOpTypes.GET, "s")
		return s
	}
	fun get_u(r: VueReactivity): String {
		r.track(this, TrackOpTypes.GET, "u")
		return u
	}

	/**
	 * Stores the cast value, queues jobs for the key, then ORs the key's bit into flag0: a 1, h
	 * 128, l 2048, o 16384, q 65536, s 262144, u 1048576, each a distinct power of two. An unknown
	 * key changes nothing. A wrong type makes the cast throw, and for the String cases a null does
	 * too.
	 */
	override fun _setData(key: String, value: Any?) {
		when (key) {
			"a" -> {
				this.a = value as UniSharedDataComponent?
				this._queueJobs("a")
				this.set_flag0(this.get_flag0() or 1)
			}
			"h" -> {
				this.h = value as String
				this._queueJobs("h")
				// Bit 128 is the one the effect tests for h, and every string case pairs its bit
				// with its effect test the same way, so a new field needs a fresh bit used in both
				// places.
				this.set_flag0(this.get_flag0() or 128)
			}
			"l" -> {
				this.l = value as String
				this._queueJobs("l")
				this.set_flag0(this.get_flag0() or 2048)
			}
			"o" -> {
				this.o = value as String
				this._queueJobs("o")
				this.set_flag0(this.get_flag0() or 16384)
			}
			"q" -> {
				this.q = value as String
				this._queueJobs("q")
				this.set_flag0(this.get_flag0() or 65536)
			}
			"s" -> {
				this.s = value as String
				this._queueJobs("s")
				this.set_flag0(this.get_flag0() or 262144)
			}
			"u" -> {
				this.u = value as String
				this._queueJobs("u")
				this.set_flag0(this.get_flag0() or 1048576)
			}
		}
	}
	/**
	 * Builds the element tree, finds the seven insertion points by walking child and sibling
	 * links, inserts component a, and registers the text effect; it returns the root.
	 */
	override fun _renderKotlinElement(): Any {
		val _page = this.get_page()
		val _elementReactivity = get__elementVueReactivity()
		val _data = this
		val rootFactory = elementFactory(_page, fun(__page: UniPage): UniElement {
			// The root is flattened only when get_flatten() returns exactly 1; 0, 2 or any other
			// value gives false.
			val rootElement = __page.createViewElement(if (_data.get_flatten() != 0 && _data.get_flatten() == 1) true else false)
			val elementTemp0 = __page.createViewElement(false)
			// This comment is the insertion anchor for component a (componentAnchor below), so it
			// must stay the first child of elementTemp0.
			val elementTemp1 = __page.createComment("")
			elementTemp0.appendChild(elementTemp1)
			// First row: the anchor comment, then a view holding the text element for h.
			val elementTemp2 = __page.createViewElement(false)
			val elementTemp3 = __page.createTextElement(false)
			elementTemp2.appendChild(elementTemp3)
			elementTemp0.appendChild(elementTemp2)
			rootElement.appendChild(elementTemp0)
			// Second section: a view in a view, holding an empty view and then the text element
			// for l.
			val elementTemp4 = __page.createViewElement(false)
			val elementTemp5 = __page.createViewElement(false)
			val elementTemp6 = __page.createViewElement(false)
			elementTemp5.appendChild(elementTemp6)
			val elementTemp7 = __page.createTextElement(false)
			elementTemp5.appendChild(elementTemp7)
			elementTemp4.appendChild(elementTemp5)
			rootElement.appendChild(elementTemp4)
			// Third section: a row with the texts for o and q, then a nested view whose inner view
			// holds the s text, followed by the u text.
			val elementTemp8 = __page.createViewElement(false)
			val elementTemp9 = __page.createViewElement(false)
			val elementTemp10 = __page.createTextElement(false)
			elementTemp9.appendChild(elementTemp10)
			val elementTemp11 = __page.createTextElement(false)
			elementTemp9.appendChild(elementTemp11)
			elementTemp8.appendChild(elementTemp9)
			val elementTemp12 = __page.createViewElement(false)
			val elementTemp13 = __page.createViewElement(false)
			val elementTemp14 = __page.createViewElement(false)
			val elementTemp15 = __page.createTextElement(false)
			elementTemp14.appendChild(elementTemp15)
			elementTemp13.appendChild(elementTemp14)
			val elementTemp16 = __page.createTextElement(false)
			elementTemp13.appendChild(elementTemp16)
			elementTemp12.appendChild(elementTemp13)
			elementTemp8.appendChild(elementTemp12)
			rootElement.appendChild(elementTemp8)
			return rootElement
		}, true)
		// These paths must mirror the tree built above. For example, lTextElement is elementTemp4,
		// then its first child elementTemp5, then its first child elementTemp6, then the next
		// sibling elementTemp7. Reordering appends in the factory silently retargets the texts.
		val elementRoot = rootFactory()
		val anchorRow = childElement(elementRoot)
		val componentAnchor = childElement(anchorRow)
		// Resolves to elementTemp3, the child of elementTemp2, which is the sibling after the
		// anchor.
		val hTextElement = childElement(nextElement(componentAnchor))
		val secondSection = nextElement(anchorRow)
		val lTextElement = nextElement(childElement(childElement(secondSection)))
		// oqRow resolves to elementTemp9, the first child of elementTemp8; sTextRow below resolves
		// to elementTemp14 through elementTemp12 and elementTemp13.
		val oqRow = childElement(nextElement(secondSection))
		val oTextElement = childElement(oqRow)
		val qTextElement = nextElement(oTextElement)
		val sTextRow = childElement(childElement(nextElement(oqRow)))
		val sTextElement = childElement(sTextRow)
		val uTextElement = nextElement(sTextRow)
		// The insertion state must be set before the component is created so that it lands in
		// anchorRow at the comment anchor.
		setElementInsertionState(anchorRow, componentAnchor)
		// a is read once here, outside the effect, through the element reactivity.
		createElementComponentWithFallback(_page, this.get_a(_elementReactivity))
		// setElementText writes to the first child of each text element, not to the element
		// itself.
		val hTextNode = childElement(hTextElement)
		val lTextNode = childElement(lTextElement)
		val oTextNode = childElement(oTextElement)
		val qTextNode = childElement(qTextElement)
		val sTextNode = childElement(sTextElement)
		val uTextNode = childElement(uTextElement)
		// Unchanged values are still read so their dependencies stay tracked
		renderElementEffect(fun(init: Boolean) {
			// On init every text is written. After that, a text is written only if its bit is set.
			// For example, after _setData("l", …) only lTextNode is rewritten.
			if (!init && (this.get_flag0() and 128) == 0) {
				this.get_h(_elementReactivity)
			} else {
				setElementText(hTextNode, this.get_h(_elementReactivity))
			}
			if (!init && (this.get_flag0() and 2048) == 0) {
				this.get_l(_elementReactivity)
			} else {
				setElementText(lTextNode, this.get_l(_elementReactivity))
			}
			if (!init && (this.get_flag0() and 16384) == 0) {
				this.get_o(_elementReactivity)
			} else {
				setElementText(oTextNode, this.get_o(_elementReactivity))
			}
			if (!init && (this.get_flag0() and 65536) == 0) {
				this.get_q(_elementReactivity)
			} else {
				setElementText(qTextNode, this.get_q(_elementReactivity))
			}
			if (!init && (this.get_flag0() and 262144) == 0) {
				this.get_s(_elementReactivity)
			} else {
				setElementText(sTextNode, this.get_s(_elementReactivity))
			}
			if (!init && (this.get_flag0() and 1048576) == 0) {
				this.get_u(_elementReactivity)
			} else {
				setElementText(uTextNode, this.get_u(_elementReactivity))
			}
		})
		return elementRoot
	}
	/**
	 * Creates 17 native views in the same order as the element tree's creation order, with the
	 * comment left out, so index 0 is the root. It then creates component a and returns the root.
	 * This path registers no text effect.
	 */
	override fun _renderNativeView(): Any {
		val _page = this.get_page()
		val _nativeViewReactivity = get__nativeViewVueReactivity()
		val _data = this
		val rootViewFactory = nativeViewFactory(_page, fun(__page: UniPage): Array<UniNativeBaseView> {
			// The root uses the same flatten rule as the element path: true only for get_flatten()
			// == 1.
			return arrayOf<UniNativeBaseView>(__page.createNativeView(if (_data.get_flatten() != 0) _data.get_flatten() == 1 else false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeTextView(false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeTextView(false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeTextView(false), __page.createNativeTextView(false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeTextView(false), __page.createNativeTextView(false))
		}, true)
		val views = rootViewFactory()
		val rootView = views[0]
		val nativeView1 = views[1]
		val nativeView2 = views[2]
		val nativeView3 = views[3]
		val nativeView4 = views[4]
		val nativeView5 = views[5]
		val nativeView6 = views[6]
		val nativeView7 = views[7]
		val nativeView8 = views[8]
		val nativeView9 = views[9]
		val nativeView10 = views[10]
		val nativeView11 = views[11]
		val nativeView12 = views[12]
		val nativeView13 = views[13]
		val nativeView14 = views[14]
		val nativeView15 = views[15]
		val nativeView16 = views[16]
		// a is read through the native-view reactivity, so this read is tracked apart from the
		// element path's read.
		createNativeViewComponentWithFallback(_page, this.get_a(_nativeViewReactivity))
		return rootView
	}
}
