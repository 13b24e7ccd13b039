package uts.sdk.modules.DCloudUniPrivacy

import android.content.Context
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid

class GetPrivacySettingOptions(
    val success: ((GetPrivacySettingSuccessResult) -> Unit)?,
    val fail: ((Any?) -> Unit)?,
    val complete: ((Any?) -> Unit)?
)

class GetPrivacySettingSuccessResult(val needAuthorization: Boolean)
class PrivacyChangeResult(val needAuthorization: Boolean)

private val listeners = LinkedHashMap<Int, (PrivacyChangeResult) -> Unit>()
private var nextListenerId = 1

// The agreement is kept in the app's private preferences; until it is given, authorization is needed.
private fun prefs() = UTSAndroid.getAppContext()!!.getSharedPreferences("uni-privacy", Context.MODE_PRIVATE)

private fun agreed(): Boolean = prefs().getBoolean("agreed", false)

/** Stores the state and tells the listeners when it changed. */
private fun setAgreed(value: Boolean) {
    if (agreed() == value) return
    prefs().edit().putBoolean("agreed", value).commit()
    val current = synchronized(listeners) { listeners.values.toList() }
    current.forEach { it(PrivacyChangeResult(!value)) }
}

fun getPrivacySetting(options: GetPrivacySettingOptions) {
    val result = try {
        GetPrivacySettingSuccessResult(!agreed())
    } catch (e: Exception) {
        val error = UniError("uni-privacy", -1, "getPrivacySetting:fail ${e.message}")
        options.fail?.invoke(error)
        options.complete?.invoke(error)
        return
    }
    options.success?.invoke(result)
    options.complete?.invoke(result)
}

fun resetPrivacyAuthorization() = setAgreed(false)

fun agreePrivacyAuthorization() = setAgreed(true)

/** Adds a listener of agreement changes; the id it returns removes it. */
fun onPrivacyAuthorizationChange(callback: (PrivacyChangeResult) -> Unit): Number = synchronized(listeners) {
    val id = nextListenerId++
    listeners[id] = callback
    id
}

fun offPrivacyAuthorizationChange(id: Number) {
    synchronized(listeners) { listeners.remove(id.toInt()) }
}
