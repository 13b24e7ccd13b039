/*
 * Both the platform check and the string check run on the passed values, whose defaults are the
 * Build fields; each string is trimmed and lower-cased with Locale.ROOT, so " HONOR " also yields
 * false.
 */
package io.dcloud.uniapp.richtext

import android.os.Build
import java.util.Locale
import kotlin.sequences.map
import kotlin.sequences.sequenceOf

/**
 * API 29 及以上，且厂商与品牌都不是华为或荣耀时，才直接使用单一可变块位图。
 */
internal fun shouldUseDirectMutableTileBitmap(
    sdkInt: Int = Build.VERSION.SDK_INT,
    manufacturer: String = Build.MANUFACTURER,
    brand: String = Build.BRAND
): Boolean {
    if (sdkInt < Build.VERSION_CODES.Q) return false
    return sequenceOf(manufacturer, brand)
        .map { it.trim().lowercase(Locale.ROOT) }
        .none { it == "huawei" || it == "honor" }
}
