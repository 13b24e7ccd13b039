// Stand-in for the host engine: script timers, run on the main thread. Not the real host.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicInteger

private val timerIds = AtomicInteger()
private val timers = HashMap<Int, Runnable>()
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [callback] once after [timeout] ms; returns the timer's id. */
fun setTimeout(callback: () -> Unit, timeout: Number): Number {
    val id = timerIds.incrementAndGet()
    val run = Runnable {
        synchronized(timers) { timers.remove(id) }
        callback()
    }
    synchronized(timers) { timers[id] = run }
    mainHandler.postDelayed(run, timeout.toLong())
    return id
}

