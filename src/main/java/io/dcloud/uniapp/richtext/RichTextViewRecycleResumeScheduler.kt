/*
 * Spreads recycle-resume work for RichTextView instances over Choreographer frames. schedule keeps
 * one queue entry per view and posts at most one frame callback at a time. Each callback takes the
 * highest-priority live entry, calls performScheduledRecycleResume, and repeats until a per-frame
 * limit is reached. It then reposts itself while entries remain. The queue and the posted flag are
 * plain fields with no synchronization.
 */
package io.dcloud.uniapp.richtext

import android.view.Choreographer
import java.lang.ref.WeakReference
import java.util.ArrayDeque

/**
 * 将 RichTextView 的回收恢复工作分摊到后续帧：每帧按优先级依次执行，
 * 并受每帧数量与耗时预算限制。
 */
internal object RichTextViewRecycleResumeScheduler {

    /**
     * The generation is passed back to the view on every priority query and resume call. The weak
     * reference lets a view that has been collected drop out of the queue instead of being kept
     * alive by it.
     */
    private data class Entry(
        val view: WeakReference<RichTextView>,
        val generation: Int
    )

    private val entries = ArrayDeque<Entry>()
    /**
     * Stops a second post of the same callback; it is cleared when the callback runs, so the
     * callback can repost itself.
     */
    private var frameCallbackPosted = false
    private val frameCallback = Choreographer.FrameCallback {
        frameCallbackPosted = false
        drainFrameBudget()
        if (entries.isNotEmpty()) postFrameCallback()
    }

    /**
     * Removing first keeps at most one entry per view, so rescheduling with a newer generation
     * replaces the older entry.
     */
    fun schedule(view: RichTextView, generation: Int) {
        removeView(view)
        entries.addLast(Entry(WeakReference(view), generation))
        postFrameCallback()
    }

    fun cancel(view: RichTextView) {
        removeView(view)
    }

    /**
     * Only successful resumes count toward the limits: six per frame or 6_000_000 ns. For example,
     * ten ready views resume as six this frame and four in the next. Calls that return false never
     * stop the loop, so many such entries can be used up in a single frame.
     */
    private fun drainFrameBudget() {
        val frameStart = System.nanoTime()
        var resumed = 0
        while (entries.isNotEmpty()) {
            val entry = takeHighestPriorityEntry() ?: break
            // The reference can still clear after selection; the entry is already out of the
            // queue, so it is just skipped.
            val view = entry.view.get() ?: continue
            if (view.performScheduledRecycleResume(entry.generation)) {
                resumed++
                if (resumed >= MAX_RESUMES_PER_FRAME ||
                    System.nanoTime() - frameStart >= FRAME_RESUME_BUDGET_NS
                ) {
                    break
                }
            }
        }
    }

    /**
     * Linear scan that also drops entries whose view was collected or whose priority is
     * Int.MIN_VALUE. The strict > keeps the earliest of equal priorities, so ties run in queue
     * order.
     */
    private fun takeHighestPriorityEntry(): Entry? {
        val iterator = entries.iterator()
        var best: Entry? = null
        var bestPriority = Int.MIN_VALUE
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val view = entry.view.get()
            if (view == null) {
                iterator.remove()
                continue
            }
            val priority = view.recycleResumePriority(entry.generation)
            if (priority == Int.MIN_VALUE) {
                iterator.remove()
                continue
            }
            if (priority > bestPriority) {
                bestPriority = priority
                best = entry
            }
        }
        if (best != null) entries.remove(best)
        return best
    }

    /**
     * Also purges cleared references while it looks for the view.
     */
    private fun removeView(view: RichTextView) {
        val iterator = entries.iterator()
        while (iterator.hasNext()) {
            val target = iterator.next().view.get()
            if (target == null || target === view) iterator.remove()
        }
    }

    private fun postFrameCallback() {
        if (frameCallbackPosted) return
        frameCallbackPosted = true
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    private const val MAX_RESUMES_PER_FRAME = 6
    private const val FRAME_RESUME_BUDGET_NS = 6_000_000L
}
