/*
 * Checks each runtime permission against the app context at call time and reports it as
 * "authorized" or "denied". Location accuracy is derived from which location permission is held.
 * The result is a snapshot and is not updated afterwards.
 */
package uts.sdk.modules.DCloudUniGetAppAuthorizeSetting

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import io.dcloud.uts.UTSAndroid

class GetAppAuthorizeSettingResult(
    val albumAuthorized: String,
    val bluetoothAuthorized: String,
    val cameraAuthorized: String,
    val locationAuthorized: String,
    val locationAccuracy: String,
    val microphoneAuthorized: String,
    val notificationAuthorized: String,
)

/** Each permission the app may ask for, "authorized" or "denied" as the system holds it now. */
fun getAppAuthorizeSetting(): GetAppAuthorizeSettingResult {
    val ctx = UTSAndroid.getAppContext()!!
    fun granted(p: String) = ContextCompat.checkSelfPermission(ctx, p) == PackageManager.PERMISSION_GRANTED
    fun state(ok: Boolean) = if (ok) "authorized" else "denied"
    val fine = granted(Manifest.permission.ACCESS_FINE_LOCATION)
    val coarse = granted(Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * Album checks READ_MEDIA_IMAGES from API 33 and READ_EXTERNAL_STORAGE below it. Below API 31
     * Bluetooth counts as authorized, since BLUETOOTH_CONNECT exists only from 31. Location is
     * authorized with either permission. Accuracy is "full" with fine, "reduced" with coarse only,
     * and otherwise "unsupported".
     */
    return GetAppAuthorizeSettingResult(
        state(granted(if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE)),
        state(Build.VERSION.SDK_INT < 31 || granted(Manifest.permission.BLUETOOTH_CONNECT)),
        state(granted(Manifest.permission.CAMERA)),
        state(fine || coarse),
        if (fine) "full" else if (coarse) "reduced" else "unsupported",
        state(granted(Manifest.permission.RECORD_AUDIO)),
        state(NotificationManagerCompat.from(ctx).areNotificationsEnabled()),
    )
}
