package uts.sdk.modules.DCloudUniExit

import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid

class ExitOptions(
    val success: ((ExitSuccess) -> Unit)?,
    val fail: ((IExitError) -> Unit)?,
    val complete: ((Any) -> Unit)?
)

class ExitSuccess

interface IExitError : IUniError

class ExitErrorImpl(errMsg: String) : UniError("uni-exit", -1, errMsg), IExitError

/**
 * Finishes the current activity and those below it in its task, then reports success. The
 * process is left running.
 */
fun exit(options: ExitOptions?) {
    try {
        UTSAndroid.getUniActivity()?.let { activity -> activity.runOnUiThread { activity.finishAffinity() } }
    } catch (e: Exception) {
        val error = ExitErrorImpl("exit:fail ${e.message}")
        options?.fail?.invoke(error)
        options?.complete?.invoke(error)
        return
    }
    val result = ExitSuccess()
    options?.success?.invoke(result)
    options?.complete?.invoke(result)
}
