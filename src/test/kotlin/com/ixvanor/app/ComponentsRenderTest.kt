/*
 * Drives HostRender, the host's rendering of shared-data components, through open, set and flush,
 * and checks each step as a one-line tree string. openComponent builds a component from its class
 * name and first data and renders its page. setData changes one key and queues Kotlin element jobs
 * and native view jobs, which flush then runs. queued counts both queues, so the tests can show
 * that only keys some job reads schedule work.
 */
package com.ixvanor.app

import io.dcloud.uniapp.extapi.UniButtonComponentSharedData
import io.dcloud.uniapp.extapi.UniCheckboxComponentSharedData
import io.dcloud.uniappxv.HostRender
import io.dcloud.uniappxv.runtime.UniCommentElement
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniViewElement
import io.dcloud.uniappxv.vue.nativeViews
import io.dcloud.uniappxv.vue.vapor.UniText
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The page's tree in one line: tag(:custom tag)(#id)[children], texts quoted, anchors left out. */
fun renderedTree(): String = HostRender.scope!!._page.getBodyElement().children.mapNotNull(::compact).joinToString(" ")

/**
 * Comments drop out and text nodes print quoted. Any other element prints its tagName, then
 * :customTag for a view element that has one, then #id when the id is not empty, then its children
 * in brackets if any of them remain. For example, a view tagged button with one empty text child
 * prints view:button[text['']].
 */
private fun compact(e: UniElement): String? = when (e) {
    is UniCommentElement -> null
    is UniText -> "'${e.text}'"
    else -> e.tagName + ((e as? UniViewElement)?.customTag?.let { ":$it" } ?: "") +
        (if (e.id.isEmpty()) "" else "#${e.id}") +
        (e.children.mapNotNull(::compact).takeIf { it.isNotEmpty() }?.joinToString(" ", "[", "]") ?: "")
}

/**
 * Parses JSON text into the UTSJSONObject that openComponent and setData take as component data.
 */
fun renderData(text: String) = JSON.parse(text) as UTSJSONObject

/** Components rendered by the host stand-in from their shared data, then updated by _setData and a flush. */
@RunWith(RobolectricTestRunner::class)
class ComponentsRenderTest {
    /**
     * Pending work as (Kotlin element jobs, native view jobs); after a flush both are expected to
     * be 0.
     */
    private fun queued() = HostRender.scope!!.let { it._kotlinElementJobs.size to it._nativeViewJobs.size }

    @Test
    fun `if block - the button's branch follows a`() {
        HostRender.openComponent("UniButtonComponentSharedData", renderData("""{"a": true}"""))
        assertEquals("view:button[text['']]", renderedTree())
        // Flipping a swaps the if block from the view branch to the text branch. This queues one
        // job of each kind, and the tree does not change until flush.
        HostRender.setData("a", false)
        assertEquals(1 to 1, queued())
        HostRender.flush()
        assertEquals("text:button['']", renderedTree())
        assertEquals(0 to 0, queued())
    }

    @Test
    fun `plain block - a re-run writes only what its dirty bits name, and flags reset after each flush`() {
        HostRender.openComponent("UniButtonComponentSharedData", renderData("""{"a": true, "g": 20, "h": 30}"""))
        val button = HostRender.root as UniButtonComponentSharedData
        val el = HostRender.scope!!._page.getBodyElement().children[0]
        assertEquals(listOf(20, 30), listOf(el.attributes["hoverStartTime"], el.attributes["hoverStayTime"]))
        assertEquals(0, button.get_flag0())
        el.attributes["hoverStayTime"] = "kept"
        HostRender.setData("g", 50)
        // Setting g marks exactly one dirty bit, 0x40. The flush writes only g's hoverStartTime,
        // so the hoverStayTime set by hand stays 'kept', and flag0 goes back to 0.
        assertEquals(0x40, button.get_flag0())
        HostRender.flush()
        assertEquals(listOf(50, "kept"), listOf(el.attributes["hoverStartTime"], el.attributes["hoverStayTime"]))
        assertEquals(0, button.get_flag0())
        // A key that no job reads queues nothing and marks no bit.
        HostRender.setData("zz", 1)
        assertEquals(0 to 0, queued())
        assertEquals(0, button.get_flag0())
    }

    @Test
    fun `text - the checkbox label follows d, and a key no job reads queues none`() {
        HostRender.openComponent("UniCheckboxComponentSharedData", renderData("""{"a": true, "d": "Agree"}"""))
        assertEquals("text:checkbox['Agree']", renderedTree())
        // Only the view branch reads h, and that branch is not showing, so nothing is queued. The
        // value is still stored, because flipping a later shows 'slot text'.
        HostRender.setData("h", "slot text")
        assertEquals(0 to 0, queued())
        HostRender.setData("d", "Disagree")
        assertEquals(1 to 0, queued())
        HostRender.flush()
        assertEquals("text:checkbox['Disagree']", renderedTree())
        HostRender.setData("a", false)
        HostRender.flush()
        assertEquals("view:checkbox[text['slot text']]", renderedTree())
    }

    @Test
    fun `for block - danmaku rows, an item's own change, a new list`() {
        HostRender.openComponent("UniDanmakuComponentSharedData",
            renderData("""{"a": {"VFor0": [{"a": 1, "c": "hello"}, {"a": 2, "c": "world"}]}}"""))
        assertEquals("view[text['hello'] text['world']]", renderedTree())
        // The key path names field c of item 1 in the list held by a, so only that row's text job
        // is queued.
        HostRender.setData("a.1.c", "there")
        assertEquals(1 to 0, queued())
        HostRender.flush()
        assertEquals("view[text['hello'] text['there']]", renderedTree())
        HostRender.setData("a", renderData("""{"VFor0": [{"a": 3, "c": "only"}]}"""))
        HostRender.flush()
        assertEquals("view[text['only']]", renderedTree())
        assertEquals(2, nativeViews(HostRender.scope!!._page.nativeViewRoots.toList()).size)
    }

    @Test
    fun `for inside if - swiper dots show with a`() {
        HostRender.openComponent("UniSwiperComponentSharedData",
            renderData("""{"a": false, "b": {"VFor0": [{"a": 1}, {"a": 2}, {"a": 3}]}}"""))
        // While a is false the dots container is empty. Setting a to true renders one child for
        // each item of b's VFor0 list, three here.
        assertEquals("view:swiper[view view]", renderedTree())
        HostRender.setData("a", true)
        HostRender.flush()
        assertEquals("view:swiper[view view[view view view]]", renderedTree())
    }

    @Test
    fun `roots are flattened only when the flag asks, a swiper item is positioned on both paths`() {
        // Both group components open with no data and must not be flattened, on the element tree
        // and on the native view roots alike.
        for (name in listOf("UniCheckboxGroupComponentSharedData", "UniRadioGroupComponentSharedData")) {
            val page = HostRender.openComponent(name, null)
            assertEquals(false, (page.getBodyElement().children[0] as UniViewElement).flatten)
            assertEquals(false, nativeViews(page.nativeViewRoots.toList())[0].flatten)
        }
        val page = HostRender.openComponent("UniSwiperItemComponentSharedData", null)
        // A swiper item gets position 1 and no visibility attribute on its element, and the same
        // position in its native view's props.
        assertEquals(listOf(1, null), page.getBodyElement().children[0].attributes.let { listOf(it["position"], it["visibility"]) })
        assertEquals(1, nativeViews(page.nativeViewRoots.toList())[0].props["position"])
    }

    @Test
    fun `child component - rendered in place, updated by its own jobs, replaced by the parent's`() {
        // ${'$'} writes a literal $ inside the raw string, so b holds a $component object that
        // names the child's class and carries its data. The child renders inside the button,
        // before the button's own text.
        HostRender.openComponent("UniButtonComponentSharedData",
            renderData("""{"a": true, "b": {"${'$'}component": "UniCheckboxComponentSharedData", "a": true, "d": "inner"}}"""))
        assertEquals("view:button[text:checkbox['inner'] text['']]", renderedTree())
        // The child is found in the component registry by id 2. Its own _setData and a flush
        // update only its text.
        val child = HostRender.scope!!._componentRegistry.get(2) as UniCheckboxComponentSharedData
        child._setData("d", "changed")
        HostRender.flush()
        assertEquals("view:button[text:checkbox['changed'] text['']]", renderedTree())

        HostRender.openComponent("UniEditorComponentSharedData",
            renderData("""{"a": {"${'$'}component": "UniProgressComponentSharedData", "a": true, "c": "40%"}}"""))
        assertEquals("view:editor[view:progress[view[view] text['40%']]]", renderedTree())
        HostRender.setData("a", renderData("""{"${'$'}component": "UniSwitchComponentSharedData"}"""))
        HostRender.flush()
        assertEquals("view:editor[view:switch[view]]", renderedTree())
    }

    @Test
    fun `dynamic component - created from field ids, a field set by id is flushed`() {
        // The dynamic component's keys are field ids. Field 1 starts as b, and field 0 stays empty
        // until it is set by id.
        HostRender.openComponent("io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponent", renderData("""{"1": "b"}"""))
        assertEquals("view[text[''] text['b']]", renderedTree())
        HostRender.setData("0", "a")
        HostRender.flush()
        assertEquals("view[text['a'] text['b']]", renderedTree())
    }

    @Test
    fun `text layouts - a component styles its node, page-level and unknown groups`() {
        HostRender.openComponent("UniSliderComponentSharedData", null)
        // Of the groups in this array, only nodes 7 and 9 get layouts: 7 carries the slider's text
        // style and 9 an empty one.
        HostRender.flushTextLayouts(intArrayOf(99, 0, 0, 5, 1, 0, 0, 7, 1, 1, 0, 8, 1, 0, -1, 9))
        val layouts = HostRender.scope!!._page.textLayouts
        assertEquals(listOf(7, 9), layouts.keys.toList())
        assertEquals(mapOf("color" to 0xFF888888.toInt(), "fontSize" to "14.0/2", "whiteSpace" to 1), layouts[7]!!.props)
        assertEquals(emptyMap<String, Any?>(), layouts[9]!!.props)
    }
}
