/*
 * Reads the accessibility state fresh from the system's AccessibilityManager on each call and
 * returns it as a GetAccessibilityInfoResult.
 */
package uts.sdk.modules.DCloudUniGetAccessibilityInfo

import android.accessibilityservice.AccessibilityServiceInfo
import android.view.accessibility.AccessibilityManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray

class GetAccessibilityInfoResult(
    val isEnabled: Boolean,
    val isTouchExplorationEnabled: Boolean,
    val enabledServices: UTSArray<String>,
)

/** The accessibility state as the system's AccessibilityManager reports it. */
fun getAccessibilityInfo(): GetAccessibilityInfoResult {
    val am = UTSAndroid.getAppContext()!!.getSystemService(AccessibilityManager::class.java)!!
    val services = UTSArray<String>()
    /**
     * FEEDBACK_ALL_MASK asks for enabled services of every feedback type, and a service whose id
     * is null is left out rather than added as null.
     */
    services.addAll(am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK).mapNotNull { it.id })
    return GetAccessibilityInfoResult(am.isEnabled, am.isTouchExplorationEnabled, services)
}
