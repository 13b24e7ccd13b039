/*
 * Tests the theme module through Bridge. Id 2 sets the app theme, and ids 3 and 4 add and remove
 * an app-theme listener. Ids 0 and 1 do the same for the OS theme, and ids 5 and 6 for the host
 * theme. A valid theme is kept under appTheme in the private uni-theme preferences and reported to
 * success and complete as one object. It is then read back through getAppBaseInfo. Night-mode
 * switches arrive through onConfigurationChanged, and the app and OS listeners hear a repeated
 * value only once.
 */
package uts.sdk.modules.DCloudUniTheme

import android.content.Context
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun setAppTheme(theme: String): Triple<Recorder, Recorder, Recorder> {
        val r = Triple(Recorder(), Recorder(), Recorder())
        Bridge.call("_uni-theme", 2, UTSJSONObject(mapOf("theme" to theme, "success" to r.first, "fail" to r.second, "complete" to r.third)))
        return r
    }

    private fun appTheme() = (Bridge.call("_uni-getAppBaseInfo", 0, UTSJSONObject(mapOf("filter" to UTSArray("appTheme")))) as UTSJSONObject)["appTheme"]

    @Test
    fun appThemeKeptInPrivateStorageAndHeard() {
        val heard = Recorder()
        val id = Bridge.call("_uni-theme", 3, heard) as Number
        val (success, _, complete) = setAppTheme("dark")
        assertEquals("dark", (success.last as SetAppThemeSuccessResult).theme)
        assertSame(success.last, complete.last)
        assertEquals("dark", app.getSharedPreferences("uni-theme", Context.MODE_PRIVATE).getString("appTheme", null))
        assertEquals("dark", appTheme())
        // Setting the same theme again is not heard a second time.
        setAppTheme("dark")
        assertEquals(listOf("dark"), heard.calls.map { (it[0] as AppThemeChangeResult).appTheme })
        Bridge.call("_uni-theme", 4, id)
        setAppTheme("light")
        // The listener removed with id 4 misses the change to light, though the theme itself
        // changes.
        assertEquals(1, heard.calls.size)
        assertEquals("light", appTheme())
    }

    @Test
    fun invalidThemeFailsAndKeepsTheOldOne() {
        val heard = Recorder()
        val id = Bridge.call("_uni-theme", 3, heard) as Number
        val (success, fail, complete) = setAppTheme("sepia")
        assertTrue(success.calls.isEmpty() && heard.calls.isEmpty())
        assertEquals(1001, (fail.last as IAppThemeFail).errCode)
        assertSame(fail.last, complete.last)
        // appTheme still reads auto, the value before any valid set.
        assertEquals("auto", appTheme())
        Bridge.call("_uni-theme", 4, id)
    }

    @Test
    fun osAndHostThemeListenersHearNightModeChanges() {
        val os = Recorder()
        val host = Recorder()
        val osId = Bridge.call("_uni-theme", 0, os) as Number
        val hostId = Bridge.call("_uni-theme", 5, host) as Number
        RuntimeEnvironment.setQualifiers("+night")
        app.onConfigurationChanged(app.resources.configuration)
        // A second notification with the same configuration does not reach the OS listener again.
        app.onConfigurationChanged(app.resources.configuration)
        assertEquals(listOf("dark"), os.calls.map { (it[0] as OsThemeChangeResult).osTheme })
        assertEquals("dark", (host.last as OnHostThemeChangeCallbackResult).hostTheme)
        Bridge.call("_uni-theme", 1, osId)
        // With osId removed, switching back reaches only the host listener.
        RuntimeEnvironment.setQualifiers("+notnight")
        app.onConfigurationChanged(app.resources.configuration)
        assertEquals(1, os.calls.size)
        assertEquals("light", (host.last as OnHostThemeChangeCallbackResult).hostTheme)
        Bridge.call("_uni-theme", 6, hostId)
    }
}
