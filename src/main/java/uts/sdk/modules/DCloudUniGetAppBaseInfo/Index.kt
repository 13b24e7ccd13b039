/*
 * Builds the app's base info from its package entry and resource configuration into an ordered
 * map, then returns it whole or cut down to the keys a filter names.
 */
package uts.sdk.modules.DCloudUniGetAppBaseInfo

import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import uts.sdk.modules.DCloudUniTheme.getAppTheme
import uts.sdk.modules.DCloudUniTheme.getOsTheme

class GetAppBaseInfoOptions(var filter: UTSArray<String>)

/** The app as its package and configuration tell it; with a filter, only the fields it names. */
fun getAppBaseInfo(options: GetAppBaseInfoOptions?): UTSJSONObject {
    val ctx = UTSAndroid.getAppContext()!!
    val pm = ctx.packageManager
    val info = pm.getPackageInfo(ctx.packageName, 0)
    val all = linkedMapOf<String, Any?>(
        "appId" to ctx.packageName,
        "appName" to ctx.applicationInfo.loadLabel(pm).toString(),
        "appVersion" to info.versionName,
        "appVersionCode" to (if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()).toString(),
        "appLanguage" to ctx.resources.configuration.locales[0].toLanguageTag(),
        "appTheme" to getAppTheme(),
        "hostTheme" to getOsTheme(),
    )
    val filter = options?.filter
    /**
     * A null options, a null filter or an empty filter gives every field. Otherwise only matching
     * keys survive, in insertion order, and names the map lacks are ignored.
     */
    return UTSJSONObject(if (filter.isNullOrEmpty()) all else all.filterKeys { it in filter })
}
