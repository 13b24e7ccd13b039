/*
 * Tests the requestSystemPermission module under Robolectric. A request through Bridge makes the
 * current UniAppActivity ask the system for whichever permissions are not yet granted. The answer,
 * given by answerPermissions or by onRequestPermissionsResult, is split into granted and denied
 * lists. Any denial goes to fail, all granted goes to success, and complete gets the same object
 * either way. Answers carrying another request code, or a second answer to a settled request, are
 * ignored, and with no activity the request fails with every permission denied.
 */
package uts.sdk.modules.DCloudUniRequestSystemPermission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Answers the permission request [activity] last made, as the system replies to it. */
internal fun answerPermissions(activity: Activity, vararg results: Int) {
    // Robolectric records a permission request as an activity started for result, and its intent
    // carries the requested names, which the reply must echo.
    val asked = shadowOf(activity).nextStartedActivityForResult.intent
    val names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
    // results pairs with names by position, so the first value answers the first permission asked.
    val reply = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)
    // Delivering with the original intent lets the shadow match the reply to the request that
    // started it.
    shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, reply)
}

@RunWith(RobolectricTestRunner::class)
class RequestSystemPermissionTest {
    private val camera = Manifest.permission.CAMERA
    private val mic = Manifest.permission.RECORD_AUDIO
    private val ok = Recorder()
    private val err = Recorder()
    private val done = Recorder()

    private fun request(vararg permissions: String) = Bridge.call("_uni-requestSystemPermission", 0,
        UTSJSONObject(mapOf("permissions" to UTSArray(*permissions), "success" to ok, "fail" to err, "complete" to done)))

    @Test
    fun theActivityAsksAndItsAnswerComesBack() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        request(camera, mic)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(camera, mic), asked.requestedPermissions.toList())
        // an answer to another request is not this one's
        activity.onRequestPermissionsResult(asked.requestCode + 1, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals(0, done.calls.size)

        answerPermissions(activity, PERMISSION_GRANTED, PERMISSION_DENIED)
        val fail = err.last as RequestSystemPermissionFail
        // Camera granted and mic denied gives grantedList [camera] and deniedList [mic], and one
        // denial is enough to make the whole request a fail.
        assertEquals(listOf(listOf(camera), listOf(mic)), listOf(fail.grantedList, fail.deniedList))
        assertTrue(fail.errMsg.contains("denied"))
        assertEquals(listOf(0, fail), listOf(ok.calls.size, done.last))
        // answered once: a repeated answer is not heard
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals(1, done.calls.size)
    }

    @Test
    fun onlyWhatIsNotGrantedIsAskedForAndAllGrantedIsSuccess() {
        val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        // Camera is granted before the request, so only mic is put to the system, yet the success
        // list still names both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera)
        request(camera, mic)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(mic), asked.requestedPermissions.toList())
        answerPermissions(activity, PERMISSION_GRANTED)
        assertEquals(listOf(camera, mic), (ok.last as RequestSystemPermissionSuccess).grantedList)

        // all granted already: answered at once, nothing asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(mic)
        request(camera, mic)
        // An unchanged requestCode is how the test tells that no new request reached the activity.
        assertEquals(asked.requestCode, shadowOf(activity).lastRequestedPermission.requestCode)
        assertEquals(listOf(2, 2, 0), listOf(ok.calls.size, done.calls.size, err.calls.size))
    }

    @Test
    fun withoutAnActivityNothingCanBeAsked() {
        // Clears the activity the module asks through, and no activity is built in this test.
        UTSAndroid.setUniActivity(null)
        request(camera)
        val fail = err.last as RequestSystemPermissionFail
        assertEquals(listOf(camera), fail.deniedList)
        assertTrue(fail.errMsg.contains("no activity"))
    }
}
