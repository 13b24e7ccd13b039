/*
 * Renders the picker component as a single view tagged "picker" whose content is the default slot.
 * It has no data fields of its own, so it has no _setData override or getters. Both render paths
 * build one root view, create the slot and return that root.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniViewElement
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.createNativeViewSlot

class UniPickerComponentSharedData (scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
	override fun get_filename(): String = "uni_modules/uni-form/components/picker/picker.uvue"

	override fun _renderKotlinElement(): Any {
		val _page = this.get_page()
		val _elementReactivity = get__elementVueReactivity()
		val _data = this
		val elementFlatten = elementFactory(_page, fun(__page: UniPage): UniElement {
			// Flattened only when get_flatten() returns 1; the cast to UniViewElement is needed
			// for setCustomTagName.
			val elementInsert = __page.createViewElement(if (_data.get_flatten() != 0 && _data.get_flatten() == 1) true else false) as UniViewElement
			elementInsert.setCustomTagName("picker")
			return elementInsert as UniElement
		}, true)
		val elementRoot = elementFlatten() as UniElement
		// Set before createElementSlot so the slot's children are added to the root with no
		// anchor.
		setElementInsertionState(elementRoot, null)
		createElementSlot(_page, "default", null)
		return elementRoot
	}
	override fun _renderNativeView(): Any {
		val _page = this.get_page()
		val _nativeViewReactivity = get__nativeViewVueReactivity()
		val _data = this
		val nativeViewFlatten = nativeViewFactory(_page, fun(__page: UniPage): Array<UniNativeBaseView> {
			// Same flatten rule as the element path; the slot is created right after the view,
			// with no insertion state set here.
			return arrayOf<UniNativeBaseView>(__page.createNativeView(if (_data.get_flatten() != 0) _data.get_flatten() == 1 else false))
		}, true)
		val nativeViewRoot = nativeViewFlatten()[0]
		createNativeViewSlot(_page, "default", null)
		return nativeViewRoot
	}
}
