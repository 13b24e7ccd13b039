/*
 * Reads the Bluetooth, location and Wi-Fi switches and the screen orientation from system services
 * at call time into one result.
 */
package uts.sdk.modules.DCloudUniGetSystemSetting

import android.bluetooth.BluetoothManager
import android.content.res.Configuration
import android.location.LocationManager
import android.net.wifi.WifiManager
import androidx.core.location.LocationManagerCompat
import io.dcloud.uts.UTSAndroid

class GetSystemSettingResult(
    val bluetoothEnabled: Boolean?,
    val bluetoothError: String?,
    val locationEnabled: Boolean,
    val wifiEnabled: Boolean,
    val deviceOrientation: String,
)

/** The system switches as the device's services report them. */
fun getSystemSetting(): GetSystemSettingResult {
    val ctx = UTSAndroid.getAppContext()!!
    val adapter = ctx.getSystemService(BluetoothManager::class.java)?.adapter
    /**
     * Reading the adapter state can throw SecurityException without Bluetooth permission, and that
     * becomes null rather than a failure.
     */
    val bluetooth = try {
        adapter?.isEnabled
    } catch (e: SecurityException) {
        null
    }
    /**
     * bluetoothError tells a device without an adapter apart from a denied permission; both cases
     * leave bluetoothEnabled null.
     */
    return GetSystemSettingResult(
        bluetooth,
        if (adapter == null) "Missing bluetooth adapter" else if (bluetooth == null) "Missing bluetooth permission" else null,
        LocationManagerCompat.isLocationEnabled(ctx.getSystemService(LocationManager::class.java)!!),
        ctx.applicationContext.getSystemService(WifiManager::class.java)!!.isWifiEnabled,
        if (ctx.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait",
    )
}
