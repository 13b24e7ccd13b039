// Stand-in for the host engine: script timers, run on the main thread. Not the real host.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicInteger

private val timerIds = AtomicInteger()
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [callback] once after [timeout] ms; returns the timer's id. */
fun setTimeout(callback: () -> Unit, timeout: Number): Number {
    val id = timerIds.incrementAndGet()
    mainHandler.postDelayed({ callback() }, timeout.toLong())
    return id
}

