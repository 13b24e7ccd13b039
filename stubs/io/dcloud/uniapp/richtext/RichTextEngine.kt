// Stand-in for the host engine: the rich-text layout engine, which records the image states it is given. Not the real host.
package io.dcloud.uniapp.richtext

import android.graphics.Bitmap
import java.util.Collections

open class RichTextEngine {
    val told: MutableList<String> = Collections.synchronizedList(ArrayList())

    fun onImageBitmapReady(url: String, bitmap: Bitmap) {
        told += "image $url ${bitmap.width}x${bitmap.height}"
    }

    fun onImageFailed(url: String, error: String) {
        told += "failed $url $error"
    }
}
