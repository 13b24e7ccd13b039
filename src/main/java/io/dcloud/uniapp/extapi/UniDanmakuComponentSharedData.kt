/*
 * Renders a list with one text node per item of a shared-data v-for collection, each keyed by the
 * item's key, inside a single container. It is built in both Kotlin element and native view forms.
 * The whole collection arrives through _setData under key "a", which replaces it, queues jobs and
 * sets bit 1 of flag0. get_items tracks that key, so the for-loops see changes. Per-item text
 * comes from UniDanmakuComponentSharedData_VFor0, whose own flag0 bit 4 decides whether an effect
 * rewrites the text.
 */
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
	 * lateinit: reading items before _setData has stored key "a" throws
	 * UninitializedPropertyAccessException, so rendering first would fail.
	 */
	lateinit var items: UniSharedDataVFor<UniDanmakuComponentSharedData_VFor0>;
	
	fun  get_items(r: VueReactivity): UniSharedDataVFor<UniDanmakuComponentSharedData_VFor0> {
		r.track(this, TrackOpTypes.GET, "a")
		return items
	}
	override fun _setData(key: String, value: Any?) {
		when (key) {
			"a" -> {
				// The generic argument is erased at runtime, so only the outer UniSharedDataVFor
				// type is checked by this cast.
				this.items = value as (UniSharedDataVFor<UniDanmakuComponentSharedData_VFor0>)
				this._queueJobs(key)
				this.set_flag0(this.get_flag0() or 1);
			}
		}
	}

	/**
	 * Only the pair fid 0, eid 0 gets a layout, created for nodeId with whitespace 1 and color 0;
	 * any other pair does nothing.
	 */
	override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
		if (fid == 0 && eid == 0) {
      val _node = this.get_page().createTextLayout(nodeId);
      _node.setWhiteSpace(1);
      _node.setColor(0);
		}
	}

	override fun _renderKotlinElement(): Any? { 

    val p = get_page();
    val r = get__elementVueReactivity();

    val _view0 = elementFactory(p, { p: UniPage -> p.createTextElement(false); })
  
    val _view1 = elementFactory(p, { p: UniPage -> p.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1); }, true)
  
    val _view = _view1.invoke();
    setElementInsertionState(_view, null);

          // Takes the items source, a builder per item, a key function and a trailing 1 passed as
          // given; each item is unwrapped with useSharedDataVFor and cast to the item type.
          createElementFor(
            p, 
             { this.get_items(r) } ,
             { _value, _key, _index ->
               val value: UniDanmakuComponentSharedData_VFor0 = useSharedDataVFor(_value) as UniDanmakuComponentSharedData_VFor0;
                val _node = _view0.invoke();
                val _text0_1 = childElement(_node);
                // The text is written on the first run or when its dirty bit is set; otherwise it is only tracked.
                renderElementEffect { initial: Boolean ->
                  if (!initial && (value.get_flag0() and 4) == 0) {
                    value.get_text(r)
                  } else {
                    setElementText(_text0_1, value.get_text(r))
                  }
                }
              _node;
             } ,
             { _value, _key, _index ->
               val value: UniDanmakuComponentSharedData_VFor0 = useSharedDataVFor(_value) as UniDanmakuComponentSharedData_VFor0;
              // The key is read through r, so key reads are tracked like the text.
              toVueForItemKey(value.get_key(r));
             } ,
             1
            );
        return _view;

	}
	
	override fun _renderNativeView(): Any? {

    val p = get_page();
    val r = get__nativeViewVueReactivity();
    // Each item's native text view is created with position 1 and opacity 0.0; no text is set on
    // it in this method.
    val _view0 = nativeViewFactory(p, { p: UniPage ->
      val _createNativeTextView = p.createNativeTextView(false);
        _createNativeTextView.position(1);
        _createNativeTextView.opacity(0.0.toFloat());
      arrayOf<UniNativeBaseView>(_createNativeTextView);
    })
  
    // The container gets position, overflow and pointerEvents each set to 1, and the flatten flag
    // is applied as in the element render.
    val _view1 = nativeViewFactory(p, { p: UniPage ->
      val _createNativeView = p.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1);
        _createNativeView.position(1);
        _createNativeView.overflow(1);
        _createNativeView.pointerEvents(1);
      arrayOf<UniNativeBaseView>(_createNativeView);
    }, true)
  
      val _view = _view1.invoke();
      val (_view0_array) = _view;
          // Mirrors the element loop with the same items source, key function and trailing 1.
          createNativeViewFor(
            p, 
             { this.get_items(r) } ,
             { _value, _key, _index ->
               val value: UniDanmakuComponentSharedData_VFor0 = useSharedDataVFor(_value) as UniDanmakuComponentSharedData_VFor0;
              _view0.invoke()[0];
             } ,
             { _value, _key, _index ->
               val value: UniDanmakuComponentSharedData_VFor0 = useSharedDataVFor(_value) as UniDanmakuComponentSharedData_VFor0;
              toVueForItemKey(value.get_key(r));
             } ,
             1
            );
    return _view0_array;

	}
	 

	
}
