/*
 * Round-trips bytes through the bridge's ArrayBuffer-to-base64 and base64-to-ArrayBuffer calls,
 * matching the JDK's standard encoder and checking that empty text decodes to a zero-length
 * buffer.
 */
package uts.sdk.modules.DCloudUniArrayBufferToBase64

import com.ixvanor.app.Bridge
import io.dcloud.uts.ArrayBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Base64Test {
    @Test
    fun bytesRoundTripThroughBase64() {
        // The bytes are 66 in all and include sign edges; 66 is a multiple of 3, so the encoding
        // is 88 characters with no padding.
        val bytes = byteArrayOf(0, -1, 127, -128, 10, 64) + ByteArray(60) { it.toByte() }
        val text = Bridge.call("_uni-arrayBufferToBase64", 0, ArrayBuffer(bytes)) as String
        assertEquals(java.util.Base64.getEncoder().encodeToString(bytes), text)
        val back = Bridge.call("_uni-base64ToArrayBuffer", 0, text) as ArrayBuffer
        assertArrayEquals(bytes, back.bytes)
        assertEquals(0, (Bridge.call("_uni-base64ToArrayBuffer", 0, "") as ArrayBuffer).byteLength.toInt())
    }
}
