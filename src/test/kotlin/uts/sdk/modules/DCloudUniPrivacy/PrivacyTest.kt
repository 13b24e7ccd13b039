/*
 * Exercises the privacy module's authorization state through Bridge. Id 0 reads needAuthorization,
 * id 4 clears it and id 1 resets it. A change listener is registered with id 2 and removed with id
 * 3 by the number that id 2 returns.
 */
package uts.sdk.modules.DCloudUniPrivacy

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    private fun call(id: Int, vararg args: Any?) = Bridge.call("_uni-privacy", id, *args)

    private fun needAuthorization(): Boolean {
        val got = Recorder()
        call(0, UTSJSONObject(mapOf("success" to got)))
        return (got.await().last as GetPrivacySettingSuccessResult).needAuthorization
    }

    @Test
    fun agreeAndResetAreKeptAndReportedToListeners() {
        val changes = Recorder()
        val id = call(2, changes) as Number
        assertEquals(true, needAuthorization())
        call(4)
        assertEquals(false, needAuthorization())
        // A second clear changes nothing, so no extra event is reported, and the listener ends
        // with [false, true], one entry per real change.
        call(4)
        call(1)
        assertEquals(true, needAuthorization())
        assertEquals(listOf(false, true), changes.calls.map { (it[0] as PrivacyChangeResult).needAuthorization })

        // Once the listener is removed, the next clear is not recorded, and the final reset
        // returns to the needAuthorization-true state the test began with.
        call(3, id)
        call(4)
        assertEquals(2, changes.calls.size)
        call(1)
    }
}
