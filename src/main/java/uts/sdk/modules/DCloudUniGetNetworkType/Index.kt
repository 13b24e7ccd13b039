/*
 * Reports the current network type, either once through success/fail/complete or continuously to
 * registered listeners. The first listener snapshots the type and registers a default-network
 * callback, and removing the last one unregisters it. Each system event recomputes the type and
 * notifies listeners only when it differs from the last seen value, with all shared state guarded
 * by the listeners lock.
 */
package uts.sdk.modules.DCloudUniGetNetworkType

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid

class GetNetworkTypeOptions(
    var success: ((result: GetNetworkTypeSuccess) -> Unit)?,
    var fail: ((result: UniError) -> Unit)?,
    var complete: ((result: Any) -> Unit)?,
)

class GetNetworkTypeSuccess(val networkType: String, val errMsg: String = "getNetworkType:ok")
class OnNetworkStatusChangeCallbackResult(val isConnected: Boolean, val networkType: String)

private fun manager(): ConnectivityManager = UTSAndroid.getAppContext()!!.getSystemService(ConnectivityManager::class.java)!!

/** "wifi", "ethernet", "2g" to "5g", "unknown" for another connection, "none" with none. */
private fun currentType(): String {
    val cm = manager()
    // No active network, or no capabilities for it, yields "none" before any transport is checked.
    val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) } ?: return "none"
    return when {
        // Transports are tested in order, so a network that has both Wi-Fi and cellular reports
        // "wifi".
        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
        // The cellular generation comes from the deprecated NetworkInfo subtype, and a null or
        // unlisted subtype falls to "unknown".
        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> @Suppress("DEPRECATION") when (cm.activeNetworkInfo?.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2g"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3g"
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4g"
            TelephonyManager.NETWORK_TYPE_NR -> "5g"
            else -> "unknown"
        }
        else -> "unknown"
    }
}

fun getNetworkType(options: GetNetworkTypeOptions): Any? {
    val type = try {
        currentType()
    } catch (e: SecurityException) {
        // A SecurityException, such as one caused by a missing network-state permission, fails
        // with code 1002, and complete receives the same error object.
        val err = UniError("uni-getNetworkType", 1002, "getNetworkType:fail " + e.message)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return null
    }
    val res = GetNetworkTypeSuccess(type)
    options.success?.invoke(res)
    options.complete?.invoke(res)
    return null
}

private var nextId = 1
private val listeners = LinkedHashMap<Int, (OnNetworkStatusChangeCallbackResult) -> Unit>()
private var lastType: String? = null

// The default-network callback; listeners hear only of changes of the network type.
private val networkCallback = object : ConnectivityManager.NetworkCallback() {
    // Each event ignores its arguments and recomputes the type from the currently active network.
    override fun onAvailable(network: Network) = changed()
    override fun onLost(network: Network) = changed()
    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) = changed()
}

private fun changed() {
    val type = currentType()
    // The comparison and the listener snapshot happen under the lock, but listeners run after it
    // is released, so they may add or remove listeners.
    val fire = synchronized(listeners) {
        // This returns from changed itself, so nothing fires; for example, a capability change on
        // the same Wi-Fi network is ignored.
        if (type == lastType) return
        lastType = type
        listeners.values.toList()
    }
    // isConnected is false only for "none", so "unknown" still counts as connected.
    val res = OnNetworkStatusChangeCallbackResult(type != "none", type)
    fire.forEach { it(res) }
}

/** Adds a listener for network changes; returns the id that offNetworkStatusChange takes. */
fun onNetworkStatusChange(callback: (result: OnNetworkStatusChangeCallbackResult) -> Unit): Any? {
    synchronized(listeners) {
        if (listeners.isEmpty()) {
            // The type is recorded before registering, so the callback's first report of the
            // current network matches lastType and fires nothing.
            lastType = currentType()
            manager().registerDefaultNetworkCallback(networkCallback)
        }
        val id = nextId++
        listeners[id] = callback
        return id
    }
}

/** Removes the listener with this id, the one with this callback, or, with null, all of them. */
fun offNetworkStatusChange(callback: Any?): Any? {
    synchronized(listeners) {
        if (listeners.isEmpty()) return null
        // A Number is matched as an id. Any other value is compared by identity against stored
        // callbacks, so an equal but distinct lambda removes nothing.
        when (callback) {
            null -> listeners.clear()
            is Number -> listeners.remove(callback.toInt())
            else -> listeners.values.removeAll { it === callback }
        }
        // The callback is unregistered only here, once the map has become empty, which the early
        // return above guarantees happens once per registration.
        if (listeners.isEmpty()) manager().unregisterNetworkCallback(networkCallback)
    }
    return null
}
