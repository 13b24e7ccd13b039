/*
 * Collects device facts from Build constants and the app's resource configuration into an ordered
 * map, returned whole or filtered by name. An emulator check based on build strings sits alongside
 * it.
 */
package uts.sdk.modules.DCloudUniGetDeviceInfo

import android.content.res.Configuration
import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

class GetDeviceInfoOptions(var filter: UTSArray<String>)

/** The device as Build and the current configuration tell it; with a filter, only the fields it names. */
fun getDeviceInfo(options: GetDeviceInfoOptions?): UTSJSONObject {
    /**
     * The resources are read once, so every field comes from the same configuration.
     */
    val res = UTSAndroid.getAppContext()!!.resources
    val config = res.configuration
    /**
     * deviceType is "pad" when the smallest screen width is at least 600 dp (600 gives pad, 599
     * gives phone). devicePixelRatio is the density, e.g. 2.75 at 440 dpi. osTheme tests only the
     * night bits of uiMode.
     */
    val all = linkedMapOf<String, Any?>(
        "brand" to Build.BRAND,
        "deviceBrand" to Build.BRAND.lowercase(),
        "deviceModel" to Build.MODEL,
        "model" to Build.MODEL,
        "deviceType" to if (config.smallestScreenWidthDp >= 600) "pad" else "phone",
        "devicePixelRatio" to res.displayMetrics.density,
        "deviceOrientation" to if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait",
        "osName" to "android",
        "osVersion" to Build.VERSION.RELEASE,
        "osLanguage" to config.locales[0].toLanguageTag(),
        "osTheme" to if (config.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) "dark" else "light",
        "osAndroidAPILevel" to Build.VERSION.SDK_INT,
        "platform" to "android",
        "system" to "Android " + Build.VERSION.RELEASE,
        "isSimulator" to isSimulator(),
    )
    val filter = options?.filter
    /**
     * An empty or null filter returns all fifteen fields, and names not in the map are simply
     * absent from the result.
     */
    return UTSJSONObject(if (filter.isNullOrEmpty()) all else all.filterKeys { it in filter })
}

/** True on an emulator image, by the marks emulator builds carry. */
fun isSimulator(): Boolean =
    Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
        Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") ||
        Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
        Build.MANUFACTURER.contains("Genymotion") || Build.PRODUCT.contains("sdk") ||
        (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
