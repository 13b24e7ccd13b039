// Stand-in for the host engine: the engine's log. Not the real host.
package io.dcloud.uniappxv.utils

import android.util.Log

object UniLog {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
