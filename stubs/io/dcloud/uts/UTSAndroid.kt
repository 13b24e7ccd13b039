// Stand-in for the host engine: the Android side of the runtime (context, current activity, results). Not the real host.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color

object UTSAndroid {
    private var appContext: Context? = null
    private var activity: java.lang.ref.WeakReference<Activity>? = null
    private val resultListeners = mutableListOf<(Number, Number, Intent?) -> Unit>()
    private val permissionListeners = mutableListOf<(Int, Array<out String>, IntArray) -> Unit>()

    fun setAppContext(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun getAppContext(): Context? = appContext

    fun setUniActivity(current: Activity?) {
        activity = current?.let { java.lang.ref.WeakReference(it) }
    }

    fun getUniActivity(): Activity? = activity?.get()

    fun onAppActivityResult(callback: (requestCode: Number, resultCode: Number, data: Intent?) -> Unit) {
        synchronized(resultListeners) { resultListeners.add(callback) }
    }

    fun offAppActivityResult(callback: ((requestCode: Number, resultCode: Number, data: Intent?) -> Unit)? = null) {
        synchronized(resultListeners) { if (callback == null) resultListeners.clear() else resultListeners.remove(callback) }
    }

    /** Hands an activity result to every listener. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        synchronized(resultListeners) { resultListeners.toList() }.forEach { it(requestCode, resultCode, data) }
    }

    fun onRequestPermissionsResult(callback: (requestCode: Int, permissions: Array<out String>, grantResults: IntArray) -> Unit) {
        synchronized(permissionListeners) { permissionListeners.add(callback) }
    }

    fun offRequestPermissionsResult(callback: (requestCode: Int, permissions: Array<out String>, grantResults: IntArray) -> Unit) {
        synchronized(permissionListeners) { permissionListeners.remove(callback) }
    }

    /** Hands a permission-request result to every listener. */
    fun dispatchRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        synchronized(permissionListeners) { permissionListeners.toList() }.forEach { it(requestCode, permissions, grantResults) }
    }

    fun `typeof`(value: Any?): String = when (value) {
        null -> "null"
        is String -> "string"
        is Number -> "number"
        is Boolean -> "boolean"
        is Function<*>, is UTSCallback -> "function"
        else -> "object"
    }

    /** The host drops the script side's hold on a native instance; the stand-in keeps none. */
    fun destroyInstance(instance: Any) {}

    fun <T> consoleDebugError(value: T, at: String): T = value

    fun convertToNativeColor(color: String, defaultColor: Int): Int = try {
        Color.parseColor(color)
    } catch (e: Exception) {
        defaultColor
    }

    inline fun <reified T> getGenericType(): java.lang.reflect.Type = T::class.java

    inline fun <reified T> getGenericClassName(): String = T::class.java.name
}
