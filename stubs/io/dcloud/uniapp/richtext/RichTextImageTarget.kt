// Stand-in for the host engine: what a rich-text image load reports back to. Not the real host.
package io.dcloud.uniapp.richtext

import android.graphics.Bitmap

interface RichTextImageTarget {
    fun onBitmapReady(bitmap: Bitmap)
    fun onLoadFailed(error: String)
}
