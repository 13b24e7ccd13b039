// Stand-in for the host engine: the engine's work lanes. Not the real host.
package io.dcloud.uniappxv.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * The lanes the engine runs its work on: the UI lane is the main looper; the DOM, element and
 * native-main lanes are one thread each. A lane logs what its work throws (Errors included) and goes on.
 */
object ThreadManager {
    private val main by lazy { Handler(Looper.getMainLooper()) }
    private val dom = Executors.newSingleThreadExecutor { Thread(it, "uni-dom").apply { isDaemon = true } }
    private val element = Executors.newSingleThreadExecutor { Thread(it, "uni-element").apply { isDaemon = true } }
    private val nativeMain = Executors.newSingleThreadExecutor { Thread(it, "uni-native-main").apply { isDaemon = true } }

    private fun guarded(lane: String, block: () -> Unit): Runnable = Runnable {
        try {
            block()
        } catch (t: Throwable) {
            UniLog.e("ThreadManager", "$lane lane: $t")
        }
    }

    fun runOnUI(block: () -> Unit) {
        main.post(guarded("ui", block))
    }

    fun runOnUIDelayed(block: () -> Unit, delayMs: Long) {
        main.postDelayed(guarded("ui", block), delayMs)
    }

    fun runOnDom(block: () -> Unit) {
        dom.execute(guarded("dom", block))
    }

    fun runOnElement(block: () -> Unit) {
        element.execute(guarded("element", block))
    }

    fun runOnNativeMainQueue(block: () -> Unit) {
        nativeMain.execute(guarded("native-main", block))
    }
}
