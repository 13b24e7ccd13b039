package uts.sdk.modules.DCloudUniKeyboard

import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid

class HideKeyboardOptions(
    var success: ((result: HideKeyboardSuccess) -> Unit)?,
    var fail: ((result: HideKeyboardFail) -> Unit)?,
    var complete: ((result: Any) -> Unit)?,
)

class HideKeyboardSuccess(val errMsg: String = "hideKeyboard:ok")
class HideKeyboardFail(errCode: Number, errMsg: String) : UniError("uni-keyboard", errCode, errMsg)
class OnKeyboardHeightChangeCallbackResult(val height: Number)

/** Hides the soft keyboard from the current activity's window. */
fun hideKeyboard(options: HideKeyboardOptions?): Any? {
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val err = HideKeyboardFail(1002, "hideKeyboard:fail no activity")
        options?.fail?.invoke(err)
        options?.complete?.invoke(err)
        return null
    }
    activity.runOnUiThread {
        val view = activity.currentFocus ?: activity.window.decorView
        activity.getSystemService(InputMethodManager::class.java)!!.hideSoftInputFromWindow(view.windowToken, 0)
        val res = HideKeyboardSuccess()
        options?.success?.invoke(res)
        options?.complete?.invoke(res)
    }
    return null
}

private var nextId = 1
private val listeners = LinkedHashMap<Int, (OnKeyboardHeightChangeCallbackResult) -> Unit>()
private var lastHeight = 0

// Watches the insets that reach the activity's window: the keyboard's height is the part of the
// IME inset below the navigation bar, in logical pixels; listeners hear of each change.
private fun watch(on: Boolean) {
    val decor = UTSAndroid.getUniActivity()?.window?.decorView ?: return
    if (!on) return ViewCompat.setOnApplyWindowInsetsListener(decor, null)
    ViewCompat.setOnApplyWindowInsetsListener(decor) { v, insets ->
        val ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val height = Math.round(maxOf(0, ime - nav) / v.resources.displayMetrics.density)
        if (height != lastHeight) {
            lastHeight = height
            listeners.values.toList().forEach { it(OnKeyboardHeightChangeCallbackResult(height)) }
        }
        ViewCompat.onApplyWindowInsets(v, insets)
    }
}

/** Adds a keyboard height listener; returns the id that offKeyboardHeightChange takes. */
fun onKeyboardHeightChange(callback: (res: OnKeyboardHeightChangeCallbackResult) -> Unit): Any? {
    if (listeners.isEmpty()) watch(true)
    val id = nextId++
    listeners[id] = callback
    return id
}

/** Removes the listener with this id, or with null every one. */
fun offKeyboardHeightChange(id: Number?): Any? {
    if (id == null) listeners.clear() else listeners.remove(id.toInt())
    if (listeners.isEmpty()) watch(false)
    return null
}
