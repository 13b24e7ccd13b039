/*
 * Builds the checkbox group as one container, a view element or a native view, whose content is
 * the default slot. It has no data fields and does not override _setData, so no reactive state is
 * tracked here. Each render method creates the container first and then the slot.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniCheckboxGroupComponentSharedData : UniSharedDataComponent {
	constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}

	private val _filename: String = "uni_modules/uni-form/components/checkbox-group/checkbox-group.uvue";
	override fun get_filename(): String? {
		return _filename;
	}
	
	 
	override fun _renderKotlinElement(): Any? { 

    val p = get_page();
    val r = get__elementVueReactivity();

    val _view0 = elementFactory(p, { p: UniPage ->
      val _createViewElement = p.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1);
      _createViewElement.setCustomTagName("checkbox-group");
      _createViewElement;
    }, true)
  
    val _view = _view0.invoke();
    // The insertion state is set on the new view before createElementSlot, so the container exists
    // when the slot is created.
    setElementInsertionState(_view, null);

      createElementSlot(p, "default", null)
    return _view;

	}
	
	override fun _renderNativeView(): Any? {

    val p = get_page();
    val r = get__nativeViewVueReactivity();
    val _view1 = nativeViewFactory(p, { p: UniPage -> arrayOf<UniNativeBaseView>(p.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1)); }, true)
  
      val _view = _view1.invoke();
      // Destructuring takes the first element of the one-item array, which is the container
      // returned to the caller.
      val (_view0_array) = _view;

      createNativeViewSlot(p, "default", null)
    return _view0_array;

	}
	 

	
}
