/*
 * Checks that a listener made by the permission-listener module hears each stage of a system
 * permission request. Method 0 returns a handle, resolved with UTSBridge.instance; methods 1 to 3
 * attach Recorders for request, confirm and complete; method 4 stops the listener.
 * answerPermissions from the request module supplies the user's reply to the running activity.
 */
package uts.sdk.modules.DCloudUniCreateRequestPermissionListener

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_DENIED
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.DCloudUniRequestSystemPermission.answerPermissions

@RunWith(RobolectricTestRunner::class)
class CreateRequestPermissionListenerTest {
    @Test
    fun aListenerHearsEachStageOfARequestUntilStopped() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        val camera = Manifest.permission.CAMERA
        val mic = Manifest.permission.RECORD_AUDIO
        // Camera is granted beforehand, so request lists both permissions while confirm lists only
        // the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera)
        val listener = UTSBridge.instance(Bridge.call("_uni-createRequestPermissionListener", 0) as String)
        val (request, confirm, complete) = List(3) { Recorder() }
        listOf(request, confirm, complete).forEachIndexed { i, r -> Bridge.call("_uni-createRequestPermissionListener", i + 1, listener, r) }
        val ask = { Bridge.call("_uni-requestSystemPermission", 0, UTSJSONObject(mapOf("permissions" to UTSArray(camera, mic)))) }

        ask()
        assertEquals(listOf(camera, mic), request.last)
        assertEquals(listOf(mic), confirm.last)
        // complete has not fired yet because the activity has received no answer.
        assertEquals(0, complete.calls.size)
        answerPermissions(activity, PERMISSION_DENIED)
        assertEquals(listOf(camera, mic), complete.last)

        Bridge.call("_uni-createRequestPermissionListener", 4, listener)
        ask()
        // Once stopped, the listener ignores a second request, so request and confirm each still
        // hold only the first call.
        assertEquals(listOf(1, 1), listOf(request.calls.size, confirm.calls.size))
    }
}
