/*
 * Opens Android's application-details settings screen for this app's package. It reports the
 * outcome through success or fail, and then always calls complete with the same errMsg text. Any
 * exception while finding a context or starting the screen becomes a fail result.
 */
package uts.sdk.modules.DCloudUniOpenAppAuthorizeSetting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSAndroid

class OpenAppAuthorizeSettingOptions(
    val success: ((result: OpenAppAuthorizeSettingSuccess) -> Unit)?,
    val fail: ((result: OpenAppAuthorizeSettingFail) -> Unit)?,
    val complete: ((result: OpenAppAuthorizeSettingComplete) -> Unit)?,
)

class OpenAppAuthorizeSettingSuccess {
    val errMsg = "openAppAuthorizeSetting:ok"
}

class OpenAppAuthorizeSettingFail(override var errCode: Number, override var errMsg: String) : IUniError {
    override var errSubject = "uni-openAppAuthorizeSetting"
}

class OpenAppAuthorizeSettingComplete(val errMsg: String)

/** Opens the system's details screen for this app, where its permissions are set. */
fun openAppAuthorizeSetting(options: OpenAppAuthorizeSettingOptions): Any? {
    val errMsg = try {
        // Prefers the uni activity and falls back to the application context; if both are null, !!
        // throws and the catch below turns that into fail.
        val context = UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()!!
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it, startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        OpenAppAuthorizeSettingSuccess().also { options.success?.invoke(it) }.errMsg
    } catch (e: Exception) {
        // Any exception, such as having no activity that handles the intent, becomes fail code
        // 1100002 with the exception's text appended.
        OpenAppAuthorizeSettingFail(1100002, "openAppAuthorizeSetting:fail $e").also { options.fail?.invoke(it) }.errMsg
    }
    /**
     * complete receives only the errMsg of whichever outcome ran, wrapped in its own type.
     */
    options.complete?.invoke(OpenAppAuthorizeSettingComplete(errMsg))
    return Unit
}
