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
	
	override fun get_filename(): String {
		return "uni_modules/uni-previewImage/components/uni-previewImageItem/uni-previewImageItem.uvue"
	}
	
	var a: Boolean = false
	/**
	 * Tracking comes before the return so that a render effect reading this value re-runs when it
	 * is set through _setData.
	 */
	fun get_a(r: VueReactivity): Boolean {
		r.track(this, TrackOpTypes.GET, "a")
		return a;
	}
	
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
	 * Unknown keys are ignored. A null or wrong-typed value throws on the cast before anything is
	 * queued or flagged.
	 */
	override fun _setData(key: String, value: Any?) {
		when(key) {
			"a" -> {
					this.a = value as Boolean
					this._queueJobs("a")
					// Each key sets its own bit in flag0. The native-view effect tests bits 0x2000
					// (n) and 0x4000 (o) to decide whether to push the new value into the image
					// view. Bits are only OR'd in here and never cleared.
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
					this.set_flag0(this.get_flag0() or 0x00002000) // 2^13
			}
			"o" -> {
					this.o = value as String
					this._queueJobs("o")
					this.set_flag0(this.get_flag0() or 0x00004000) // 2^14
			}
		}
	}
	
	override fun _renderKotlinElement(): Any? {
		val _page = this.get_page()
		val _reactivity = io.dcloud.uniappxv.vue.get__elementVueReactivity()
		val createWrapperElement = {
			_page: UniPage ->
			_page.createViewElement(false)
		}
				
		val createOverlayElement = {
			_page: UniPage ->
			val _ele = _page.createViewElement(false)
				_ele.appendChild(_page.createImageElement(false))
			_ele
		}
				
		val _data = this
		val createRootElement = {
			_page: UniPage ->
			val _ele = _page.createViewElement(_data.get_flatten() != 0 && _data.get_flatten() == 1)
				_ele.appendChild(_page.createImageElement(false))
				_ele.appendChild(_page.createViewElement(false))
			_ele
		}
				
		val wrapperFactory = io.dcloud.uniappxv.vue.elementFactory(_page, createWrapperElement)
		val overlayFactory = io.dcloud.uniappxv.vue.elementFactory(_page, createOverlayElement)
		// The trailing call builds the root tree once. wrapperFactory and overlayFactory stay factories and are
		// only invoked when their if-branch renders.
		val rootElement = io.dcloud.uniappxv.vue.elementFactory(_page, createRootElement, true)()
	
		io.dcloud.uniappxv.vue.nextElement(io.dcloud.uniappxv.vue.childElement(rootElement))
		
		io.dcloud.uniappxv.vue.setElementInsertionState(rootElement, null)
		// Each if-block resets the insertion point to rootElement first, so both conditional children
		// attach under the root.
		io.dcloud.uniappxv.vue.createElementIf(_page, { 
			_data.get_a(_reactivity)
		}, {
			val wrapperElement = wrapperFactory()
			io.dcloud.uniappxv.vue.setElementInsertionState(wrapperElement, null)
			io.dcloud.uniappxv.vue.createElementComponentWithFallback( _page, _data.get_b(_reactivity))
	
			wrapperElement
		})	
		io.dcloud.uniappxv.vue.setElementInsertionState(rootElement, null)
		io.dcloud.uniappxv.vue.createElementIf(_page, { 
			_data.get_c(_reactivity)
		}, {
			val overlayElement = overlayFactory()
			io.dcloud.uniappxv.vue.childElement(overlayElement)
					
			overlayElement
		})
		return rootElement
	}
	
	override fun _renderNativeView(): Any? {
		val _page = this.get_page()
		val _reactivity = io.dcloud.uniappxv.vue.get__nativeViewVueReactivity()
		val createWrapperView = {
			_page: UniPage ->
			arrayOf(_page.createNativeView(false))
		}
				
		val createOverlayView = {
			_page: UniPage ->
			val overlayView = _page.createNativeView(false)
			overlayView.position(1)
			val overlayImageView = _page.createNativeImageView(false)
			overlayImageView.src("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAMAAADQmBKKAAAAilBMVEUAAAD////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////2N2iNAAAALXRSTlMAf/kN/BOp7IxPBsMz9NzMRi0h4L7Q5pFjnhfVmIN3WUo6W6NUPrVtJ0yhcR84ApfrAAADTElEQVR42u3b3XaiMBSG4V1CABFBhFr/f1q1Tmf2/d/eHJoYrNJvu1a6Vp7zzrwthAAJFARBEARBEARBEPxmqtiuk3bZTJmnzbJN1ttC0SNeSJ76k71yhyrbqbs9LF4zG8Z8U9TO1Pc9wkG7JOI7Rh/jb3pkg96X/JBqcKtHNGhW8sOW284eyaD9K/cyrN0ewSA9577iTDk9YkGDlH+gOVo9ckH5G/9MvHF7mGCTin/spK978KAiZUA5sXvwoPGIO8XVfDM4TxZEi0k92HzdGoTTwuzBg7ZR5//yNlDOQDysUu4wOlo9DPbE7Ihuzg354RSzI2a5oHHk/sLZgr5xnrs/IhdUjNyrnb47KJOnBU3SrvngvnH5nKC8Ylv0iVxJ8aDrf7Us6GGHVD5owLZW9TrcpXSQTtmS5NTLohIOmrNlRX2pRjRoz5aEenth0SB7ampzrAcPmtnjS4E9eJA1RqIC7MGD3tn0ifbgQUtrvkB78KCddcBqtAcPStiQoT14kIrM+x8t28PomM/gHjxoaJ5BC7QHD1IxX3zAPXjQHzaM4R48KDOfd8R7GJtX38R7GDuFBnAPHlTwRazFexiaWCvywNoImpMHzIlsQx4YWue0B8xRX5MHGiNoQh5IjSBNHoiMoJw84F2Qd4fMu5Pau2Hv3YXRu6nDu8nVu9sP5wYNpmNz4MK3sLiD9dQA3+TjVnxxIvgxCDflixeSfVCEX+4cCX2Ulr2wpUT4ywbQv8i+sOGvY0AZO6MWfWEF0SPziOX4UecMHfPOVQR/6QmoYzacyQC/FoYHCLdkwV+c97dh045M+NJCf3UE/KnhxReXbhi46qPLU668ZeAMghfwXAkDo1V+iZO+2LImBL4InCdsKXMC4MvkumVLfCQAvpGgKNm2IQC81YI+I7adCABvRqmHfKXRBAC36+gs4ivpmQDYhqbFeuT+yJ4AyJYvOnZtJo6AORXZFKfGqyl3GDn5z942qCf14O/qNeZOKXS85DdWNjUB5LeetppA+OZc4AHh6duXkdNZfoM3rxQBxLfAV8j0Lv+RQHkggPxnFDMCSH9oEid7Akh/inOaaQKIfqwUV28HRTD8c660aYYf6/e9oiAIgiAIgiAIguAX+w9i21DdU9TtnwAAAABJRU5ErkJggg==")
			overlayImageView.mode(1)
			arrayOf(overlayView, overlayImageView)
		}
				
		val _data = this
		val createRootView = {
			_page: UniPage ->
			arrayOf(_page.createNativeView((_data.get_flatten() != 0 && _data.get_flatten() == 1)),
				_page.createNativeImageView(false),
				_page.createNativeView(false))
			
		}
				
		val wrapperFactory = io.dcloud.uniappxv.vue.nativeViewFactory(_page, createWrapperView)
		val overlayFactory = io.dcloud.uniappxv.vue.nativeViewFactory(_page, createOverlayView)
		val views = io.dcloud.uniappxv.vue.nativeViewFactory(_page, createRootView, true)()
		// Array order follows createRootView: [0] root view, [1] image view, [2] trailing
		// view. imageView is therefore the image view cast below.
		val rootView = views[0]
		val imageView = views[1]
		val trailingView = views[2]
	
		// Unchanged values are still read so that they stay tracked
		io.dcloud.uniappxv.vue.renderNativeViewEffect({ 
			// When initial is true, both values are applied regardless of flags. Otherwise only the
			// values whose flag bit is set reach the view.
			initial, ->
			if (initial || (this.get_flag0() and 0x00002000) != 0) {
				(imageView as UniNativeImageView).mode( _data.get_n(_reactivity))
			} else {
				_data.get_n(_reactivity)
			}
			if (initial || (this.get_flag0() and 0x00004000) != 0) {
				(imageView as UniNativeImageView).src( _data.get_o(_reactivity))
			} else {
				_data.get_o(_reactivity)
			}
		})
		// The a-branch builds a fresh view from wrapperFactory per render and reads b through
		// _reactivity, so a change to b re-runs it.
		io.dcloud.uniappxv.vue.createNativeViewIf(_page, { 
			_data.get_a(_reactivity)
		}, {
			val wrapperView = wrapperFactory()[0]
			io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback( _page, _data.get_b(_reactivity))
			
			
			wrapperView
		})
		io.dcloud.uniappxv.vue.createNativeViewIf(_page, { 
			_data.get_c(_reactivity)
		}, {
			val overlayViews = overlayFactory()
			val overlayView = overlayViews[0]
			val overlayImageView = overlayViews[1]
			
			overlayView
		})
	
		// Only the root is returned. The image view and trailing view are reached through the
		// indices taken above.
		return rootView
	}
	
}
