/*
 * Drives the network module against Robolectric's ConnectivityManager shadow. network swaps the
 * active network and its capabilities, then calls every registered NetworkCallback as the system
 * would, and type reads the current network type through method 0. Methods 1 and 2 add and remove
 * status listeners. The tests show the module keeps one system callback for all its listeners,
 * registered with the first listener and unregistered when none remain, and that it reports only
 * changes of state.
 */
package uts.sdk.modules.DCloudUniGetNetworkType

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class GetNetworkTypeTest {
    private val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!

    /** Makes [transport] (or, with null, nothing) the default network and tells the registered callbacks. */
    private fun network(transport: Int?, subtype: Int = TelephonyManager.NETWORK_TYPE_LTE) {
        // before names the network that onLost reports. It must be non-null, so network(null)
        // works only after some network has been set.
        val before = cm.activeNetwork
        if (transport == null) {
            shadowOf(cm).setActiveNetworkInfo(null)
            // Iterating over a copy keeps the loop valid if a callback unregisters while it runs.
            shadowOf(cm).networkCallbacks.toList().forEach { it.onLost(before!!) }
            return
        }
        // Only Wi-Fi maps to TYPE_WIFI; any other transport gets a mobile NetworkInfo carrying the
        // subtype from which the cellular generation is read.
        val type = if (transport == NetworkCapabilities.TRANSPORT_WIFI) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        // The capabilities are attached to the new active network before the callbacks run, so the
        // module can query them either way.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(cm).networkCallbacks.toList().forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
    }

    private fun type(): Any? {
        val r = Recorder()
        val complete = Recorder()
        Bridge.call("_uni-getNetworkType", 0, UTSJSONObject(mapOf("success" to r, "complete" to complete)))
        // complete receives the same result object as success.
        assertEquals(r.last, complete.last)
        return (r.last as GetNetworkTypeSuccess).networkType
    }

    @Test
    fun networkTypeFromTheDefaultNetwork() {
        network(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals("wifi", type())
        network(NetworkCapabilities.TRANSPORT_CELLULAR, TelephonyManager.NETWORK_TYPE_NR)
        // The NR subtype reads "5g" and HSPA reads "3g".
        assertEquals("5g", type())
        network(NetworkCapabilities.TRANSPORT_CELLULAR, TelephonyManager.NETWORK_TYPE_HSPA)
        assertEquals("3g", type())
        network(null)
        assertEquals("none", type())
        // Without an options object, method 0 throws UTSError.
        assertThrows(UTSError::class.java) { Bridge.call("_uni-getNetworkType", 0) }
    }

    @Test
    fun statusListenersHearChangesUntilRemoved() {
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        val a = Recorder()
        val b = Recorder()
        val idA = Bridge.call("_uni-getNetworkType", 1, a) as Number
        Bridge.call("_uni-getNetworkType", 1, b)
        // Two listeners share a single system callback.
        assertEquals(1, shadowOf(cm).networkCallbacks.size)

        network(NetworkCapabilities.TRANSPORT_WIFI)
        network(NetworkCapabilities.TRANSPORT_WIFI)
        // The first switch to Wi-Fi is a change and is reported; the second leaves the state the
        // same, so a hears it only once.
        assertEquals(1, a.calls.size)
        val res = a.last as OnNetworkStatusChangeCallbackResult
        assertEquals(true to "wifi", res.isConnected to res.networkType)

        // b is removed by passing its callback. The loss of network that follows reaches a alone,
        // with isConnected false.
        Bridge.call("_uni-getNetworkType", 2, b)
        network(null)
        assertEquals(1, b.calls.size)
        assertEquals(false, (a.last as OnNetworkStatusChangeCallbackResult).isConnected)

        // Removing a by the number method 1 returned leaves no listeners, so the system callback
        // is unregistered and a hears nothing further.
        Bridge.call("_uni-getNetworkType", 2, idA)
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
        network(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(2, a.calls.size)

        Bridge.call("_uni-getNetworkType", 1, a)
        Bridge.call("_uni-getNetworkType", 1, b)
        // Method 2 with no argument removes every listener together with the system callback.
        Bridge.call("_uni-getNetworkType", 2)
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
    }
}
