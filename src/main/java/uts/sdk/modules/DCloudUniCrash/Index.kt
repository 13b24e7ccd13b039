package uts.sdk.modules.DCloudUniCrash

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import java.io.File
import java.util.UUID

private val crashListeners = mutableListOf<() -> Unit>()

/** Each crash is kept as a JSON record in the app's files, one file per crash, named by its id. */
private fun crashDir(): File = File(UTSAndroid.getAppContext()!!.filesDir, "uni-crash").apply { mkdirs() }

private fun record(error: Throwable) {
    val id = UUID.randomUUID().toString()
    val info = UTSJSONObject(mapOf("id" to id, "time" to System.currentTimeMillis(), "message" to error.toString(), "stack" to error.stackTraceToString()))
    File(crashDir(), "$id.json").writeText(JSON.stringify(info))
}

/** Records an uncaught exception and reports it to the listeners, then hands it on to [previous]. */
private class CrashHandler(val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        try {
            record(error)
            synchronized(crashListeners) { crashListeners.toList() }.forEach { it() }
        } finally {
            previous?.uncaughtException(thread, error)
        }
    }
}

/** Puts the crash handler in front of whatever handler is there, unless it already is. */
@Synchronized
private fun installHandler() {
    val current = Thread.getDefaultUncaughtExceptionHandler()
    if (current !is CrashHandler) Thread.setDefaultUncaughtExceptionHandler(CrashHandler(current))
}

fun __onAppCrash(callback: () -> Unit): Any? {
    installHandler()
    synchronized(crashListeners) { crashListeners.add(callback) }
    return null
}

val __offAppCrash: () -> Any? = {
    synchronized(crashListeners) { crashListeners.clear() }
    null
}

/** Crashes a thread of its own with a test exception and waits until the crash has been handled. */
val __createAppCrash: () -> Any? = {
    installHandler()
    val thread = Thread({ throw RuntimeException("uni-crash: test crash") }, "uni-crash-test")
    thread.start()
    thread.join()
    null
}

/** The recorded crashes, oldest first. */
val __getAppCrashInfo: () -> Any? = {
    val records = crashDir().listFiles { f -> f.name.endsWith(".json") }.orEmpty()
        .map { JSON.parse(it.readText()) as UTSJSONObject }
        .sortedBy { (it["time"] as Number).toLong() }
    UTSArray<UTSJSONObject>().apply { addAll(records) }
}

/** Deletes the record with that id, or every record for null. */
val __deleteAppCrashInfo: (String?) -> Any? = { id ->
    if (id == null) crashDir().listFiles()?.forEach { it.delete() } else File(crashDir(), "$id.json").delete()
    null
}
