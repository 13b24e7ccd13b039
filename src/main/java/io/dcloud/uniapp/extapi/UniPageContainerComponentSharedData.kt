/*
 * Renders the page-container component as two conditional blocks held in one shared block vector,
 * switched by the boolean fields a and d. _setData stores a or d, queues jobs for the key and sets
 * bit 1 or 8 in flag0. The getters record a GET on their key, so each condition tracks its own
 * field. When a is true, the first block is an empty view; when d is true, the second block is a
 * view holding the default slot. The element and native paths build the same two blocks.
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
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createElementSharedBlockVector
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.createNativeViewSharedBlockVector
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot

class UniPageContainerComponentSharedData (scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
	var a: Boolean = false
	var d: Boolean = false
	override fun get_filename(): String = "uni_modules/uni-page-container/components/page-container/page-container.uvue"

	fun get_a(r: VueReactivity): Boolean {
		r.track(this, TrackOpTypes.GET, "a")
		return a
	}
	fun get_d(r: VueReactivity): Boolean {
		r.track(this, TrackOpTypes.GET, "d")
		return d
	}

	/**
	 * Unknown keys are ignored; a non-Boolean or null value for a or d makes the cast throw.
	 */
	override fun _setData(key: String, value: Any?) {
		when (key) {
			"a" -> {
				this.a = value as Boolean
				this._queueJobs("a")
				this.set_flag0(this.get_flag0() or 1)
			}
			"d" -> {
				this.d = value as Boolean
				this._queueJobs("d")
				this.set_flag0(this.get_flag0() or 8)
			}
		}
	}
	override fun _renderKotlinElement(): Any {
		val _page = this.get_page()
		val _elementReactivity = get__elementVueReactivity()
		// Both branches call this factory for their plain, unflattened view.
		val elementFlatten = elementFactory(_page, fun(__page: UniPage): UniElement {
			val elementInsert = __page.createViewElement(false)
			return elementInsert as UniElement
		})
		val _data = this
		// The blocks are independent: with a and d both true, both views render and the second
		// carries the slot; with a false and d true, only the slot view renders.
		return createElementSharedBlockVector(createElementIf(_page, fun(): Boolean? {
			return _data.get_a(_elementReactivity)
		}, fun(): UniElement? {
			return elementFlatten()
		}), createElementIf(_page, fun(): Boolean? {
			return _data.get_d(_elementReactivity)
		}, fun(): UniElement? {
			val elementShowSlot = elementFlatten()
			// The insertion state points at the branch's view with no anchor before the slot is
			// created, so the slot content goes into that view.
			setElementInsertionState(elementShowSlot, null)
			createElementSlot(_page, "default", null)
			return elementShowSlot
		}))
	}
	/**
	 * Mirrors the element path with native views; the slot branch here creates the slot without
	 * setting an insertion state first.
	 */
	override fun _renderNativeView(): Any {
		val _page = this.get_page()
		val _nativeViewReactivity = get__nativeViewVueReactivity()
		val nativeViewFlatten = nativeViewFactory(_page, fun(__page: UniPage): Array<UniNativeBaseView> {
			return arrayOf<UniNativeBaseView>(__page.createNativeView(false))
		})
		val _data = this
		return createNativeViewSharedBlockVector(createNativeViewIf(_page, fun(): Boolean? {
			return _data.get_a(_nativeViewReactivity)
		}, fun(): UniNativeBaseView? {
			return nativeViewFlatten()[0]
		}), createNativeViewIf(_page, fun(): Boolean? {
			return _data.get_d(_nativeViewReactivity)
		}, fun(): UniNativeBaseView? {
			val nativeViewShowSlot = nativeViewFlatten()[0]
			createNativeViewSlot(_page, "default", null)
			return nativeViewShowSlot
		}))
	}
}
