// Stand-in for the host engine: what a view with a backdrop blur gives its BackdropBlurLayer. Not the real host.
package io.dcloud.uniappxv

import android.graphics.Matrix
import android.graphics.RectF
import android.view.View

/**
 * Bounds are in the host's own coordinates; the matrix maps them into the capture target's.
 * Each getter returns false when it has nothing to give.
 */
interface BackdropHost {
    val backdropCaptureTarget: View?
    fun isBackdropCaptureEnabled(): Boolean
    fun getBackdropBounds(out: RectF): Boolean
    fun getBackdropMatrix(out: Matrix): Boolean
    fun getBackdropCornerRadii(out: FloatArray): Boolean
    fun invalidateBackdrop()
    fun postBackdropCallback(action: Runnable): Boolean
    fun removeBackdropCallback(action: Runnable)
}
