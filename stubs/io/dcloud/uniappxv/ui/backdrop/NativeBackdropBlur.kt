// Stand-in for the host engine: its native backdrop blur, done in Kotlin. Not the real host.
package io.dcloud.uniappxv.ui.backdrop

import android.graphics.Bitmap

object NativeBackdropBlur {
    /**
     * Blurs a mutable bitmap in place with [passes] box blurs of [radius] pixels (edges repeat),
     * horizontal then vertical each pass. Answers false for a recycled or immutable bitmap or a radius below 1.
     */
    @JvmStatic
    fun blur(bitmap: Bitmap, passes: Int, radius: Int): Boolean {
        if (bitmap.isRecycled || !bitmap.isMutable || radius < 1) return false
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        val scratch = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        repeat(passes) {
            boxPass(pixels, scratch, w, h, radius, 1, w)
            boxPass(scratch, pixels, h, w, radius, w, 1)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return true
    }

    /** Averages each of [lines] lines of [len] pixels over a 2r+1 window; pixel i of line l is at l*lineStride+i*step. */
    private fun boxPass(src: IntArray, dst: IntArray, len: Int, lines: Int, r: Int, step: Int, lineStride: Int) {
        val div = 2 * r + 1
        val sum = IntArray(4)
        for (l in 0 until lines) {
            val base = l * lineStride
            sum.fill(0)
            for (k in -r..r) add(sum, src[base + k.coerceIn(0, len - 1) * step], 1)
            for (i in 0 until len) {
                dst[base + i * step] = (sum[0] / div shl 24) or (sum[1] / div shl 16) or (sum[2] / div shl 8) or (sum[3] / div)
                add(sum, src[base + (i - r).coerceAtLeast(0) * step], -1)
                add(sum, src[base + (i + r + 1).coerceAtMost(len - 1) * step], 1)
            }
        }
    }

    private fun add(sum: IntArray, pixel: Int, sign: Int) {
        sum[0] += sign * (pixel ushr 24)
        sum[1] += sign * (pixel shr 16 and 0xff)
        sum[2] += sign * (pixel shr 8 and 0xff)
        sum[3] += sign * (pixel and 0xff)
    }
}
