// Stand-in for the host engine: the RenderScript blur used below API 31. Not the real host.
package io.dcloud.uniappxv

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.BaseObj
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

/**
 * RenderScript can't be had here: [blur] always answers false, so callers take the native blur.
 * The fields are what release() takes out under [lock].
 */
class RenderScriptBlurHelper(val context: Context, val onReady: () -> Unit) {
    val lock = Any()
    var released = false
    var allocation: Allocation? = null
    var blurScript: ScriptIntrinsicBlur? = null
    var renderScript: RenderScript? = null
    var allocationWidth = 0
    var allocationHeight = 0

    fun blur(bitmap: Bitmap, radius: Float): Boolean = false
}

/** Destroys a RenderScript object, ignoring what destroying throws. */
fun destroyQuietly(resource: Any?) {
    try {
        when (resource) {
            is BaseObj -> resource.destroy()
            is RenderScript -> resource.destroy()
        }
    } catch (e: RuntimeException) {
    }
}
