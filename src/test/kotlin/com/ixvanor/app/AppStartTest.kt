/*
 * Starts the app under Robolectric and checks the bridge's module register: EditorApplication
 * comes up with all four ixvanor modules, and an unregistered method id throws.
 */
package com.ixvanor.app

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startRegistersTheAppsModules() {
        assertTrue(RuntimeEnvironment.getApplication() is EditorApplication)
        assertTrue(UTSBridge.moduleNames.containsAll(listOf("ixvanor-accessibility", "ixvanor-native-pay", "ixvanor-original-media", "ixvanor-secure-session")))
    }

    @Test
    fun unknownMethodIdThrowsFromTheRegister() {
        // The Recorder fills the (result, error) callback slot, and runCatching keeps the throw so
        // its type and message can be checked.
        val e = runCatching { Bridge.call("ixvanor-secure-session", 9, Recorder()) }.exceptionOrNull()
        assertTrue(e is UTSError)
        assertEquals("methodId 9 not found in module ixvanor-secure-session", e!!.message)
    }
}
