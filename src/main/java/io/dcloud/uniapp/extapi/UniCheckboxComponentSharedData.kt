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
	 * Each key is the one its getter passes to track, and each sets its own bit in flag0: "a" 1,
	 * "d" 8, "e" 16, "h" 128. The render effects test these bits, so a key and its bit must change
	 * together. Unknown keys are ignored. A value of the wrong type, or null, makes the cast throw
	 * before anything is queued or flagged.
	 */
	override fun _setData(key: String, value: Any?) {
		when (key) {
			"a" -> {
				this.checked = value as (Boolean)
				this._queueJobs(key)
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

    val page = get_page();
    val reactivity = get__elementVueReactivity();

    val textCheckboxFactory = elementFactory(page, { page: UniPage ->
      val checkboxElement = page.createTextElement(this.get_flatten() != 0 && this.get_flatten() == 1);
      checkboxElement.setCustomTagName("checkbox");
      checkboxElement;
    }, true)
  
    val slotTextFactory = elementFactory(page, { page: UniPage -> page.createTextElement(false); })
  
    val viewCheckboxFactory = elementFactory(page, { page: UniPage ->
      val checkboxElement = page.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1);
      checkboxElement.setCustomTagName("checkbox");
      checkboxElement.appendChild(page.createTextElement(false));
      checkboxElement;
    }, true)

    // Reading checked through reactivity puts this branch under tracking, so setting "a" can
    // switch it. True shows the label text; false shows the view with the slot and the slot text.
    return createElementIf(page, { this.get_checked(reactivity) }, {
        val checkboxElement = textCheckboxFactory.invoke();
        val labelTextNode = childElement(checkboxElement);
        // The text is written on the first run or when its dirty bit is set; otherwise it is only tracked.
        renderElementEffect { initial: Boolean ->
          if (!initial && (this.get_flag0() and 8) == 0) {
            this.get_label(reactivity)
          } else {
            setElementText(labelTextNode, this.get_label(reactivity))
          }
        }
        checkboxElement;
      }, {
        val checkboxElement = viewCheckboxFactory.invoke();
        val textElement = childElement(checkboxElement);
        setElementInsertionState(checkboxElement, null);
        createElementIf(
          page  , 
           { this.get_showSlot(reactivity) } , 
            { 
              val slotTextElement = slotTextFactory.invoke();
              setElementInsertionState(slotTextElement, null);

              createElementSlot(page, "default", null)
              slotTextElement;
            } , 
            { createElementSlot(page, "default", null); }
          );
          // textElement is the text element appended in viewCheckboxFactory, and its own child
          // takes slotText.
          val slotTextNode = childElement(textElement);
          renderElementEffect { initial: Boolean ->
            if (!initial && (this.get_flag0() and 128) == 0) {
              this.get_slotText(reactivity)
            } else {
              setElementText(slotTextNode, this.get_slotText(reactivity))
            }
          }
        checkboxElement;
      });

	}
	
	override fun _renderNativeView(): Any? {

    val page = get_page();
    val reactivity = get__nativeViewVueReactivity();
    val textCheckboxFactory = nativeViewFactory(page, { page: UniPage -> arrayOf<UniNativeBaseView>(page.createNativeTextView(this.get_flatten() != 0 && this.get_flatten() == 1)); }, true)
  
    val slotTextFactory = nativeViewFactory(page, { page: UniPage -> arrayOf<UniNativeBaseView>(page.createNativeTextView(false)); })
  
    val viewCheckboxFactory = nativeViewFactory(page, { page: UniPage -> arrayOf<UniNativeBaseView>(page.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1), page.createNativeTextView(false)); }, true)

    // Only checked and showSlot are tracked here, and this path writes neither label nor slotText.
    return createNativeViewIf(page, { this.get_checked(reactivity) }, { textCheckboxFactory.invoke()[0]; }, {
        // The factory returns the view and then the text view, and indices 0 and 1 below depend on
        // that order.
        val views = viewCheckboxFactory.invoke();
        val checkboxView = views[0];
        val textView = views[1];
        createNativeViewIf(
          page  , 
           { this.get_showSlot(reactivity) } , 
            { 
              val slotTextView = slotTextFactory.invoke()[0];

              createNativeViewSlot(page, "default", null)
              slotTextView;
            } , 
            { createNativeViewSlot(page, "default", null); }
          );
        checkboxView;
      });

	}
	 

	
}
