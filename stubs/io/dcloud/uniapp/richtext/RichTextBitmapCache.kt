// Stand-in for the host engine: the rich-text image cache. Not the real host.
package io.dcloud.uniapp.richtext

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

/** Bitmaps by url, each with whether it is protected from eviction. */
object RichTextBitmapCache {
    class Entry(val bitmap: Bitmap, val isProtected: Boolean)

    private val entries = ConcurrentHashMap<String, Entry>()

    fun put(url: String, bitmap: Bitmap, protect: Boolean) {
        entries[url] = Entry(bitmap, protect)
    }

    fun get(url: String): Entry? = entries[url]

    fun clear() = entries.clear()
}
