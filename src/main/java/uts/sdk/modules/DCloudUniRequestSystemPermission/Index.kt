/*
 * Requests Android runtime permissions from the current activity and reports granted and denied
 * lists. requestSystemPermission skips permissions already granted. For the rest, it registers a
 * result listener tied to a fresh request code and asks for the missing ones. answer then builds
 * the success or fail payload and calls complete. RequestPermissionListener is told when
 * permissions are requested, while the missing ones are being confirmed, and when the request
 * completes.
 */
package uts.sdk.modules.DCloudUniRequestSystemPermission

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import uts.sdk.modules.DCloudUniCreateRequestPermissionListener.RequestPermissionListener

class RequestSystemPermissionOptions(
    val permissions: UTSArray<String>,
    val success: ((success: RequestSystemPermissionSuccess) -> Unit)?,
    val fail: ((fail: RequestSystemPermissionFail) -> Unit)?,
    val complete: ((result: Any) -> Unit)?,
)

class RequestSystemPermissionSuccess(val grantedList: UTSArray<String>) {
    val errMsg = "requestSystemPermission:ok"
}

class RequestSystemPermissionFail(
    override var errCode: Number,
    override var errMsg: String,
    val grantedList: UTSArray<String>,
    val deniedList: UTSArray<String>,
) : IUniError {
    override var errSubject = "uni-requestSystemPermission"
}

/**
 * Each request takes the next code, so listeners of overlapping requests ignore each other's
 * results.
 */
private var nextRequestCode = 0x5e00

/**
 * Asks the user, through the current activity, for the permissions not yet granted. Success when all are
 * granted; otherwise fail, with the granted and denied lists.
 */
fun requestSystemPermission(options: RequestSystemPermissionOptions): Any? {
    val permissions = options.permissions.toList()
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        // With no activity, every permission counts as denied and the call fails.
        answer(options, permissions, permissions, "requestSystemPermission:fail no activity to ask from")
        return Unit
    }
    RequestPermissionListener.requested(permissions)
    val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
    // When everything is already granted, success is reported with no dialog shown.
    if (missing.isEmpty()) {
        RequestPermissionListener.completed(permissions)
        answer(options, permissions, emptyList(), null)
        return Unit
    }
    val code = nextRequestCode++
    lateinit var listener: (Int, Array<out String>, IntArray) -> Unit
    listener = { requestCode, asked, results ->
        if (requestCode == code) {
            UTSAndroid.offRequestPermissionsResult(listener)
            RequestPermissionListener.completed(permissions)
            // A permission is denied if it is absent from the asked array (indexOf gives -1,
            // getOrNull gives null) or if its result is not GRANTED. Permissions granted before
            // the request always count as granted.
            val denied = missing.filter { p -> results.getOrNull(asked.indexOf(p)) != PackageManager.PERMISSION_GRANTED }
            answer(options, permissions, denied, if (denied.isEmpty()) null else "requestSystemPermission:fail permission denied")
        }
    }
    UTSAndroid.onRequestPermissionsResult(listener)
    RequestPermissionListener.confirming(missing)
    ActivityCompat.requestPermissions(activity, missing.toTypedArray(), code)
    return Unit
}

/**
 * granted is the permissions minus denied; e.g. [A, B, C] with denied [B] gives [A, C]. A failure
 * message turns the result into fail code 1100001.
 */
private fun answer(options: RequestSystemPermissionOptions, permissions: List<String>, denied: List<String>, failure: String?) {
    val granted = UTSArray(*permissions.filter { it !in denied }.toTypedArray())
    val result: Any = if (failure == null) {
        RequestSystemPermissionSuccess(granted).also { options.success?.invoke(it) }
    } else {
        RequestSystemPermissionFail(1100001, failure, granted, UTSArray(*denied.toTypedArray())).also { options.fail?.invoke(it) }
    }
    options.complete?.invoke(result)
}
