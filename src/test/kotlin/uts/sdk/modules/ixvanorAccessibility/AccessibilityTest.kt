/*
 * Robolectric tests drive the ixvanor-accessibility module through Bridge by numbered entry and
 * check the effect on the backing view's AccessibilityNodeInfo. Each test starts from a button
 * element backed by a real view in the activity's content. Entry 0 binds the element and answers a
 * JSON status with a token, entry 2 updates by that token, entry 4 unbinds it, and entry 1 binds
 * and answers only the token. The tests also check that an accessibility click reaches script
 * listeners as a pointer event.
 */
package uts.sdk.modules.ixvanorAccessibility

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPointerEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccessibilityTest {
    private lateinit var view: View
    private lateinit var element: UniElement

    @Before
    fun page() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        view = View(activity)
        activity.findViewById<FrameLayout>(android.R.id.content)!!.addView(view, FrameLayout.LayoutParams(200, 80))
        // The element has no label of its own here; binding with an empty label takes the child
        // text " Save " trimmed to "Save", as the first test asserts.
        element = UniElement("button", "save").apply {
            androidView = view
            // These bounds give the click test its centre: x 10 + 80/2 = 50 and y 20 + 40/2 = 40.
            rect.x = 10; rect.y = 20; rect.width = 80; rect.height = 40
            appendChild(UniElement("text").apply { setAnyAttribute("value", " Save ") })
        }
        Bridge.settle(100)
    }

    /**
     * A fresh recorder goes in as the callback ahead of the arguments, and the helper returns the
     * last value that callback received.
     */
    private fun call(id: Int, vararg args: Any?): Any? {
        val cb = Recorder()
        Bridge.call("ixvanor-accessibility", id, cb, *args)
        return cb.await().last
    }

    /**
     * A new node is built on each call, so every assertion reads the view's state at that moment
     * rather than an earlier snapshot.
     */
    private fun node(): AccessibilityNodeInfo = view.createAccessibilityNodeInfo()

    @Test
    fun controlIsBoundUpdatedAndUnbound() {
        val res = JSONObject(call(0, element, "", "checkbox", true, false, true) as String)
        assertEquals("bound", res.getString("status"))
        val token = res.getString("token")
        assertEquals("android.widget.CheckBox", node().className)
        assertEquals("Save", node().contentDescription)
        assertTrue(node().isChecked && node().isClickable)

        // An update answers true while the token is bound; only the third flag differs from the
        // bind, and isChecked follows it to false.
        assertEquals(true, call(2, token, "Keep", true, false, false))
        assertEquals("Keep", node().contentDescription)
        assertFalse(node().isChecked)

        // Unbinding takes no callback, so the test waits for it to settle before checking.
        Bridge.call("ixvanor-accessibility", 4, token)
        Bridge.settle(100)
        // Once the token is unbound, the same update answers false, and the view's description is
        // cleared.
        assertEquals(false, call(2, token, "Keep", true, false, false))
        assertNull(node().contentDescription)
        // Rebinding the same element succeeds and issues a token different from the released one.
        val again = JSONObject(call(0, element, "", "checkbox", true, false, true) as String)
        assertEquals("bound", again.getString("status"))
        assertTrue(again.getString("token") != token)
    }

    @Test
    fun accessibilityClickDispatchesABubblingClickAtTheCentre() {
        // The listener sits on the parent, so a recorded event shows the click bubbled up from the
        // bound element.
        val parent = UniElement("view")
        parent.appendChild(element)
        val seen = mutableListOf<UniPointerEvent>()
        parent.addEventListener("click") { seen.add(it as UniPointerEvent) }
        call(0, element, "Save", "button", true, false, false)
        // The view accepts the action at once, but the event is delivered later, hence the settle
        // before reading it.
        assertTrue(view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null))
        Bridge.settle(100)
        assertEquals(50.0, seen.single().clientX.toDouble(), 0.0)
        assertEquals(40.0, seen.single().clientY.toDouble(), 0.0)
    }

    @Test
    fun bindRefusalsComeBackAsStatus() {
        // This element has no Android view attached, so binding answers "not-ready" instead of
        // failing.
        val bare = UniElement("button")
        assertEquals("not-ready", JSONObject(call(0, bare, "x", "button", true, false, false) as String).getString("status"))
        // An unknown role comes back as the status "unsupported" rather than as an error.
        assertEquals("unsupported", JSONObject(call(0, element, "x", "slider", true, false, false) as String).getString("status"))
        // bindNativeSemantics answers the token only when bound
        assertEquals("", call(1, bare, "x", "button", true, false))
        // With a view present, entry 1 answers a non-empty token even when the label is empty.
        assertTrue((call(1, element, "", "text", true, false) as String).isNotEmpty())
    }
}
