// Stand-in: SecureNetworkManager stands in for the cloud service's secure network; client keys are kept on the device.
package uts.sdk.modules.DCloudUniSecureNetwork

import android.content.Context
import android.util.Base64
import io.dcloud.uniapp.UniError
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

// Constructor parameters keep the order in which UniUTSMethodRegister passes them.

open class HasClientKeyOptions(var spaceId: String, var provider: String, var success: ((Boolean) -> Unit)?, var fail: ((SecureNetworkFail) -> Unit)?)

open class EncryptGetClientKeyPayloadOptions(var data: UTSJSONObject, var success: ((UTSJSONObject) -> Unit)?, var fail: ((SecureNetworkFail) -> Unit)?)

open class SetClientKeyOptions(
    var spaceId: String,
    var provider: String,
    var clientKey: String,
    var key: String,
    var success: ((Boolean) -> Unit)?,
    var fail: ((SecureNetworkFail) -> Unit)?
)

open class EncryptOptions(var data: String, var spaceId: String, var provider: String, var success: ((UTSJSONObject) -> Unit)?, var fail: ((SecureNetworkFail) -> Unit)?)

open class DecryptOptions(
    var data: String,
    var key: String,
    var spaceId: String,
    var provider: String,
    var success: ((UTSJSONObject) -> Unit)?,
    var fail: ((SecureNetworkFail) -> Unit)?
)

open class SecureNetworkFail(errCode: Number, errMsg: String) : UniError("uni-secure-network", errCode, errMsg)

/**
 * Stands in for the cloud service's secure network, which this build can't reach: client keys are
 * kept per (spaceId, provider) in the app's preferences, and encrypt/decrypt use the stored key
 * locally (AES-GCM). Each encrypt makes a fresh data key and returns it wrapped by the stored key.
 */
open class SecureNetworkManager {
    private val prefs get() = UTSAndroid.getAppContext()!!.getSharedPreferences("uni-secure-network", Context.MODE_PRIVATE)
    private val random = SecureRandom()

    private fun slot(spaceId: String, provider: String) = JSONObject().put("spaceId", spaceId).put("provider", provider).toString()

    /** The AES key derived from the stored key, or null when none is stored. */
    private fun storedKey(spaceId: String, provider: String): ByteArray? {
        val stored = prefs.getString(slot(spaceId, provider), null) ?: return null
        return MessageDigest.getInstance("SHA-256").digest(JSONObject(stored).getString("key").toByteArray())
    }

    private fun crypt(mode: Int, key: ByteArray, input: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        if (mode == Cipher.ENCRYPT_MODE) {
            val iv = ByteArray(12).also { random.nextBytes(it) }
            cipher.init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
            return iv + cipher.doFinal(input)
        }
        cipher.init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, input, 0, 12))
        return cipher.doFinal(input, 12, input.size - 12)
    }

    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun unb64(text: String) = Base64.decode(text, Base64.NO_WRAP)

    private fun noKey(spaceId: String, provider: String) = SecureNetworkFail(10001, "no client key for spaceId $spaceId, provider $provider")

    fun hasClientKey(options: HasClientKeyOptions) {
        options.success?.invoke(prefs.contains(slot(options.spaceId, options.provider)))
    }

    /** The request for a client key, as the cloud side would receive it. */
    fun encryptGetClientKeyPayload(options: EncryptGetClientKeyPayloadOptions) {
        options.success?.invoke(UTSJSONObject().also { it["data"] = b64(JSON.stringify(options.data).toByteArray()) })
    }

    fun setClientKey(options: SetClientKeyOptions) {
        val value = JSONObject().put("clientKey", options.clientKey).put("key", options.key).toString()
        prefs.edit().putString(slot(options.spaceId, options.provider), value).apply()
        options.success?.invoke(true)
    }

    fun encrypt(options: EncryptOptions) {
        val key = storedKey(options.spaceId, options.provider) ?: return options.fail?.invoke(noKey(options.spaceId, options.provider)) ?: Unit
        val dataKey = ByteArray(32).also { random.nextBytes(it) }
        val result = UTSJSONObject()
        result["data"] = b64(crypt(Cipher.ENCRYPT_MODE, dataKey, options.data.toByteArray()))
        result["key"] = b64(crypt(Cipher.ENCRYPT_MODE, key, dataKey))
        options.success?.invoke(result)
    }

    fun decrypt(options: DecryptOptions) {
        val key = storedKey(options.spaceId, options.provider) ?: return options.fail?.invoke(noKey(options.spaceId, options.provider)) ?: Unit
        val plain = try {
            val dataKey = crypt(Cipher.DECRYPT_MODE, key, unb64(options.key))
            String(crypt(Cipher.DECRYPT_MODE, dataKey, unb64(options.data)))
        } catch (e: Exception) {
            return options.fail?.invoke(SecureNetworkFail(10002, "decrypt failed: ${e.javaClass.simpleName}")) ?: Unit
        }
        options.success?.invoke(UTSJSONObject().also { it["data"] = plain })
    }
}

private val manager by lazy { SecureNetworkManager() }

fun __getSecureNetworkManager(): SecureNetworkManager = manager
