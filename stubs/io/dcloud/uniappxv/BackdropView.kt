// Stand-in for the host engine: a view with a CSS backdrop blur over a capture target. Not the real host.
package io.dcloud.uniappxv

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.view.View

/** Draws the blurred part of [captureTarget] that lies under it; a blur radius of 0 turns it off. */
open class BackdropView(context: Context, private val captureTarget: View) : View(context), BackdropHost {
    internal val backdropLayer = BackdropBlurLayer(this)

    var blurRadius: Float
        get() = backdropLayer.blurRadius
        set(value) {
            backdropLayer.blurRadius = value
            backdropLayer.refreshCapture()
            invalidate()
        }

    override val backdropCaptureTarget: View get() = captureTarget
    override fun isBackdropCaptureEnabled() = isAttachedToWindow

    override fun getBackdropBounds(out: RectF): Boolean {
        out.set(0f, 0f, width.toFloat(), height.toFloat())
        return !out.isEmpty
    }

    /** Where this view lies in the capture target. */
    override fun getBackdropMatrix(out: Matrix): Boolean {
        val viewLocation = IntArray(2)
        val targetLocation = IntArray(2)
        getLocationInWindow(viewLocation)
        captureTarget.getLocationInWindow(targetLocation)
        out.setTranslate((viewLocation[0] - targetLocation[0]).toFloat(), (viewLocation[1] - targetLocation[1]).toFloat())
        return true
    }

    override fun getBackdropCornerRadii(out: FloatArray) = false
    override fun invalidateBackdrop() = invalidate()
    override fun postBackdropCallback(action: Runnable) = post(action)
    override fun removeBackdropCallback(action: Runnable) {
        removeCallbacks(action)
    }

    override fun onDraw(canvas: Canvas) {
        backdropLayer.drawBackdrop(canvas)
    }

    override fun onDetachedFromWindow() {
        backdropLayer.release()
        super.onDetachedFromWindow()
    }
}
