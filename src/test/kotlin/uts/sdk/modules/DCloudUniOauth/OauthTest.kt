/*
 * Checks that the oauth module, called through Bridge with ids 0 and 1, answers both login and
 * getUserInfo for the weixin provider with a fail. Each call reports to fail and then complete,
 * and never to success.
 */
package uts.sdk.modules.DCloudUniOauth

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OauthTest {
    @Test
    fun loginAndGetUserInfoNeverSignIn() {
        for ((id, api) in listOf(0 to "login", 1 to "getUserInfo")) {
            val (ok, err, done) = List(3) { Recorder() }
            Bridge.call("_uni-oauth", id, UTSJSONObject(mapOf("provider" to "weixin", "success" to ok, "fail" to err, "complete" to done)))
            val fail = err.last as OauthFail
            assertTrue(fail.errMsg, fail.errMsg.startsWith("$api:fail") && fail.errMsg.contains("weixin"))
            // complete receives the very same fail object, and success has no calls.
            assertEquals(listOf(0, fail), listOf(ok.calls.size, done.last))
        }
    }
}
