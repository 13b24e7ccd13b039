/*
 * Hosts an Android ProgressBar inside a LinearLayout that is bound to a native view element, and
 * drives its spinning ring animation. The constructor builds and binds the views at once, so the
 * element must already have an activity. updateStyle stores a color and a border choice, and
 * updateUI then loads the matching animated vector drawable, tints it and starts it. A short timer
 * afterwards reapplies the paused state that updatePaused keeps in mPaused. destroy drops the view
 * references and releases the instance.
 */
package uts.sdk.modules.DCloudUniLoading

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Animatable
import android.graphics.drawable.AnimatedVectorDrawable
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.setTimeout
import io.dcloud.uts.uniLoading.R

open class NativeLoading {
	open lateinit var `$element`: UniNativeViewElement
	open var currentAnimatedVectorDrawable: AnimatedVectorDrawable? = null
	open var newColor: Int = Color.BLACK
	/**
	 * Only "bold" and "normal" are ever set, and "bold" selects the thicker ring drawable in
	 * updateUI.
	 */
	open var customBorder: String = "normal"
	open var drawableId  = R.drawable.animated_ring_loading_normal_linear
	open var mPaused: Boolean = false

	open var pbContainer : LinearLayout? = null
	open var progressBarView: ProgressBar? = null
	open var layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		)

	constructor(element: UniNativeViewElement) {
		this.`$element` = element
		this.bindView()
	}

	open fun bindView() {
		this.pbContainer = LinearLayout(this.`$element`.androidActivity!!)
		this.progressBarView = ProgressBar(this.`$element`.androidActivity!!)
		this.pbContainer!!.addView(this.progressBarView,
			this.layoutParams
		)
		this.`$element`.bindAndroidView(this.pbContainer!!)
	}

	//动画暂停，开始
	open fun updatePaused(paused: Boolean) {
		if (null != this.progressBarView && null != this.progressBarView!!.indeterminateDrawable) {
			// The cast assumes the indeterminate drawable is Animatable, which holds for the
			// AnimatedVectorDrawable set by updateUI.
			val animatedVectorDrawable: Animatable = (this.progressBarView!!.indeterminateDrawable!!) as Animatable
			if (paused) {
				animatedVectorDrawable.stop() // 停止动画
			} else {
				animatedVectorDrawable.start() // 启动动画, 如果已停止了动画
			}
			// mPaused stays unchanged when no view or drawable exists yet.
			this.mPaused = paused
		}
	}

	open fun updateStyle(color: String?, border: String?) {
		if(color !== null){
			this.newColor = UTSAndroid.convertToNativeColor(color, Color.BLACK)
		}else{
			this.newColor = Color.BLACK
		}
		// The match ignores case, so "Thick" or "THICK" also pick the bold ring. Any other value,
		// including null, falls back to normal.
		if("thick".equals(border, true)){
			this.customBorder = "bold"
		}else {
			this.customBorder = "normal"
		}
		this.updateUI()
	}

	//加载界面
	open fun updateUI() {
		//动态设置type
		var rid = this.drawableId
		if ("bold".equals(this.customBorder)) {
			rid = R.drawable.animated_ring_loading_bold_linear
		}else {
			rid = R.drawable.animated_ring_loading_normal_linear
		}

		//设置为不确定模式
		this.progressBarView!!.isIndeterminate = true
		//获取动画资源的Drawable
		val drawable = ContextCompat.getDrawable(this.`$element`.androidActivity!!, rid)!!;
		// 创建独立的Drawable克隆以避免共享状态问题
		val animatedVectorDrawable = drawable.mutate() as AnimatedVectorDrawable;
		this@NativeLoading.currentAnimatedVectorDrawable = animatedVectorDrawable

		// bounds 未设置时使用进度条的尺寸
		if (animatedVectorDrawable.bounds == null || animatedVectorDrawable.bounds.width() < 1 || animatedVectorDrawable.bounds.height() < 1) {
			animatedVectorDrawable.setBounds(
				0,
				0,
				this.progressBarView!!.width,
				this.progressBarView!!.height
			)
		}
		this.progressBarView!!.indeterminateDrawable = animatedVectorDrawable

		//设置颜色滤镜，而不是直接修改资源
		animatedVectorDrawable.setColorFilter(this.newColor, PorterDuff.Mode.SRC_IN);
		animatedVectorDrawable.start()

		// The new drawable is always started, so pausing again after 20 ms restores a paused state
		// that was set earlier.
		setTimeout(fun() {
			this.updatePaused(this.mPaused)
		}, 20)
	}

	open fun destroy() {
		this.pbContainer = null
		this.progressBarView = null

		UTSAndroid.destroyInstance(this)
	}
}
