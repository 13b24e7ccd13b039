/*
 * Key-value storage kept in the app's private preferences. The sync functions read and write JSON
 * text directly. Each async variant wraps its sync counterpart, or the same read, in settle, which
 * turns the result or exception into success or fail followed by complete. Values go through
 * JSON.stringify on write and JSON.parse on read. getStorageInfo reports the keys and an estimated
 * size.
 */
package uts.sdk.modules.DCloudUniStorage

import android.content.Context
import android.content.SharedPreferences
import io.dcloud.uniapp.UniError
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray

class SetStorageOptions(
    val key: String,
    val data: Any,
    val success: ((SetStorageSuccess) -> Unit)?,
    val fail: ((UniError) -> Unit)?,
    val complete: ((Any) -> Unit)?
)

class GetStorageOptions(
    val key: String,
    val success: ((GetStorageSuccess) -> Unit)?,
    val fail: ((UniError) -> Unit)?,
    val complete: ((Any) -> Unit)?
)

class RemoveStorageOptions(
    val key: String,
    val success: ((RemoveStorageSuccess) -> Unit)?,
    val fail: ((UniError) -> Unit)?,
    val complete: ((Any) -> Unit)?
)

class GetStorageInfoOptions(
    val success: ((GetStorageInfoSuccess) -> Unit)?,
    val fail: ((UniError) -> Unit)?,
    val complete: ((Any) -> Unit)?
)

class ClearStorageOptions(
    val success: ((ClearStorageSuccess) -> Unit)?,
    val fail: ((UniError) -> Unit)?,
    val complete: ((Any) -> Unit)?
)

class SetStorageSuccess
class GetStorageSuccess(val data: Any?)
class RemoveStorageSuccess
class ClearStorageSuccess

/** The stored keys, and the size of keys and values in KB. */
class GetStorageInfoSuccess(val keys: UTSArray<String>, val currentSize: Number)

// Each value is kept as its JSON text in the app's private preferences, so it reads back as the
// type it was stored as.
private fun prefs(): SharedPreferences =
    UTSAndroid.getAppContext()!!.getSharedPreferences("uni-storage", Context.MODE_PRIVATE)

/**
 * Size counts the UTF-8 bytes of each key plus its stored JSON text, rounded up to whole KB. For
 * example, 1500 bytes gives ceil(1.46) = 2, and an empty store gives 0.
 */
private fun storageInfo(): GetStorageInfoSuccess {
    val all = prefs().all
    var bytes = 0
    all.forEach { (k, v) -> bytes += k.toByteArray().size + v.toString().toByteArray().size }
    return GetStorageInfoSuccess(UTSArray<String>().apply { addAll(all.keys) }, Math.ceil(bytes / 1024.0).toInt())
}

/** Runs [job]; reports its result to success, or its failure to fail as a UniError, then complete. */
private fun <T : Any> settle(api: String, job: () -> T, success: ((T) -> Unit)?, fail: ((UniError) -> Unit)?, complete: ((Any) -> Unit)?) {
    val result = try {
        job()
    } catch (e: Exception) {
        // A UniError thrown by the job, such as the write or not-found failures, passes through
        // unchanged. Any other exception becomes code -1, with its message after "<api>:fail".
        val error = e as? UniError ?: UniError("uni-$api", -1, "$api:fail ${e.message}")
        fail?.invoke(error)
        complete?.invoke(error)
        return
    }
    success?.invoke(result)
    complete?.invoke(result)
}

/**
 * commit writes synchronously and returns false on failure. That false becomes an exception, so
 * setStorage reports it through fail.
 */
val setStorageSync: (String, Any) -> Unit = { key, data ->
    if (!prefs().edit().putString(key, JSON.stringify(data)).commit()) throw UniError("uni-setStorage", -1, "setStorage:fail write failed")
}

val setStorage: (SetStorageOptions) -> Unit = { options ->
    settle("setStorage", { setStorageSync(options.key, options.data); SetStorageSuccess() }, options.success, options.fail, options.complete)
}

/** A missing key reads as an empty string. */
val getStorageSync: (String) -> Any? = { key ->
    val text = prefs().getString(key, null)
    if (text == null) "" else JSON.parse(text)
}

/**
 * Unlike getStorageSync, a missing key here is a failure rather than an empty string.
 */
val getStorage: (GetStorageOptions) -> Unit = { options ->
    settle("getStorage", {
        val text = prefs().getString(options.key, null) ?: throw UniError("uni-getStorage", -1, "getStorage:fail data not found")
        GetStorageSuccess(JSON.parse(text))
    }, options.success, options.fail, options.complete)
}

val getStorageInfoSync: () -> GetStorageInfoSuccess = { storageInfo() }

val getStorageInfo: (GetStorageInfoOptions) -> Unit = { options ->
    settle("getStorageInfo", { storageInfo() }, options.success, options.fail, options.complete)
}

/**
 * commit's result is not checked, so removing a missing key still reports success.
 */
val removeStorageSync: (String) -> Unit = { key -> prefs().edit().remove(key).commit() }

val removeStorage: (RemoveStorageOptions) -> Unit = { options ->
    settle("removeStorage", { removeStorageSync(options.key); RemoveStorageSuccess() }, options.success, options.fail, options.complete)
}

/**
 * Removes every key in the uni-storage preferences. Other preference files are left as they are.
 */
val clearStorageSync: () -> Unit = { prefs().edit().clear().commit() }

val clearStorage: (ClearStorageOptions?) -> Unit = { options ->
    settle("clearStorage", { clearStorageSync(); ClearStorageSuccess() }, options?.success, options?.fail, options?.complete)
}
