// Stand-in for the host engine: the script console, printed to the log. Not the real host.
package io.dcloud.uts

import android.util.Log

object console {
    fun log(vararg args: Any?) { Log.i("console", args.joinToString(" ")) }
    fun warn(vararg args: Any?) { Log.w("console", args.joinToString(" ")) }
    fun error(vararg args: Any?) { Log.e("console", args.joinToString(" ")) }
}
