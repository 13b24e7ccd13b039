/*
 * Tests the event module by method id. 0 adds a listener and returns its id. 1 removes listeners
 * by id, by callback or, given only a name, all listeners of that event. 2 adds a listener that
 * fires once, and 3 emits. emit wraps its arguments in a UTSArray, and listeners receive them
 * spread as separate arguments.
 */
package uts.sdk.modules.DCloudUniEvent

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.UTSArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventTest {
    private fun call(id: Int, vararg args: Any?) = Bridge.call("_uni-event", id, *args)

    private fun emit(name: String, vararg args: Any?) = call(3, name, UTSArray(*args))

    @Test
    fun emitReachesOnEveryTimeAndOnceOnceWithSpreadArguments() {
        val on = Recorder()
        val once = Recorder()
        call(0, "e1", on)
        call(2, "e1", once)
        emit("e1", "a", 2)
        emit("e1", "b", 3)
        assertEquals(listOf(listOf("a", 2), listOf("b", 3)), on.calls)
        assertEquals(listOf(listOf("a", 2)), once.calls)
        // Clears the listeners left on e1.
        call(1, "e1")
    }

    @Test
    fun offRemovesByIdByCallbackOrAll() {
        val a = Recorder()
        val b = Recorder()
        val c = Recorder()
        val idA = call(0, "e2", a) as Number
        call(0, "e2", b)
        call(2, "e2", c)
        // a is removed by the number returned when it was added, and b by passing the callback
        // itself, so only the once listener c is left.
        call(1, "e2", idA)
        call(1, "e2", b)
        emit("e2", 1)
        assertEquals(0, a.calls.size + b.calls.size)
        assertEquals(1, c.calls.size)

        call(0, "e2", a)
        call(0, "e3", b)
        // Removing by name alone clears e2 but leaves e3's listener in place.
        call(1, "e2")
        emit("e2")
        emit("e3")
        assertEquals(0, a.calls.size)
        assertEquals(1, b.calls.size)
        call(1, "e3")
    }
}
