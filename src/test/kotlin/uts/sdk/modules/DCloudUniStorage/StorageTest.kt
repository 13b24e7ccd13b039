/*
 * Tests the storage module through Bridge, using both its synchronous forms and its option-object
 * forms. The synchronous forms take plain arguments and return results. The option-object forms
 * answer through success, fail and complete callbacks, which the test awaits. It checks that
 * stored values keep their type and that info lists the keys, which remove and clear then empty.
 * It also checks that a key never stored reads as an empty string or fails getStorage, and that
 * calls with wrong arguments throw UTSError.
 */
package uts.sdk.modules.DCloudUniStorage

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    /**
     * The id picks the module method: ids 1, 3, 5 and 7 return directly, while the option forms
     * report through callbacks.
     */
    private fun call(id: Int, vararg args: Any?) = Bridge.call("_uni-storage", id, *args)

    private fun options(vararg pairs: Pair<String, Any?>) = UTSJSONObject(mapOf(*pairs))

    @Test
    fun valuesComeBackAsTheTypeStored() {
        val obj = options("a" to 1, "b" to UTSArray<Any?>("x", true))
        call(1, "s", "text")
        call(1, "n", 1.5)
        call(1, "i", 42)
        call(1, "t", true)
        call(1, "o", obj)
        val set = Recorder()
        call(0, options("key" to "l", "data" to UTSArray<Any?>(1, "two"), "success" to set))
        // Waits for the asynchronous set, so the read of key l below sees it.
        set.await()

        assertEquals("text", call(3, "s"))
        assertEquals(1.5, (call(3, "n") as Number).toDouble(), 0.0)
        assertEquals(42, (call(3, "i") as Number).toInt())
        assertEquals(true, call(3, "t"))
        val o = call(3, "o") as UTSJSONObject
        assertEquals(1, (o["a"] as Number).toInt())
        assertEquals(listOf("x", true), o["b"] as UTSArray<*>)
        val got = Recorder()
        call(2, options("key" to "l", "success" to got))
        assertEquals(listOf(1, "two"), (got.await().last as GetStorageSuccess).data as UTSArray<*>)
    }

    @Test
    fun infoListsKeysAndRemoveAndClearEmptyIt() {
        call(1, "a", "1")
        call(1, "b", "x".repeat(2000))
        val info = call(5) as GetStorageInfoSuccess
        assertEquals(setOf("a", "b"), info.keys.toSet())
        assertEquals(2, info.currentSize.toInt())

        val removed = Recorder()
        call(6, options("key" to "a", "success" to removed))
        removed.await()
        assertEquals(listOf("b"), (call(5) as GetStorageInfoSuccess).keys)
        call(7, "b")
        assertEquals(emptyList<String>(), (call(5) as GetStorageInfoSuccess).keys)

        call(1, "c", 3)
        // Id 8 with no arguments clears at once; with options, as below, it answers through
        // success.
        call(8)
        assertEquals(emptyList<String>(), (call(5) as GetStorageInfoSuccess).keys)
        call(1, "d", 4)
        val cleared = Recorder()
        val infoCb = Recorder()
        call(8, options("success" to cleared))
        // Info is requested right after the clear and still sees no keys, so the two option calls
        // take effect in the order made.
        call(4, options("success" to infoCb))
        assertTrue(cleared.await().last is ClearStorageSuccess)
        assertEquals(emptyList<String>(), (infoCb.await().last as GetStorageInfoSuccess).keys)
    }

    @Test
    fun missingKeyFailsGetStorageAndReadsEmptySync() {
        // A key never stored reads as an empty string from the sync getter, while getStorage
        // reports a UniError to fail.
        assertEquals("", call(3, "none"))
        val success = Recorder()
        val fail = Recorder()
        val complete = Recorder()
        call(2, options("key" to "none", "success" to success, "fail" to fail, "complete" to complete))
        val error = fail.await().last as UniError
        assertEquals("getStorage:fail data not found", error.errMsg)
        assertTrue(success.calls.isEmpty())
        assertEquals(error, complete.last)
    }

    @Test
    fun wrongArgumentCountsAreErrors() {
        // Each of these calls throws UTSError instead of returning; the first two pass more
        // arguments than the sync forms take.
        assertThrows(UTSError::class.java) { call(5, "x") }
        assertThrows(UTSError::class.java) { call(8, null, null) }
        assertThrows(UTSError::class.java) { call(10) }
    }
}
