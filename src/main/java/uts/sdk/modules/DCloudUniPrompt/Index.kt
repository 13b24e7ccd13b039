package uts.sdk.modules.DCloudUniPrompt

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvanor.app.R
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.setTimeout
import uts.sdk.modules.DCloudUniLoading.NativeLoading
import java.io.File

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
private var toastView: View? = null

/**
 * Shows the title over the activity's content (centred, or at the top or bottom by `position`)
 * for `duration` ms (1500 by default), in place of a toast shown before. Above the title: the
 * `image` file, else the icon's mark ("success", "error") or the loading ring ("loading"); with
 * `mask`, the page below gets no touches while it shows.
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
    val box = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding(24, 16, 24, 16)
        background = GradientDrawable().apply {
            setColor(0xCC000000.toInt())
            cornerRadius = 12f
        }
    }
    val icon: View? = if (!options.image.isNullOrEmpty()) {
        val file = File(options.image.removePrefix("file://"))
        ImageView(activity).apply { if (file.isFile) setImageBitmap(file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }) }
    } else when (options.icon) {
        "success" -> ImageView(activity).apply { setImageResource(R.drawable.toast_success) }
        "error" -> ImageView(activity).apply { setImageResource(R.drawable.toast_error) }
        "loading" -> UniNativeViewElement("loading", "loading").also { NativeLoading(it).updateStyle("#FFFFFF", null) }.androidView
        else -> null
    }
    if (icon != null) box.addView(icon, LinearLayout.LayoutParams(48, 48).apply { bottomMargin = 12 })
    box.addView(TextView(activity).apply {
        text = options.title
        setTextColor(Color.WHITE)
    }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    val gravity = when (options.position) {
        "top" -> Gravity.TOP
        "bottom" -> Gravity.BOTTOM
        else -> Gravity.CENTER_VERTICAL
    } or Gravity.CENTER_HORIZONTAL
    // a layer over the content; without a mask, touches go through to the page below
    val view = FrameLayout(activity).apply {
        isClickable = options.mask == true
        addView(box, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity).apply { setMargins(0, 48, 0, 48) })
    }
    activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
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
