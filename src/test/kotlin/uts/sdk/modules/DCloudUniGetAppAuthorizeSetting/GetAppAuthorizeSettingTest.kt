/*
 * Checks that method 0 reports camera, location, location accuracy, microphone and notification
 * authorization from the permissions and notification setting held by the Robolectric application.
 * read flattens the result into a list in that order so one assertion covers all five.
 */
package uts.sdk.modules.DCloudUniGetAppAuthorizeSetting

import android.Manifest
import android.app.NotificationManager
import com.ixvanor.app.Bridge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetAppAuthorizeSettingTest {
    private fun read() = (Bridge.call("_uni-getAppAuthorizeSetting", 0) as GetAppAuthorizeSettingResult).let {
        listOf(it.cameraAuthorized, it.locationAuthorized, it.locationAccuracy, it.microphoneAuthorized, it.notificationAuthorized)
    }

    @Test
    fun grantsAsTheSystemHoldsThem() {
        val app = RuntimeEnvironment.getApplication()
        // With nothing granted, accuracy reads "unsupported", and notifications start enabled, so
        // they read "authorized".
        assertEquals(listOf("denied", "denied", "unsupported", "denied", "authorized"), read())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // Coarse location alone gives "reduced" accuracy; granting fine location then raises it to
        // "full".
        assertEquals(listOf("authorized", "authorized", "reduced", "denied", "denied"), read())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("full", read()[2])
    }
}
