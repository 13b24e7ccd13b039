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

    val page = get_page();
    val reactivity = get__elementVueReactivity();

    val rootFactory = elementFactory(page, { page: UniPage ->
      val checkboxGroupElement = page.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1);
      checkboxGroupElement.setCustomTagName("checkbox-group");
      checkboxGroupElement;
    }, true)
  
    val rootElement = rootFactory.invoke();
    // The insertion state is set on the root before the default slot is created, and that same
    // root is returned.
    setElementInsertionState(rootElement, null);

      createElementSlot(page, "default", null)
    return rootElement;

	}
	
	override fun _renderNativeView(): Any? {

    val page = get_page();
    val reactivity = get__nativeViewVueReactivity();
    val rootFactory = nativeViewFactory(page, { page: UniPage -> arrayOf<UniNativeBaseView>(page.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1)); }, true)
  
      val views = rootFactory.invoke();
      // The factory's array holds one view, and destructuring takes element 0, which is what this
      // returns.
      val (rootView) = views;

      createNativeViewSlot(page, "default", null)
    return rootView;

	}
	 

	
}
