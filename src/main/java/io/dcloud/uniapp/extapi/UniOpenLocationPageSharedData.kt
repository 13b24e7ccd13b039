package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniViewElement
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

/**
 * Page data keyed by single-letter names. Each setter marks a bit in flag0, so the render effect
 * rewrites only the texts that changed.
 */
class UniOpenLocationPageSharedData (scope: Any, options: UniSharedDataComponentOptions): UniSharedDataPage(scope, options) {
	var a: UniSharedDataComponent? = null
	override fun get_filename(): String = "uni_modules/uni-openLocation/pages/openLocation/openLocation.uvue"
	var h: String = ""
	var l: String = ""
	var o: String = ""
	var q: String = ""
	var s: String = ""
	var u: String = ""

	/**
	 * Records a GET on this object under the field's key before returning, so an effect that reads
	 * through it reruns when _setData changes that key.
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
	 * Dirty bits: a=1, h=128, l=2048, o=16384, q=65536, s=262144, u=1048576. They must match the
	 * masks in the render effect. Unknown keys are ignored. A null or non-String value for a
	 * String key makes the cast throw before anything is stored.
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
	override fun _renderKotlinElement(): Any {
		val _page = this.get_page()
		val _elementReactivity = get__elementVueReactivity()
		val _data = this
		val elementRenderFn = elementFactory(_page, fun(__page: UniPage): UniElement {
			// The root is flattened only when get_flatten() is exactly 1. Any other value,
			// including 0, gives a plain view.
			val elementInsert = __page.createViewElement(if (_data.get_flatten() != 0 && _data.get_flatten() == 1) true else false) as UniViewElement
			val elementTemp0 = __page.createViewElement(false) as UniViewElement
			// This comment is the insertion anchor for component a (elementSlot1 below), so it
			// must stay the first child of elementTemp0.
			val elementTemp1 = __page.createComment("")
			elementTemp0.appendChild(elementTemp1 as UniElement)
			val elementTemp2 = __page.createViewElement(false) as UniViewElement
			val elementTemp3 = __page.createTextElement(false)
			elementTemp2.appendChild(elementTemp3 as UniElement)
			elementTemp0.appendChild(elementTemp2 as UniElement)
			elementInsert.appendChild(elementTemp0 as UniElement)
			val elementTemp4 = __page.createViewElement(false) as UniViewElement
			val elementTemp5 = __page.createViewElement(false) as UniViewElement
			val elementTemp6 = __page.createViewElement(false) as UniViewElement
			elementTemp5.appendChild(elementTemp6 as UniElement)
			val elementTemp7 = __page.createTextElement(false)
			elementTemp5.appendChild(elementTemp7 as UniElement)
			elementTemp4.appendChild(elementTemp5 as UniElement)
			elementInsert.appendChild(elementTemp4 as UniElement)
			val elementTemp8 = __page.createViewElement(false) as UniViewElement
			val elementTemp9 = __page.createViewElement(false) as UniViewElement
			val elementTemp10 = __page.createTextElement(false)
			elementTemp9.appendChild(elementTemp10 as UniElement)
			val elementTemp11 = __page.createTextElement(false)
			elementTemp9.appendChild(elementTemp11 as UniElement)
			elementTemp8.appendChild(elementTemp9 as UniElement)
			val elementTemp12 = __page.createViewElement(false) as UniViewElement
			val elementTemp13 = __page.createViewElement(false) as UniViewElement
			val elementTemp14 = __page.createViewElement(false) as UniViewElement
			val elementTemp15 = __page.createTextElement(false)
			elementTemp14.appendChild(elementTemp15 as UniElement)
			elementTemp13.appendChild(elementTemp14 as UniElement)
			val elementTemp16 = __page.createTextElement(false)
			elementTemp13.appendChild(elementTemp16 as UniElement)
			elementTemp12.appendChild(elementTemp13 as UniElement)
			elementTemp8.appendChild(elementTemp12 as UniElement)
			elementInsert.appendChild(elementTemp8 as UniElement)
			return elementInsert as UniElement
		}, true)
		// These paths must mirror the tree built above. For example, elementSlot4 is elementTemp4,
		// then its first child elementTemp5, then its first child elementTemp6, then the next
		// sibling elementTemp7. Reordering appends in the factory silently retargets the texts.
		val elementRoot = elementRenderFn() as UniElement
		val elementSlot0 = childElement(elementRoot)
		val elementSlot1 = childElement(elementSlot0)
		val elementSlot2 = childElement(nextElement(elementSlot1))
		val elementSlot3 = nextElement(elementSlot0)
		val elementSlot4 = nextElement(childElement(childElement(elementSlot3)))
		val elementSlot5 = childElement(nextElement(elementSlot3))
		val elementSlot6 = childElement(elementSlot5)
		val elementSlot7 = nextElement(elementSlot6)
		val elementSlot8 = childElement(childElement(nextElement(elementSlot5)))
		val elementSlot9 = childElement(elementSlot8)
		val elementSlot10 = nextElement(elementSlot8)
		// The insertion state must be set before the component is created so that it lands in
		// elementSlot0 at the comment anchor.
		setElementInsertionState(elementSlot0, elementSlot1)
		createElementComponentWithFallback(_page, this.get_a(_elementReactivity))
		// The six texts receive h, l, o, q, s and u in that order.
		val elementText0 = childElement(elementSlot2)
		val elementText1 = childElement(elementSlot4)
		val elementText2 = childElement(elementSlot6)
		val elementText3 = childElement(elementSlot7)
		val elementText4 = childElement(elementSlot9)
		val elementText5 = childElement(elementSlot10)
		// Unchanged values are still read so their dependencies stay tracked
		renderElementEffect(fun(init: Boolean) {
			// On init every text is written. After that, a text is written only if its bit is set.
			// For example, after _setData("l", …) only elementText1 is rewritten.
			if (!init && (this.get_flag0() and 128) == 0) {
				this.get_h(_elementReactivity)
			} else {
				setElementText(elementText0, this.get_h(_elementReactivity))
			}
			if (!init && (this.get_flag0() and 2048) == 0) {
				this.get_l(_elementReactivity)
			} else {
				setElementText(elementText1, this.get_l(_elementReactivity))
			}
			if (!init && (this.get_flag0() and 16384) == 0) {
				this.get_o(_elementReactivity)
			} else {
				setElementText(elementText2, this.get_o(_elementReactivity))
			}
			if (!init && (this.get_flag0() and 65536) == 0) {
				this.get_q(_elementReactivity)
			} else {
				setElementText(elementText3, this.get_q(_elementReactivity))
			}
			if (!init && (this.get_flag0() and 262144) == 0) {
				this.get_s(_elementReactivity)
			} else {
				setElementText(elementText4, this.get_s(_elementReactivity))
			}
			if (!init && (this.get_flag0() and 1048576) == 0) {
				this.get_u(_elementReactivity)
			} else {
				setElementText(elementText5, this.get_u(_elementReactivity))
			}
		})
		return elementRoot
	}
	override fun _renderNativeView(): Any {
		val _page = this.get_page()
		val _nativeViewReactivity = get__nativeViewVueReactivity()
		val _data = this
		// Views are in pre-order of the element tree with the comment left out: 18 elements give
		// 17 views. Index 3 matches elementTemp3 and index 16 matches elementTemp16.
		val nativeViewRenderFn = nativeViewFactory(_page, fun(__page: UniPage): Array<UniNativeBaseView> {
			// Same flatten rule as the element path: true only when get_flatten() is 1.
			return arrayOf<UniNativeBaseView>(__page.createNativeView(if (_data.get_flatten() != 0) _data.get_flatten() == 1 else false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeTextView(false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeTextView(false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeTextView(false), __page.createNativeTextView(false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeView(false), __page.createNativeTextView(false), __page.createNativeTextView(false))
		}, true)
		val nativeViewArray = nativeViewRenderFn()
		val nativeViewRoot = nativeViewArray[0]
		val nativeViewSlot0 = nativeViewArray[1]
		val nativeViewSlot1 = nativeViewArray[2]
		val nativeViewSlot2 = nativeViewArray[3]
		val nativeViewSlot3 = nativeViewArray[4]
		val nativeViewSlot4 = nativeViewArray[5]
		val nativeViewSlot5 = nativeViewArray[6]
		val nativeViewSlot6 = nativeViewArray[7]
		val nativeViewSlot7 = nativeViewArray[8]
		val nativeViewSlot8 = nativeViewArray[9]
		val nativeViewSlot9 = nativeViewArray[10]
		val nativeViewSlot10 = nativeViewArray[11]
		val nativeViewSlot11 = nativeViewArray[12]
		val nativeViewSlot12 = nativeViewArray[13]
		val nativeViewSlot13 = nativeViewArray[14]
		val nativeViewSlot14 = nativeViewArray[15]
		val nativeViewSlot15 = nativeViewArray[16]
		createNativeViewComponentWithFallback(_page, this.get_a(_nativeViewReactivity))
		return nativeViewRoot
	}
}
