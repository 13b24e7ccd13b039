/*
 * Sets and reads the current activity window's brightness and switches the keep-screen-on flag.
 * Each API builds a fail closure that wraps a code and message in its own UniError subclass and
 * calls fail and then complete. onActivity either reports code 1002 through that closure when
 * there is no activity, or runs the work on the UI thread, where success and then complete are
 * called.
 */
package uts.sdk.modules.DCloudUniScreenBrightness

import android.app.Activity
import android.provider.Settings
import android.view.WindowManager
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid

class SetScreenBrightnessOptions(
    var value: Number,
    var success: ((result: SetScreenBrightnessSuccess) -> Unit)?,
    var fail: ((result: SetScreenBrightnessFail) -> Unit)?,
    var complete: ((result: Any) -> Unit)?,
)

class GetScreenBrightnessOptions(
    var success: ((result: GetScreenBrightnessSuccess) -> Unit)?,
    var fail: ((result: GetScreenBrightnessFail) -> Unit)?,
    var complete: ((result: Any) -> Unit)?,
)

class SetKeepScreenOnOptions(
    var keepScreenOn: Boolean,
    var success: ((result: SetKeepScreenOnSuccess) -> Unit)?,
    var fail: ((result: SetKeepScreenOnFail) -> Unit)?,
    var complete: ((result: Any) -> Unit)?,
)

class SetScreenBrightnessSuccess(val errMsg: String = "setScreenBrightness:ok")
class GetScreenBrightnessSuccess(val value: Number, val errMsg: String = "getScreenBrightness:ok")
class SetKeepScreenOnSuccess(val errMsg: String = "setKeepScreenOn:ok")
/**
 * All three fail types share the subject "uni-screenBrightness" and differ only in type.
 */
class SetScreenBrightnessFail(errCode: Number, errMsg: String) : UniError("uni-screenBrightness", errCode, errMsg)
class GetScreenBrightnessFail(errCode: Number, errMsg: String) : UniError("uni-screenBrightness", errCode, errMsg)
class SetKeepScreenOnFail(errCode: Number, errMsg: String) : UniError("uni-screenBrightness", errCode, errMsg)

/** Runs [block] on the current activity's UI thread, or hands [noActivity] the error when there is none. */
private fun onActivity(api: String, noActivity: (Number, String) -> Unit, block: (Activity) -> Unit) {
    val activity = UTSAndroid.getUniActivity()
    /**
     * runOnUiThread runs the block at once on the UI thread but posts it from any other thread, so
     * callbacks may fire after the API has returned.
     */
    if (activity == null) noActivity(1002, "$api:fail no activity") else activity.runOnUiThread { block(activity) }
}

/** Sets the window's brightness, 0 (darkest) to 1 (brightest). */
fun setScreenBrightness(options: SetScreenBrightnessOptions) {
    val fail: (Number, String) -> Unit = { code, msg ->
        val err = SetScreenBrightnessFail(code, msg)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
    }
    val value = options.value.toFloat()
    // The check is negated so that NaN, for which every comparison is false, is rejected too; e.g.
    // 1.2 fails with code 1001 before the activity is touched.
    if (!(value >= 0f && value <= 1f)) return fail(1001, "setScreenBrightness:fail value out of range 0 to 1: ${options.value}")
    onActivity("setScreenBrightness", fail) { activity ->
        val window = activity.window
        // Assigning window.attributes calls setAttributes, which applies the change; editing the
        // returned object alone would not.
        window.attributes = window.attributes.apply { screenBrightness = value }
        val res = SetScreenBrightnessSuccess()
        options.success?.invoke(res)
        options.complete?.invoke(res)
    }
}

/** The window's brightness, or the system's while the window sets none. */
fun getScreenBrightness(options: GetScreenBrightnessOptions) {
    val fail: (Number, String) -> Unit = { code, msg ->
        val err = GetScreenBrightnessFail(code, msg)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
    }
    onActivity("getScreenBrightness", fail) { activity ->
        var value = activity.window.attributes.screenBrightness
        // A negative window value means the window follows the system setting, which is read on a
        // 0–255 scale; e.g. 128 gives about 0.502, and a missing setting gives 255, which is 1.
        if (value < 0) value = Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255) / 255f
        val res = GetScreenBrightnessSuccess(value)
        options.success?.invoke(res)
        options.complete?.invoke(res)
    }
}

/** Keeps the screen on while the app's window shows, or lets it sleep again. */
fun setKeepScreenOn(options: SetKeepScreenOnOptions) {
    val fail: (Number, String) -> Unit = { code, msg ->
        val err = SetKeepScreenOnFail(code, msg)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
    }
    onActivity("setKeepScreenOn", fail) { activity ->
        if (options.keepScreenOn) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val res = SetKeepScreenOnSuccess()
        options.success?.invoke(res)
        options.complete?.invoke(res)
    }
}
