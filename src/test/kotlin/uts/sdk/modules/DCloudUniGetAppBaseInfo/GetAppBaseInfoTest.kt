/*
 * Reads app information from method 0, first every field and then only those named in a filter.
 */
package uts.sdk.modules.DCloudUniGetAppBaseInfo

import com.ixvanor.app.Bridge
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetAppBaseInfoTest {
    @Test
    fun appInfoFromThePackageFiltered() {
        val all = Bridge.call("_uni-getAppBaseInfo", 0) as UTSJSONObject
        assertEquals(listOf("com.ixvanor.app", "ixvanor", "0.1.8", "9", "auto"),
            listOf("appId", "appName", "appVersion", "appVersionCode", "appTheme").map { all[it] })
        // The map comparison shows the filter keeps just the named keys and nothing else, in
        // whatever order they are listed.
        val some = Bridge.call("_uni-getAppBaseInfo", 0, UTSJSONObject(mapOf("filter" to UTSArray("appVersion", "appName"))))
        assertEquals(mapOf("appName" to "ixvanor", "appVersion" to "0.1.8"), (some as UTSJSONObject).toMap())
    }
}
