/*
 * Keeps the reactive state of a shared-data component and builds its view tree in two forms.
 * Writes go through _setData, which stores the value, queues jobs for that key and ORs a
 * key-specific bit into flag0. Reads go through get_ getters that record the access on the passed
 * VueReactivity, so render code re-runs when the value changes. _renderKotlinElement builds an
 * element tree with two branches gated by a and c. _renderNativeView builds the matching native
 * views, and its effect sends n and o to the image view only on the first run or when their flag
 * bits are set.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniNativeImageView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniUniPreviewImageItemComponentSharedData : UniSharedDataComponent {
	constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {
	}
	
	/**
	 * Returns a fixed source path string; nothing in this class reads it.
	 */
	override fun get_filename(): String {
		return "uni_modules/uni-previewImage/components/uni-previewImageItem/uni-previewImageItem.uvue"
	}
	
	var a: Boolean = false
	/**
	 * Every getter follows this pattern: record a GET on this object under the field's key, then
	 * return the backing field. Reading the var directly skips tracking.
	 */
	fun get_a(r: VueReactivity): Boolean {
		r.track(this, TrackOpTypes.GET, "a")
		return a;
	}
	
	/**
	 * Unlike the other fields, b is nullable, and _setData accepts a null for it.
	 */
	var b: UniSharedDataComponent? = null
	fun get_b(r: VueReactivity): UniSharedDataComponent? {
		r.track(this, TrackOpTypes.GET, "b")
		return b;
	}
	
	var c: Boolean = false
	fun get_c(r: VueReactivity): Boolean {
		r.track(this, TrackOpTypes.GET, "c")
		return c;
	}
	
	var n: Int = 0
	fun get_n(r: VueReactivity): Int {
		r.track(this, TrackOpTypes.GET, "n")
		return n;
	}
	
	var o: String = ""
	fun get_o(r: VueReactivity): String {
		r.track(this, TrackOpTypes.GET, "o")
		return o;
	}
	
	/**
	 * Keys not listed here match no branch, so the call is silently ignored. For a, c, n and o, a
	 * null or wrongly typed value makes the cast throw before anything is stored or queued.
	 */
	override fun _setData(key: String, value: Any?) {
		when(key) {
			"a" -> {
					this.a = value as Boolean
					this._queueJobs("a")
					// Bits only accumulate here. For example, setting "n" then "o" leaves flag0
					// with 0x2000 and 0x4000 both set, on top of any bits already present.
					this.set_flag0(this.get_flag0() or 0x00000001) // 2^0
			}
			"b" -> {
					this.b = value as UniSharedDataComponent?
					this._queueJobs("b")
					this.set_flag0(this.get_flag0() or 0x00000002) // 2^1
			}
			"c" -> {
					this.c = value as Boolean
					this._queueJobs("c")
					this.set_flag0(this.get_flag0() or 0x00000004) // 2^2
			}
			"n" -> {
					this.n = value as Int
					this._queueJobs("n")
					// n and o use bits 13 and 14 instead of 3 and 4. Those two bits are the ones
					// the native render effect tests.
					this.set_flag0(this.get_flag0() or 0x00002000) // 2^13
			}
			"o" -> {
					this.o = value as String
					this._queueJobs("o")
					this.set_flag0(this.get_flag0() or 0x00004000) // 2^14
			}
		}
	}
	
	/**
	 * Only the root factory, whose third argument is true, is invoked at once. The other two
	 * factories run only inside the branch lambdas below.
	 */
	override fun _renderKotlinElement(): Any? {
		val _page = this.get_page()
		val _r = io.dcloud.uniappxv.vue.get__elementVueReactivity()
		val _createElement0 = {
			_page: UniPage ->
			_page.createViewElement(false)
		}
				
		val _createElement1 = {
			_page: UniPage ->
			val _page = _page
			val _ele = _page.createViewElement(false)
				_ele.appendChild(_page.createImageElement(false))
			_ele
		}
				
		val _data = this
		// The root view is created flattened only when get_flatten() returns exactly 1.
		val _createElement2 = {
			_page: UniPage ->
			val _page = _page
			val _ele = _page.createViewElement(_data.get_flatten() != 0 && _data.get_flatten() == 1)
				_ele.appendChild(_page.createImageElement(false))
				_ele.appendChild(_page.createViewElement(false))
			_ele
		}
				
		val _Elem_3 = io.dcloud.uniappxv.vue.elementFactory(_page, _createElement0)
		val _Elem_4 = io.dcloud.uniappxv.vue.elementFactory(_page, _createElement1)
		val _Elem_5 = io.dcloud.uniappxv.vue.elementFactory(_page, _createElement2, true)()
	
		io.dcloud.uniappxv.vue.nextElement(io.dcloud.uniappxv.vue.childElement(_Elem_5))
		
		io.dcloud.uniappxv.vue.setElementInsertionState(_Elem_5, null)
		// The condition lambda reads a through the tracked getter. When the branch runs, it builds
		// a plain view and passes b to createElementComponentWithFallback.
		io.dcloud.uniappxv.vue.createElementIf(_page, { 
			_data.get_a(_r)
		}, {
			val _page = _page
			val _data = _data
			val _Elem_6 = _Elem_3()
			io.dcloud.uniappxv.vue.setElementInsertionState(_Elem_6, null)
			val _Elem_7 = io.dcloud.uniappxv.vue.createElementComponentWithFallback( _page, _data.get_b(_r))
	
			_Elem_6
		})	
		// The insertion state is set on the root again before the second branch, as it was before
		// the first.
		io.dcloud.uniappxv.vue.setElementInsertionState(_Elem_5, null)
		io.dcloud.uniappxv.vue.createElementIf(_page, { 
			_data.get_c(_r)
		}, {
			val _Elem_8 = _Elem_4()
			io.dcloud.uniappxv.vue.childElement(_Elem_8)
					
			_Elem_8
		})
		return _Elem_5
	}
	
	/**
	 * The root factory here returns three views. Only the first is returned, and the second is
	 * cast to UniNativeImageView by the effect below.
	 */
	override fun _renderNativeView(): Any? {
		val _page = this.get_page()
		val _r = io.dcloud.uniappxv.vue.get__nativeViewVueReactivity()
		val _createNativeView0 = {
			_page: UniPage ->
			arrayOf(_page.createNativeView(false))
		}
				
		// The view made here gets position(1). The image view gets a fixed inline data URI and
		// mode(1); nothing in this class changes them afterwards.
		val _createNativeView1 = {
			_page: UniPage ->
			val _page = _page
			val _nv0 = _page.createNativeView(false)
			_nv0.position(1)
			val _nv1 = _page.createNativeImageView(false)
			_nv1.src("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAMAAADQmBKKAAAAilBMVEUAAAD////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////2N2iNAAAALXRSTlMAf/kN/BOp7IxPBsMz9NzMRi0h4L7Q5pFjnhfVmIN3WUo6W6NUPrVtJ0yhcR84ApfrAAADTElEQVR42u3b3XaiMBSG4V1CABFBhFr/f1q1Tmf2/d/eHJoYrNJvu1a6Vp7zzrwthAAJFARBEARBEARBEPxmqtiuk3bZTJmnzbJN1ttC0SNeSJ76k71yhyrbqbs9LF4zG8Z8U9TO1Pc9wkG7JOI7Rh/jb3pkg96X/JBqcKtHNGhW8sOW284eyaD9K/cyrN0ewSA9577iTDk9YkGDlH+gOVo9ckH5G/9MvHF7mGCTin/spK978KAiZUA5sXvwoPGIO8XVfDM4TxZEi0k92HzdGoTTwuzBg7ZR5//yNlDOQDysUu4wOlo9DPbE7Ihuzg354RSzI2a5oHHk/sLZgr5xnrs/IhdUjNyrnb47KJOnBU3SrvngvnH5nKC8Ylv0iVxJ8aDrf7Us6GGHVD5owLZW9TrcpXSQTtmS5NTLohIOmrNlRX2pRjRoz5aEenth0SB7ampzrAcPmtnjS4E9eJA1RqIC7MGD3tn0ifbgQUtrvkB78KCddcBqtAcPStiQoT14kIrM+x8t28PomM/gHjxoaJ5BC7QHD1IxX3zAPXjQHzaM4R48KDOfd8R7GJtX38R7GDuFBnAPHlTwRazFexiaWCvywNoImpMHzIlsQx4YWue0B8xRX5MHGiNoQh5IjSBNHoiMoJw84F2Qd4fMu5Pau2Hv3YXRu6nDu8nVu9sP5wYNpmNz4MK3sLiD9dQA3+TjVnxxIvgxCDflixeSfVCEX+4cCX2Ulr2wpUT4ywbQv8i+sOGvY0AZO6MWfWEF0SPziOX4UecMHfPOVQR/6QmoYzacyQC/FoYHCLdkwV+c97dh045M+NJCf3UE/KnhxReXbhi46qPLU668ZeAMghfwXAkDo1V+iZO+2LImBL4InCdsKXMC4MvkumVLfCQAvpGgKNm2IQC81YI+I7adCABvRqmHfKXRBAC36+gs4ivpmQDYhqbFeuT+yJ4AyJYvOnZtJo6AORXZFKfGqyl3GDn5z942qCf14O/qNeZOKXS85DdWNjUB5LeetppA+OZc4AHh6duXkdNZfoM3rxQBxLfAV8j0Lv+RQHkggPxnFDMCSH9oEid7Akh/inOaaQKIfqwUV28HRTD8c660aYYf6/e9oiAIgiAIgiAIguAX+w9i21DdU9TtnwAAAABJRU5ErkJggg==")
			_nv1.mode(1)
			arrayOf(_nv0, _nv1)
		}
				
		val _data = this
		val _createNativeView2 = {
			_page: UniPage ->
			val _page = _page
			arrayOf(_page.createNativeView((_data.get_flatten() != 0 && _data.get_flatten() == 1)),
				_page.createNativeImageView(false),
				_page.createNativeView(false))
			
		}
				
		val _nve0 = io.dcloud.uniappxv.vue.nativeViewFactory(_page, _createNativeView0)
		val _nve1 = io.dcloud.uniappxv.vue.nativeViewFactory(_page, _createNativeView1)
		// Invoked immediately, like the root element factory, while the branch factories stay
		// deferred.
		val _nve2 = io.dcloud.uniappxv.vue.nativeViewFactory(_page, _createNativeView2, true)()
		val _Elem_3 = _nve2[0]
		val _Elem_4 = _nve2[1]
		val _Elem_5 = _nve2[2]
	
		// Unchanged values are still read so that they stay tracked
		io.dcloud.uniappxv.vue.renderNativeViewEffect({ 
			// When initial is true, both values are applied regardless of flags. Otherwise only the
			// values whose flag bit is set reach the view.
			initial, ->
			if (initial || (this.get_flag0() and 0x00002000) != 0) {
				(_Elem_4 as UniNativeImageView).mode( _data.get_n(_r))
			} else {
				// In this branch the getter result is discarded; the call only keeps n tracked.
				_data.get_n(_r)
			}
			if (initial || (this.get_flag0() and 0x00004000) != 0) {
				(_Elem_4 as UniNativeImageView).src( _data.get_o(_r))
			} else {
				_data.get_o(_r)
			}
		})
		// Same structure as the element branch on a. It returns only the single view, and the
		// component result from b is not returned.
		io.dcloud.uniappxv.vue.createNativeViewIf(_page, { 
			_data.get_a(_r)
		}, {
			val _page = _page
			val _data = _data
			val _nvi1 = _nve0()
			val _nvi2 = _nvi1[0]
			val _nc1 = io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback( _page, _data.get_b(_r))
			
			
			_nvi2
		})
		// Builds two views but returns only the first.
		io.dcloud.uniappxv.vue.createNativeViewIf(_page, { 
			_data.get_c(_r)
		}, {
			val _nvi4 = _nve1()
			val _nvi5 = _nvi4[0]
			val _nvi6 = _nvi4[1]
			
			_nvi5
		})
	
		// This is the first of the three root views, which the branch views are placed beside by
		// the framework calls above.
		return _Elem_3
	}
	
}
