/*
 * Reads accessibility state through method 0, first with the shadow AccessibilityManager off and
 * then after enabling it and touch exploration, and checks that both flags follow the manager.
 * Method 0 takes no arguments, so passing one throws UTSError.
 */
package uts.sdk.modules.DCloudUniGetAccessibilityInfo

import android.view.accessibility.AccessibilityManager
import com.ixvanor.app.Bridge
import io.dcloud.uts.UTSError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetAccessibilityInfoTest {
    @Test
    fun stateFromTheAccessibilityManager() {
        val am = RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager::class.java)
        val off = Bridge.call("_uni-getAccessibilityInfo", 0) as GetAccessibilityInfoResult
        // Pairs compare both flags in one assertion.
        assertEquals(false to false, off.isEnabled to off.isTouchExplorationEnabled)
        shadowOf(am).setEnabled(true)
        shadowOf(am).setTouchExplorationEnabled(true)
        val on = Bridge.call("_uni-getAccessibilityInfo", 0) as GetAccessibilityInfoResult
        assertEquals(true to true, on.isEnabled to on.isTouchExplorationEnabled)
        assertThrows(UTSError::class.java) { Bridge.call("_uni-getAccessibilityInfo", 0, 1) }
    }
}
