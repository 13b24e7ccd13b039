/*
 * Holds the checkbox component's shared state and builds its view tree in two forms: Kotlin
 * elements and native views. Values arrive through _setData by key, which stores the field, queues
 * jobs for that key and ORs a bit into flag0. The getters track the same key on the passed
 * VueReactivity, so conditions and effects that read them run again. Both render methods branch on
 * checked: the checked side shows a text node, and the unchecked side shows a view holding a text
 * node plus the default slot, which showSlot places inside a text node or leaves bare.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniCheckboxComponentSharedData : UniSharedDataComponent {
	constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {}

	private val _filename: String = "uni_modules/uni-form/components/checkbox/checkbox.uvue";
	override fun get_filename(): String? {
		return _filename;
	}
	
	var checked: Boolean = false;
	/**
	 * Reading through this getter registers key "a" with r, so an effect that called it runs again
	 * after _setData changes that key; reading checked directly records nothing.
	 */
	fun  get_checked(r: VueReactivity): Boolean {
		r.track(this, TrackOpTypes.GET, "a")
		return checked
	}
	
	var label: String = "";
	fun  get_label(r: VueReactivity): String {
		r.track(this, TrackOpTypes.GET, "d")
		return label
	}
	var showSlot: Boolean = false;
	fun  get_showSlot(r: VueReactivity): Boolean {
		r.track(this, TrackOpTypes.GET, "e")
		return showSlot
	}
	var slotText: String = "";
	fun  get_slotText(r: VueReactivity): String {
		r.track(this, TrackOpTypes.GET, "h")
		return slotText
	}
	/**
	 * Each known key casts value to its field's type, so a null or wrongly typed value throws, and
	 * an unknown key is ignored. Example: with flag0 at 0, setting "d" then "h" leaves flag0 at 8
	 * or 128 = 136, which the render effects test to decide whether to rewrite text.
	 */
	override fun _setData(key: String, value: Any?) {
		when (key) {
			"a" -> {
				this.checked = value as (Boolean)
				this._queueJobs(key)
				// The bits are ORed in, so marks left by earlier keys stay set.
				this.set_flag0(this.get_flag0() or 1);
			}
			"d" -> {
				this.label = value as (String)
				this._queueJobs(key)
				this.set_flag0(this.get_flag0() or 8);
			}
			"e" -> {
				this.showSlot = value as (Boolean)
				this._queueJobs(key)
				this.set_flag0(this.get_flag0() or 16);
			}
			"h" -> {
				this.slotText = value as (String)
				this._queueJobs(key)
				this.set_flag0(this.get_flag0() or 128);
			}
		}
	}
	override fun _renderKotlinElement(): Any? { 

    val p = get_page();
    val r = get__elementVueReactivity();

    // These are factories, not nodes: each invoke builds a fresh node, and flatten is read when
    // the factory runs, giving true only when get_flatten() is exactly 1.
    val _view0 = elementFactory(p, { p: UniPage ->
      val _createTextElement = p.createTextElement(this.get_flatten() != 0 && this.get_flatten() == 1);
      _createTextElement.setCustomTagName("checkbox");
      _createTextElement;
    }, true)
  
    val _view1 = elementFactory(p, { p: UniPage -> p.createTextElement(false); })
  
    val _view2 = elementFactory(p, { p: UniPage ->
      val _createViewElement = p.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1);
      _createViewElement.setCustomTagName("checkbox");
      _createViewElement.appendChild(p.createTextElement(false));
      _createViewElement;
    }, true)

    // The condition reads checked through r, so setting "a" switches between the two branch
    // builders below.
    val _component_node0 = createElementIf(p, { this.get_checked(r) }, {
        val _node = _view0.invoke();
        val _text0_1 = childElement(_node);
        // The text is written on the first run or when its dirty bit is set; otherwise it is only tracked.
        renderElementEffect { initial: Boolean ->
          if (!initial && (this.get_flag0() and 8) == 0) {
            this.get_label(r)
          } else {
            setElementText(_text0_1, this.get_label(r))
          }
        }
        _node;
      }, {
        val _t0 = _view2.invoke();
        val _text0 = childElement(_t0);
        // The insertion state is set on _t0 before the nested if creates its slot nodes.
        setElementInsertionState(_t0, null);
        // The showSlot branch puts the default slot inside a fresh text element from _view1; the
        // other branch creates the slot with no wrapper.
        createElementIf(
          p  , 
           { this.get_showSlot(r) } , 
            { 
              val _node2 = _view1.invoke();
              setElementInsertionState(_node2, null);

              createElementSlot(p, "default", null)
              _node2;
            } , 
            { createElementSlot(p, "default", null); }
          );
          // _text0_2 sits two levels below the view: it is the child of the text node appended
          // inside _t0.
          val _text0_2 = childElement(_text0);
          // Same scheme as the label effect, but it tests bit 128, the bit _setData sets for
          // slotText.
          renderElementEffect { has2: Boolean ->
            if (!has2 && (this.get_flag0() and 128) == 0) {
              this.get_slotText(r)
            } else {
              setElementText(_text0_2, this.get_slotText(r))
            }
          }
        _t0;
      });

    return _component_node0;

	}
	
	/**
	 * Native counterpart of the element render, with the same checked and showSlot branching; no
	 * effect here writes label or slotText.
	 */
	override fun _renderNativeView(): Any? {

    val p = get_page();
    val r = get__nativeViewVueReactivity();
    val _view0 = nativeViewFactory(p, { p: UniPage -> arrayOf<UniNativeBaseView>(p.createNativeTextView(this.get_flatten() != 0 && this.get_flatten() == 1)); }, true)
  
    val _view1 = nativeViewFactory(p, { p: UniPage -> arrayOf<UniNativeBaseView>(p.createNativeTextView(false)); })
  
    // Returns the container at index 0 and the text view at index 1, which the unchecked branch
    // reads by position.
    val _view2 = nativeViewFactory(p, { p: UniPage -> arrayOf<UniNativeBaseView>(p.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1), p.createNativeTextView(false)); }, true)

    val _component_node0 = createNativeViewIf(p, { this.get_checked(r) }, { _view0.invoke()[0]; }, {
        val _nodes = _view2.invoke();
        val _t0 = _nodes[0];
        val _text0 = _nodes[1];
        createNativeViewIf(
          p  , 
           { this.get_showSlot(r) } , 
            { 
              val _slot1 = _view1.invoke()[0];

              createNativeViewSlot(p, "default", null)
              _slot1;
            } , 
            { createNativeViewSlot(p, "default", null); }
          );
        _t0;
      });

    return _component_node0;

	}
	 

	
}
