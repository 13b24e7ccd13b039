/*
 * Checks that the system setting snapshot reads the bluetooth, location and wifi switches and the
 * orientation from the services each time it is asked. The test flips all four through Robolectric
 * and then reads again.
 */
package uts.sdk.modules.DCloudUniGetSystemSetting

import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import com.ixvanor.app.Bridge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetSystemSettingTest {
    /**
     * Reduces the result to its four fields in a fixed order, so one list comparison checks them
     * all.
     */
    private fun read() = (Bridge.call("_uni-getSystemSetting", 0) as GetSystemSettingResult).let {
        listOf(it.bluetoothEnabled, it.locationEnabled, it.wifiEnabled, it.deviceOrientation)
    }

    @Test
    fun switchesAsTheServicesReportThem() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric starts with bluetooth off, location and wifi on, and a portrait screen.
        assertEquals(listOf(false, true, true, "portrait"), read())
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        @Suppress("DEPRECATION")
        app.getSystemService(WifiManager::class.java)!!.isWifiEnabled = false
        RuntimeEnvironment.setQualifiers("land")
        assertEquals(listOf(true, false, false, "landscape"), read())
    }
}
