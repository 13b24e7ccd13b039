/*
 * Checks the provider lookup through the bridge in two ways: as a callback call with success, fail
 * and complete recorders, and as a direct call that returns or throws. Payment answers a one-item
 * list of pay channels, oauth answers an empty list, and an unknown service fails.
 */
package uts.sdk.modules.DCloudUniGetProvider

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetProviderTest {
    /**
     * Puts the three recorders into one options object. The answer's first, second and third slots
     * are success, fail and complete.
     */
    private fun ask(service: String): Triple<Recorder, Recorder, Recorder> {
        val r = Triple(Recorder(), Recorder(), Recorder())
        Bridge.call("_uni-getProvider", 0, UTSJSONObject(mapOf("service" to service, "success" to r.first, "fail" to r.second, "complete" to r.third)))
        return r
    }

    @Test
    fun paymentProvidersAreTheNativePayChannels() {
        val (success, _, complete) = ask("payment")
        assertEquals(listOf("alipay"), (success.last as GetProviderSuccess).provider)
        assertSame(success.last, complete.last)
        assertEquals(listOf("alipay"), (Bridge.call("_uni-getProvider", 1, UTSJSONObject(mapOf("service" to "payment"))) as GetProviderSyncSuccess).provider)
        assertEquals(listOf<String>(), (ask("oauth").first.last as GetProviderSuccess).provider)
    }

    @Test
    fun unknownServiceFails() {
        val (success, fail, complete) = ask("telepathy")
        assertTrue(success.calls.isEmpty())
        assertEquals("uni-getProvider", (fail.last as IUniError).errSubject)
        assertSame(fail.last, complete.last)
        // The direct call has no callback to fail into, so it throws the failure itself.
        assertThrows(GetProviderFailImpl::class.java) { Bridge.call("_uni-getProvider", 1, UTSJSONObject(mapOf("service" to "telepathy"))) }
    }
}
