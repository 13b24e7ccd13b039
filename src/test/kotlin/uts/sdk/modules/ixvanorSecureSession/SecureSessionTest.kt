/*
 * Robolectric tests for the ixvanor-secure-session module's entries: 0 issues a guest id, 1 reads
 * a stored value, 2 writes one and 3 removes one. Each entry answers its callback before
 * Bridge.call returns, so results are read without waiting. A call with the wrong number of
 * arguments throws a UTSError instead of calling back.
 */
package uts.sdk.modules.ixvanorSecureSession

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.UTSError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecureSessionTest {
    /**
     * Each call must reach the callback exactly once; single() fails on no call or on several.
     */
    private fun call(id: Int, vararg args: Any?): List<Any?> {
        val cb = Recorder()
        Bridge.call("ixvanor-secure-session", id, cb, *args)
        return cb.calls.single()
    }

    @Test
    fun valueIsWrittenReadBackAndRemoved() {
        assertEquals(listOf(true, null), call(2, "token", "abc"))
        assertEquals(listOf("abc", null), call(1, "token"))
        assertEquals(true, call(3, "token")[0])
        // After removal, a read answers null instead of failing.
        assertNull(call(1, "token")[0])
    }

    @Test
    fun guestIdsAreNewEachTime() {
        val a = call(0)[0] as String
        assertTrue(a.isNotBlank())
        // Two requests in a row give different ids.
        assertNotEquals(a, call(0)[0])
    }

    @Test
    fun wrongArgumentCountThrowsWithoutCallingBack() {
        val cb = Recorder()
        val e = runCatching { Bridge.call("ixvanor-secure-session", 2, cb, "only-key") }.exceptionOrNull()
        assertTrue(e is UTSError)
        // The message names the entry and the argument count it received, here 1 for the write
        // that needs two.
        assertEquals("writeSession parameters length error, got 1 parameters", e!!.message)
        assertTrue(cb.calls.isEmpty())
    }
}
