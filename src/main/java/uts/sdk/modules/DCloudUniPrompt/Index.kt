package uts.sdk.modules.DCloudUniPrompt

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.setTimeout

interface ShowToastSuccess {
    var errMsg: String
}

class ShowToastSuccessImpl(override var errMsg: String = "showToast:ok") : ShowToastSuccess

interface IPromptError : IUniError

class PromptErrorImpl(errMsg: String, errCode: Number = 4) : UniError("uni-prompt", errCode, errMsg), IPromptError

class ShowToastOptions(
    val title: String,
    val icon: String? = null,
    val image: String? = null,
    val mask: Boolean? = null,
    val duration: Number? = null,
    val position: String? = null,
    val success: ((result: ShowToastSuccess) -> Unit)? = null,
    val fail: ((result: IPromptError) -> Unit)? = null,
    val complete: ((result: Any?) -> Unit)? = null,
)

/** The toast shown, if any. */
private var toastView: TextView? = null

/**
 * Shows the title over the activity's content (centred, or at the top or bottom by `position`)
 * for `duration` ms (1500 by default), in place of a toast shown before.
 */
fun showToast(options: ShowToastOptions): Any? {
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val error = PromptErrorImpl("showToast:fail, no activity")
        options.fail?.invoke(error)
        options.complete?.invoke(error)
        return null
    }
    hideToast()
    val view = TextView(activity).apply {
        text = options.title
        setTextColor(Color.WHITE)
        setPadding(24, 16, 24, 16)
        background = GradientDrawable().apply {
            setColor(0xCC000000.toInt())
            cornerRadius = 12f
        }
    }
    val gravity = when (options.position) {
        "top" -> Gravity.TOP
        "bottom" -> Gravity.BOTTOM
        else -> Gravity.CENTER_VERTICAL
    } or Gravity.CENTER_HORIZONTAL
    activity.findViewById<ViewGroup>(android.R.id.content)!!
        .addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity).apply { setMargins(0, 48, 0, 48) })
    toastView = view
    setTimeout(fun() {
        if (toastView === view) hideToast()
    }, options.duration ?: 1500)
    val result = ShowToastSuccessImpl()
    options.success?.invoke(result)
    options.complete?.invoke(result)
    return null
}

/** Removes the toast shown; nothing when none is. */
fun hideToast(): Any? {
    val view = toastView ?: return null
    toastView = null
    (view.parent as ViewGroup?)?.removeView(view)
    return null
}
