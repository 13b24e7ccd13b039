package com.ixvanor.app

import android.os.Looper
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import org.robolectric.Shadows.shadowOf

/** Test side of the bridge: calls a registered module the way the script side does. */
object Bridge {
    fun call(module: String, methodId: Int, vararg args: Any?): Any? = UTSBridge.call(module, methodId, args.toList())

    /** Lets posted main-looper work and background threads finish, up to [ms]. */
    fun settle(ms: Long = 2000, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }
}

/** A script callback that records each call's arguments; by default one of the bridge's (result, error) callbacks. */
class Recorder(arity: Int = 2) : UTSCallback(arity) {
    val calls = mutableListOf<List<Any?>>()

    override fun call(args: Array<Any?>) {
        synchronized(calls) { calls.add(args.toList()) }
    }

    /** The first argument of the only or last call. */
    val last: Any? get() = synchronized(calls) { calls.lastOrNull()?.firstOrNull() }

    fun await(ms: Long = 3000): Recorder = apply { Bridge.settle(ms) { synchronized(calls) { calls.isNotEmpty() } } }
}
