/*
 * Opens generated shared-data pages and components through HostRender, then checks the printed
 * element tree, the page's counters and the queued jobs after data changes and flushes. The scope
 * and page getters re-read HostRender.scope on each use, so they follow the latest openPage or
 * openComponent call. setData queues jobs and sets flags, and flush runs them through the lanes;
 * each flush must bring pendingTasks, the flags and both job lists back to zero.
 */
package com.ixvanor.app

import io.dcloud.uniapp.extapi.UniActionSheetPageSharedData
import io.dcloud.uniapp.extapi.UniUniModalPageSharedData
import io.dcloud.uniappxv.AppPage
import io.dcloud.uniappxv.HostRender
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.vue.nativeViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Pages rendered and flushed through UniSharedDataPage's lanes (_renderAsync, _flushJobsAsync). */
@RunWith(RobolectricTestRunner::class)
class PagesRenderTest {
    /**
     * Throws a NullPointerException when no page or component has been opened yet.
     */
    private val scope get() = HostRender.scope!!
    private val page get() = scope._page as AppPage

    @Test
    fun `modal - first render and a flush run every lane to the end`() {
        HostRender.openPage("UniUniModalPageSharedData",
            renderData("""{"a": true, "b": "Title", "e": true, "g": "Body", "h": true, "k": "OK", "s": "hint"}"""))
        val modal = scope as UniUniModalPageSharedData
        // Each element prints as its tag followed by its children in brackets, with text content
        // quoted; Title, Body, OK and hint come from keys b, g, k and s.
        assertEquals("view[view[view[view[text['Title']] view[scroll-view[text['Body']]] view view[view[text['OK']] view[text['hint']]]]]]", renderedTree())
        assertEquals(0, page.pendingTasks.get())
        assertEquals(0, modal.get_flag0())
        assertTrue(page.rendered)
        assertEquals(1, page.layoutCount)
        // The count matches the 14 elements of the tree above (nine view, one scroll-view, four
        // text).
        assertEquals(14, nativeViews(page.nativeViewRoots.toList()).size)

        HostRender.setData("b", "New title")
        // The change sets flag word 0 to 2 before any flush runs; the flush below must clear it.
        assertEquals(2, modal.get_flag0())
        HostRender.flush()
        assertTrue(renderedTree().contains("text['New title']"))
        // After the flush the pending-task count, the flag, the element jobs and the shared-data
        // set are all back to 0.
        assertEquals(listOf(0, 0, 0, 0), listOf(page.pendingTasks.get(), modal.get_flag0(), scope._kotlinElementJobs.size, scope._sharedDataSet.size))

        HostRender.setData("a", false)
        HostRender.flush()
        // Once a is false and the change is flushed, no text containing Title is left in the tree.
        assertTrue(!renderedTree().contains("Title"))
        assertEquals(listOf<ShadowLog.LogItem>(), ShadowLog.getLogsForTag("ThreadManager"))
    }

    @Test
    fun `a flush with native-view jobs only counts two lanes and settles`() {
        HostRender.openComponent("UniUniPreviewImageItemComponentSharedData", renderData("""{"o": "a.png"}"""))
        HostRender.setData("o", "b.png")
        // Changing the image source queues one native-view job and no element job.
        assertEquals(0, scope._kotlinElementJobs.size)
        assertEquals(1, scope._nativeViewJobs.size)
        HostRender.flush()
        // Only the native-view lane had work, yet the pending count still returns to 0.
        assertEquals(0, page.pendingTasks.get())
        assertEquals("b.png", nativeViews(page.nativeViewRoots.toList()).first { it.kind == "image" }.props["src"])
    }

    @Test
    fun `picker - rows render in the default slot of its component and follow their items`() {
        // The child named by $component renders as view:picker-view, and the VFor0 list gives one
        // row per item, in order.
        HostRender.openPage("UniPickerPageSharedData", renderData("""{"a": {"${'$'}component": "UniPickerViewComponentSharedData"},
            "b": true, "d": {"VFor0": [{"a": 1, "c": "Apple"}, {"a": 2, "c": "Pear"}]}, "ad": "Cancel", "ae": "OK"}"""))
        assertEquals("view[view view[view[text['Cancel'] text['OK']] view[view:picker-view[text['Apple'] text['Pear']]]]]", renderedTree())
        // d.0.c reaches field c of item 0 of d's v-for list.
        HostRender.setData("d.0.c", "Plum")
        HostRender.flush()
        assertTrue(renderedTree().contains("view:picker-view[text['Plum'] text['Pear']]"))
    }

    @Test
    fun `action sheet - title, items and cancel from the data`() {
        HostRender.openPage("UniActionSheetPageSharedData", renderData("""{"a": true, "c": true, "f": "Choose",
            "g": {"VFor0": [{"a": 1, "e": "Camera"}, {"a": 2, "e": "Album"}]}, "r": "Cancel"}"""))
        assertEquals("view[view view[view[view[text['Choose']] scroll-view[view[text['Camera']] view[text['Album']]]] view[text['Cancel']] view]]", renderedTree())
    }

    @Test
    fun `text layouts of a page by fragment and element`() {
        HostRender.openPage("UniUniModalPageSharedData", null)
        // Read in groups of four as vueId, fid, eid, nodeId, as the @layouts directive takes them:
        // nodes 3, 4 and 5. Only nodes 3 and 4 end up in textLayouts.
        HostRender.flushTextLayouts(intArrayOf(-1, 0, 0, 3, -1, 2, 1, 4, -1, 1, 1, 5))
        assertEquals(mapOf(3 to mapOf<String, Any?>("maxLines" to 2), 4 to mapOf<String, Any?>("maxLines" to 1)),
            page.textLayouts.mapValues { it.value.props })
    }

    @Test
    fun `dynamic page - created from field ids, a field change queues the job that reads it, sets its flag and is flushed`() {
        // A dynamic page takes field ids as keys, here fields 0 and 1; the empty string still
        // renders a text element.
        HostRender.openPage("io.dcloud.uniappxv.shareddata.UniDynamicSharedDataPage", renderData("""{"0": "x", "1": ""}"""))
        val dyn = scope as UniDynamicSharedDataPage
        assertEquals("view[text['x'] text['']]", renderedTree())
        HostRender.setData("1", "y")
        assertEquals(1, dyn._kotlinElementJobs.size)
        // Changing field 1 queues one element job and sets flag word 0 to 2.
        assertEquals(2, dyn.getFlag(0))
        HostRender.flush()
        assertEquals("view[text['x'] text['y']]", renderedTree())
        assertEquals(0, dyn.getFlag(0))
        // Setting the same value again queues nothing.
        HostRender.setData("1", "y")
        assertEquals(0, dyn._kotlinElementJobs.size)
        // On a dynamic page this call throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { dyn._createTextLayout(0, 5, 9) }
    }

    @Test
    fun `page lookup - a Long id must name an open page`() {
        val options = UniSharedDataComponentOptions()
        // A Long id is looked up among the open pages, and 999 names none.
        assertEquals("Page with id 999 not found",
            assertThrows(IllegalStateException::class.java) { UniActionSheetPageSharedData(999L, options) }.message)
        // An Int is not accepted as an id even when its value is small; the message asks for a
        // Long.
        assertTrue(assertThrows(IllegalArgumentException::class.java) { UniActionSheetPageSharedData(1, options) }
            .message!!.contains("expected Long"))
    }
}
