// Stand-in for the host engine: the rich-text view, which records what it is told. Not the real host.
package io.dcloud.uniapp.richtext

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.Collections

/**
 * Records every call in [told] (views may share one list). A recycle resume of the current
 * [recycleGeneration] has priority [resumePriority] and succeeds while [resumable]; an older
 * generation or a closed view drops out (Int.MIN_VALUE). Images are protected in the cache while the view is open on that content version.
 */
open class RichTextView(
    context: Context,
    val told: MutableList<String> = Collections.synchronizedList(ArrayList())
) : View(context) {
    val mainHandler = Handler(Looper.getMainLooper())
    var isClosed = false
    var contentVersion = 0
    var engine: RichTextEngine? = null
    var recycleGeneration = 0
    var resumePriority = 0
    var resumable = true

    fun recycleResumePriority(generation: Int): Int =
        if (isClosed || generation != recycleGeneration) Int.MIN_VALUE else resumePriority

    fun performScheduledRecycleResume(generation: Int): Boolean {
        told += "resume $generation"
        return resumable && !isClosed && generation == recycleGeneration
    }

    fun takeImageProtection(url: String, version: Int): Boolean {
        told += "protect $url $version"
        return !isClosed && version == contentVersion
    }

    fun completeImageRequest(url: String, version: Int) {
        told += "complete $url $version"
    }

    fun schedulePendingImageBatchFlush(engine: RichTextEngine) {
        told += "batch flush"
    }

    fun refreshTilesAfterImageStateChanged() {
        told += "refresh tiles"
    }
}
