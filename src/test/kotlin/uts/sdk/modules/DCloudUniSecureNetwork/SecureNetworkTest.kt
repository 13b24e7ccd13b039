/*
 * Tests the secure-network module through a manager that Bridge id 0 creates and every later call
 * passes along. Id 3 stores a client key per spaceId and provider, and id 1 reports whether one is
 * set. Id 4 encrypts data with that key, and id 5 decrypts it given the returned data and key.
 * Decryption fails for another space, altered ciphertext or a replaced key, and both directions
 * fail when the pair has no key.
 */
package uts.sdk.modules.DCloudUniSecureNetwork

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecureNetworkTest {
    /**
     * Created lazily on first use, so every call within one test shares a single manager.
     */
    private val manager by lazy { UTSBridge.instance(Bridge.call("_uni-secure-network", 0) as String) }

    private fun call(id: Int, vararg pairs: Pair<String, Any?>): Recorder {
        val success = Recorder()
        val fail = Recorder()
        Bridge.call("_uni-secure-network", id, manager, UTSJSONObject(mapOf(*pairs, "success" to success, "fail" to fail)))
        // Hands back whichever recorder was called, so .last is either the success value or the
        // fail object.
        return if (success.calls.isEmpty()) fail else success
    }

    private fun setKey(spaceId: String, provider: String, key: String) =
        call(3, "spaceId" to spaceId, "provider" to provider, "clientKey" to "ck-$key", "key" to key)

    @Test
    fun keySetThenTextEncryptedAndDecryptedBack() {
        assertEquals(false, call(1, "spaceId" to "s1", "provider" to "aliyun").last)
        assertEquals(true, setKey("s1", "aliyun", "secret").last)
        assertEquals(true, call(1, "spaceId" to "s1", "provider" to "aliyun").last)

        val sealed = call(4, "data" to "hello 世界", "spaceId" to "s1", "provider" to "aliyun").last as UTSJSONObject
        assertNotEquals("hello 世界", sealed["data"])
        val opened = call(5, "data" to sealed["data"], "key" to sealed["key"], "spaceId" to "s1", "provider" to "aliyun").last as UTSJSONObject
        assertEquals("hello 世界", opened["data"])

        // Id 2 turns an object payload into a string in its data field.
        val payload = call(2, "data" to UTSJSONObject(mapOf("appId" to "a"))).last as UTSJSONObject
        assertTrue(payload["data"] is String)
    }

    @Test
    fun keysAreKeptPerSpaceAndProviderAndMissingOrWrongKeysFail() {
        setKey("s2", "tcb", "one")
        setKey("s3", "tcb", "two")
        assertTrue(call(4, "data" to "x", "spaceId" to "s2", "provider" to "alipay").last is SecureNetworkFail)
        assertTrue(call(5, "data" to "x", "key" to "y", "spaceId" to "s9", "provider" to "tcb").last is SecureNetworkFail)

        val sealed = call(4, "data" to "x", "spaceId" to "s2", "provider" to "tcb").last as UTSJSONObject
        // another space's key does not open it, nor does altered data
        assertTrue(call(5, "data" to sealed["data"], "key" to sealed["key"], "spaceId" to "s3", "provider" to "tcb").last is SecureNetworkFail)
        // Flips the first character between A and B, so "Axyz" becomes "Bxyz" and any other lead
        // becomes A; the text always differs from the sealed data.
        val altered = (sealed["data"] as String).let { (if (it[0] == 'A') "B" else "A") + it.substring(1) }
        assertTrue(call(5, "data" to altered, "key" to sealed["key"], "spaceId" to "s2", "provider" to "tcb").last is SecureNetworkFail)

        // a new key replaces the old one for its pair only
        setKey("s2", "tcb", "three")
        // After the key for s2 and tcb is replaced, data sealed under the old key no longer opens.
        assertTrue(call(5, "data" to sealed["data"], "key" to sealed["key"], "spaceId" to "s2", "provider" to "tcb").last is SecureNetworkFail)
    }
}
