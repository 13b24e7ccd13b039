package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.createNativeViewFor
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.toVueForItemKey
import io.dcloud.uniappxv.vue.useSharedDataVFor

class UniDanmakuComponentSharedData : UniSharedDataComponent {
	constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}

	private val _filename: String = "uni_modules/uni-video/components/video/danmaku.uvue";
	override fun get_filename(): String? {
		return _filename;
	}
	
	/**
	 * This is set only through _setData("a"), and reading it earlier throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var items: UniSharedDataVFor<UniDanmakuComponentSharedData_VFor0>;
	
	fun  get_items(r: VueReactivity): UniSharedDataVFor<UniDanmakuComponentSharedData_VFor0> {
		r.track(this, TrackOpTypes.GET, "a")
		return items
	}
	override fun _setData(key: String, value: Any?) {
		when (key) {
			"a" -> {
				// Only the raw UniSharedDataVFor type is checked at runtime because the element
				// type is erased. A wrong item type is not caught here.
				this.items = value as (UniSharedDataVFor<UniDanmakuComponentSharedData_VFor0>)
				this._queueJobs(key)
				this.set_flag0(this.get_flag0() or 1);
			}
		}
	}

	override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
		// A text layout is made only for fid 0 with eid 0, and every other pair is ignored.
		if (fid == 0 && eid == 0) {
      val layout = this.get_page().createTextLayout(nodeId);
      layout.setWhiteSpace(1);
      layout.setColor(0);
		}
	}

	override fun _renderKotlinElement(): Any? { 

    val page = get_page();
    val reactivity = get__elementVueReactivity();

    val rowFactory = elementFactory(page, { page: UniPage -> page.createTextElement(false); })
  
    // True only when get_flatten() returns 1.
    val rootFactory = elementFactory(page, { page: UniPage -> page.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1); }, true)
  
    val rootElement = rootFactory.invoke();
    setElementInsertionState(rootElement, null);

          createElementFor(
            page, 
             { this.get_items(reactivity) } ,
             { _value, _key, _index ->
               val row: UniDanmakuComponentSharedData_VFor0 = useSharedDataVFor(_value) as UniDanmakuComponentSharedData_VFor0;
                val rowElement = rowFactory.invoke();
                val textNode = childElement(rowElement);
                // The text is written on the first run or when its dirty bit is set; otherwise it is only tracked.
                renderElementEffect { initial: Boolean ->
                  if (!initial && (row.get_flag0() and 4) == 0) {
                    row.get_text(reactivity)
                  } else {
                    setElementText(textNode, row.get_text(reactivity))
                  }
                }
              rowElement;
             } ,
             { _value, _key, _index ->
               val row: UniDanmakuComponentSharedData_VFor0 = useSharedDataVFor(_value) as UniDanmakuComponentSharedData_VFor0;
              // Rows are keyed by the item's key, which is read through reactivity so that a key
              // change is tracked.
              toVueForItemKey(row.get_key(reactivity));
             } ,
             1
            );
        return rootElement;

	}
	
	override fun _renderNativeView(): Any? {

    val page = get_page();
    val reactivity = get__nativeViewVueReactivity();
    val rowFactory = nativeViewFactory(page, { page: UniPage ->
      val rowView = page.createNativeTextView(false);
        rowView.position(1);
        // Native text rows are created fully transparent.
        rowView.opacity(0.0f);
      arrayOf<UniNativeBaseView>(rowView);
    })
  
    val rootFactory = nativeViewFactory(page, { page: UniPage ->
      val rootView = page.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1);
        rootView.position(1);
        rootView.overflow(1);
        rootView.pointerEvents(1);
      arrayOf<UniNativeBaseView>(rootView);
    }, true)
  
      val views = rootFactory.invoke();
      val (rootView) = views;
          createNativeViewFor(
            page, 
             { this.get_items(reactivity) } ,
             { _value, _key, _index ->
               val row: UniDanmakuComponentSharedData_VFor0 = useSharedDataVFor(_value) as UniDanmakuComponentSharedData_VFor0;
              // The native row takes no text from row, and only the key lambda reads it.
              rowFactory.invoke()[0];
             } ,
             { _value, _key, _index ->
               val row: UniDanmakuComponentSharedData_VFor0 = useSharedDataVFor(_value) as UniDanmakuComponentSharedData_VFor0;
              toVueForItemKey(row.get_key(reactivity));
             } ,
             1
            );
    return rootView;

	}
	 

	
}
