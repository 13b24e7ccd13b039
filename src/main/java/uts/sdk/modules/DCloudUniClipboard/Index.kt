/*
 * Reads and writes plain text on the Android clipboard. Both public functions hand their work to
 * report, which runs it and passes the result to success and then complete. If the work throws,
 * report builds a ClipBoardErrorImpl with code -1 and passes it to fail and then complete.
 */
package uts.sdk.modules.DCloudUniClipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid

class SetClipboardDataOptions(
    val data: String,
    val showToast: Boolean?,
    val success: ((SetClipboardDataSuccess) -> Unit)?,
    val fail: ((IClipBoardError) -> Unit)?,
    val complete: ((Any) -> Unit)?
)

class GetClipboardDataOptions(
    val success: ((GetClipboardDataSuccess) -> Unit)?,
    val fail: ((IClipBoardError) -> Unit)?,
    val complete: ((Any) -> Unit)?
)

class SetClipboardDataSuccess
class GetClipboardDataSuccess(val data: String)

interface IClipBoardError : IUniError

class ClipBoardErrorImpl(errMsg: String) : UniError("uni-clipboard", -1, errMsg), IClipBoardError

private fun clipboard(): Pair<Context, ClipboardManager> {
    // A missing app context throws here, inside the job, and so reaches fail.
    val context = UTSAndroid.getAppContext()!!
    return context to context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
}

private fun <T : Any> report(api: String, job: () -> T, success: ((T) -> Unit)?, fail: ((IClipBoardError) -> Unit)?, complete: ((Any) -> Unit)?) {
    val result = try {
        job()
    } catch (e: Exception) {
        val error = ClipBoardErrorImpl("$api:fail ${e.message}")
        fail?.invoke(error)
        complete?.invoke(error)
        return
    }
    // Success and complete run outside the try, so an exception thrown by a success callback is
    // not turned into a fail.
    success?.invoke(result)
    complete?.invoke(result)
}

/** Puts the text on the clipboard; a toast says so unless showToast is false. */
fun setClipboardData(options: SetClipboardDataOptions) {
    report("setClipboardData", {
        val (context, manager) = clipboard()
        manager.setPrimaryClip(ClipData.newPlainText("text", options.data))
        // A Toast needs a looper thread, so it is posted to the main one; a null showToast still
        // shows it.
        if (options.showToast != false) Handler(Looper.getMainLooper()).post { Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show() }
        SetClipboardDataSuccess()
    }, options.success, options.fail, options.complete)
}

/** Reads the clipboard's text; an empty clipboard reads as "". */
fun getClipboardData(options: GetClipboardDataOptions) {
    report("getClipboardData", {
        val (context, manager) = clipboard()
        // Only the first clip item is read; coerceToText turns a URI or intent item into text too.
        val item = manager.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)
        GetClipboardDataSuccess(item?.coerceToText(context)?.toString() ?: "")
    }, options.success, options.fail, options.complete)
}
