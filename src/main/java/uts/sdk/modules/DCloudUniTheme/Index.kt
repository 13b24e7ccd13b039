package uts.sdk.modules.DCloudUniTheme

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid

class SetAppThemeOptions(
    var theme: String,
    var success: ((result: SetAppThemeSuccessResult) -> Unit)?,
    var fail: ((result: IAppThemeFail) -> Unit)?,
    var complete: ((result: Any) -> Unit)?,
)

class SetAppThemeSuccessResult(val theme: String)
interface IAppThemeFail : IUniError
class AppThemeFailImpl(errCode: Number, errMsg: String) : UniError("uni-theme", errCode, errMsg), IAppThemeFail
class OsThemeChangeResult(val osTheme: String)
class AppThemeChangeResult(val appTheme: String)
class OnHostThemeChangeCallbackResult(val hostTheme: String)

private const val PREFS = "uni-theme"
private const val KEY = "appTheme"
private val themes = listOf("light", "dark", "auto")

private var nextId = 1
private val osListeners = LinkedHashMap<Int, (OsThemeChangeResult) -> Unit>()
private val appListeners = LinkedHashMap<Int, (AppThemeChangeResult) -> Unit>()
private val hostListeners = LinkedHashMap<Int, (OnHostThemeChangeCallbackResult) -> Unit>()
private var lastOsTheme: String? = null

private fun context(): Context = UTSAndroid.getAppContext()!!

/** "dark" or "light", from the night bit of the app's current configuration. */
fun getOsTheme(config: Configuration = context().resources.configuration): String =
    if (config.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) "dark" else "light"

/** The theme the app chose with setAppTheme, kept in its private storage; "auto" until one is set. */
fun getAppTheme(): String = context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "auto")!!

// Configuration changes reach the app's component callbacks; the OS (and so the host) theme
// listeners hear of those that change the night bit.
private val configCallbacks = object : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        val theme = getOsTheme(newConfig)
        if (theme == lastOsTheme) return
        lastOsTheme = theme
        osListeners.values.toList().forEach { it(OsThemeChangeResult(theme)) }
        hostListeners.values.toList().forEach { it(OnHostThemeChangeCallbackResult(theme)) }
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {}
}

private fun <T> listen(map: LinkedHashMap<Int, T>, cb: T): Number {
    if (osListeners.isEmpty() && hostListeners.isEmpty() && map !== appListeners) {
        lastOsTheme = getOsTheme()
        context().registerComponentCallbacks(configCallbacks)
    }
    val id = nextId++
    map[id] = cb
    return id
}

private fun unlisten(map: LinkedHashMap<Int, *>, id: Number) {
    if (map.remove(id.toInt()) != null && map !== appListeners && osListeners.isEmpty() && hostListeners.isEmpty()) {
        context().unregisterComponentCallbacks(configCallbacks)
    }
}

fun onOsThemeChange(callback: (res: OsThemeChangeResult) -> Unit): Number = listen(osListeners, callback)

fun offOsThemeChange(id: Number) = unlisten(osListeners, id)

/** The host app's theme: with no host app around this one, it is the OS theme. */
fun onHostThemeChange(callback: (result: OnHostThemeChangeCallbackResult) -> Unit): Number = listen(hostListeners, callback)

fun offHostThemeChange(id: Number) = unlisten(hostListeners, id)

fun onAppThemeChange(callback: (res: AppThemeChangeResult) -> Unit): Number = listen(appListeners, callback)

fun offAppThemeChange(id: Number) = unlisten(appListeners, id)

/** Keeps the app theme ("light", "dark" or "auto") and tells the app theme listeners when it changes. */
fun setAppTheme(options: SetAppThemeOptions) {
    val theme = options.theme
    if (theme !in themes) {
        val err = AppThemeFailImpl(1001, "setAppTheme:fail invalid theme: $theme")
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    val changed = theme != getAppTheme()
    context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, theme).apply()
    val res = SetAppThemeSuccessResult(theme)
    options.success?.invoke(res)
    options.complete?.invoke(res)
    if (changed) appListeners.values.toList().forEach { it(AppThemeChangeResult(theme)) }
}
