/*
 * Tests three rich-text pieces under Robolectric. The first is the recycle-resume scheduler, which
 * resumes queued views in main-looper tasks by descending priority, at most six successful resumes
 * per frame, and drops cancelled, stale and closed entries. The second is the image request
 * targets, which always cache and complete a result but apply it only while the request's content
 * version and engine still match the view. The third is the API and vendor check for direct
 * mutable tile bitmaps. Views write to one shared log, and frame() reads one frame's worth of it.
 */
package io.dcloud.uniapp.richtext

import android.graphics.Bitmap
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RichTextTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Shared by every view built with view(), so one list records resumes across all views in the
     * order they happen; frame() clears it before each read.
     */
    private val log = mutableListOf<String>()

    /** Runs main-looper tasks up to the next frame that resumes anything; what it resumed. */
    private fun frame(): List<String> {
        log.clear()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs one task at a time and stops at the first task that logs anything, so each call
        // returns exactly one frame's resumes; when no task is scheduled it stops and returns an
        // empty list.
        while (log.isEmpty() && looper.nextScheduledTaskTime > Duration.ZERO) looper.runOneTask()
        return log.toList()
    }

    /** A view on recycle generation [generation], so the shared log tells the views apart. */
    private fun view(generation: Int, priority: Int = 0) =
        RichTextView(context, log).apply { recycleGeneration = generation; resumePriority = priority }

    /**
     * Passes each view's generation as it is at this moment, so changing recycleGeneration
     * afterwards turns the queued entry stale.
     */
    private fun schedule(vararg views: RichTextView) =
        views.forEach { RichTextViewRecycleResumeScheduler.schedule(it, it.recycleGeneration) }

    @Test
    fun resumesHighestPriorityFirstAtMostSixPerFrame() {
        // Views 0 to 7 get these priorities. In descending order that gives 1 and 3 (5), 6 (4), 2
        // (3), 5 (2), 0 and 7 (1), then 4 (0); the first six fill frame one, and 7 and 4 follow.
        val priorities = listOf(1, 5, 3, 5, 0, 2, 4, 1)
        schedule(*priorities.mapIndexed { i, p -> view(i, p) }.toTypedArray())

        // Equal priorities keep their queue order.
        assertEquals(listOf(1, 3, 6, 2, 5, 0).map { "resume $it" }, frame())
        assertEquals(listOf("resume 7", "resume 4"), frame())
        // The queue is empty, so no task logs a resume.
        assertEquals(emptyList<String>(), frame())
    }

    @Test
    fun dropsCancelledStaleAndClosedViewsAndCountsOnlySuccessfulResumes() {
        val twice = view(10, 9)
        val cancelled = view(11, 9)
        val stale = view(12, 9)
        val closed = view(13, 9)
        val failing = listOf(view(20, 8), view(21, 8))
        val good = (30 until 36).map { view(it, 1) }
        // twice is queued two times but is resumed only once.
        schedule(twice, twice, cancelled, stale, closed, *failing.toTypedArray(), *good.toTypedArray())
        RichTextViewRecycleResumeScheduler.cancel(cancelled)
        stale.recycleGeneration = 99
        closed.isClosed = true
        failing.forEach { it.resumable = false }

        // Failed resumes don't use up the six, and are not tried again.
        assertEquals(listOf(10, 20, 21, 30, 31, 32, 33, 34).map { "resume $it" }, frame())
        assertEquals(listOf("resume 35"), frame())
        assertEquals(emptyList<String>(), frame())
    }

    @Test
    fun imageResultsReachOnlyTheCurrentContentAndEngine() {
        val engine = RichTextEngine()
        val view = RichTextView(context).apply { this.engine = engine; contentVersion = 2 }
        val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)

        // The request matches version 2 and the view's own engine, so the cache entry is protected
        // at once and the view hears of it before any looper task runs.
        RichTextViewRequestImageTarget(view, "a.png", 2, engine).onBitmapReady(bitmap)
        assertSame(bitmap, RichTextBitmapCache.get("a.png")!!.bitmap)
        assertTrue(RichTextBitmapCache.get("a.png")!!.isProtected)
        assertEquals(listOf("protect a.png 2"), view.told)
        shadowOf(Looper.getMainLooper()).idle()
        // Completion and the flush come from posted tasks, so they appear only after idle.
        assertEquals(listOf("protect a.png 2", "complete a.png 2", "batch flush"), view.told)
        assertEquals(listOf("image a.png 4x3"), engine.told)

        // An outdated request is still cached (unprotected) and completed, but not applied.
        view.contentVersion = 3
        RichTextViewRequestImageTarget(view, "b.png", 2, engine).onBitmapReady(bitmap)
        // b.png lags the content version, and c.png matches it but names a different engine;
        // neither reaches the view's engine.
        RichTextViewRequestImageTarget(view, "c.png", 3, RichTextEngine()).onBitmapReady(bitmap)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(RichTextBitmapCache.get("b.png")!!.isProtected)
        assertSame(bitmap, RichTextBitmapCache.get("c.png")!!.bitmap)
        // Skips a.png's three entries; neither late request causes a batch flush.
        assertEquals(listOf("protect b.png 2", "protect c.png 3", "complete b.png 2", "complete c.png 3"), view.told.drop(3))
        assertEquals(1, engine.told.size)
    }

    @Test
    fun loadFailuresRefreshTilesOnlyWhileTheViewIsOpen() {
        val engine = RichTextEngine()
        val view = RichTextView(context).apply { this.engine = engine }
        RichTextViewRequestImageTarget(view, "a.png", 0, engine).onLoadFailed("404")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("complete a.png 0", "refresh tiles"), view.told)
        assertEquals(listOf("failed a.png 404"), engine.told)

        // Once the view is closed, completion still reaches it, but tiles are not refreshed and
        // the engine is not told.
        view.isClosed = true
        RichTextViewRequestImageTarget(view, "b.png", 0, engine).onLoadFailed("404")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("complete b.png 0", view.told.last())
        assertEquals(1, engine.told.size)
    }

    @Test
    fun directMutableTileBitmapsSkipOldApisAndHuaweiHonor() {
        // API 29 and up pass and 28 fails; at API 35, a padded upper-case value in the second
        // argument, or this value in the third, still fails.
        assertTrue(shouldUseDirectMutableTileBitmap(29, "Google", "google"))
        assertFalse(shouldUseDirectMutableTileBitmap(28, "Google", "google"))
        assertFalse(shouldUseDirectMutableTileBitmap(35, " HUAWEI ", "x"))
        assertFalse(shouldUseDirectMutableTileBitmap(35, "x", "Honor"))
    }
}
