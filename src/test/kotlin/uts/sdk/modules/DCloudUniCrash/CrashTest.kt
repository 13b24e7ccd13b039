/*
 * Drives the crash module through Bridge.call ids 0 to 4: 0 registers a listener, 1 raises a crash
 * whose message contains "test crash", 2 stops listening, 3 lists the recorded crash infos and 4
 * deletes them by id or all at once. Each test installs its own default uncaught exception handler
 * to see whether the module passes the crash on. restore then puts back the handler captured when
 * the test class was constructed.
 */
package uts.sdk.modules.DCloudUniCrash

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashTest {
    /**
     * Read before any test replaces the handler, so restore can reinstate it afterwards.
     */
    private val original = Thread.getDefaultUncaughtExceptionHandler()

    private fun call(id: Int, vararg args: Any?) = Bridge.call("_uni-crash", id, *args)

    @Suppress("UNCHECKED_CAST")
    private fun infos() = call(3) as UTSArray<UTSJSONObject>

    @After
    fun restore() {
        // Stops the module listening before the original handler goes back, so the next test
        // starts without a listener.
        call(2)
        Thread.setDefaultUncaughtExceptionHandler(original)
    }

    @Test
    fun testCrashIsRecordedReportedAndPassedOn() {
        val passedOn = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        val listener = Recorder()
        call(0, listener)
        call(1)
        // The listener is called exactly once, with no arguments.
        assertEquals(listOf(emptyList<Any?>()), listener.calls)
        assertEquals(1, passedOn.size)
        val info = infos().single()
        assertTrue(info["message"].toString().contains("test crash"))
        // The stored message is the thrown Throwable's toString, the same text the chained handler
        // received.
        assertEquals(passedOn[0].toString(), info["message"])

        // After call(2) a new crash still reaches the chained handler (two in passedOn), but the
        // listener hears nothing more.
        call(2)
        call(1)
        assertEquals(1, listener.calls.size)
        assertEquals(2, passedOn.size)
    }

    @Test
    fun infoIsDeletedByIdOrAll() {
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
        repeat(3) { call(1) }
        val ids = infos().map { it["id"] as String }
        assertEquals(3, ids.toSet().size)
        // Deleting the middle id keeps the other two in their original order; call(4) with no id
        // then empties the list.
        call(4, ids[1])
        assertEquals(listOf(ids[0], ids[2]), infos().map { it["id"] })
        call(4)
        assertEquals(0, infos().size)
    }
}
