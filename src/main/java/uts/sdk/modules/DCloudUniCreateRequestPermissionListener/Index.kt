package uts.sdk.modules.DCloudUniCreateRequestPermissionListener

import io.dcloud.uts.UTSArray

/** Hears of the app's system-permission requests until stopped. */
class RequestPermissionListener {
    private var request: ((permissions: UTSArray<String>) -> Unit)? = null
    private var confirm: ((permissions: UTSArray<String>) -> Unit)? = null
    private var complete: ((permissions: UTSArray<String>) -> Unit)? = null

    /** Told of each request, with the permissions asked for. */
    fun onRequest(callback: (permissions: UTSArray<String>) -> Unit): Any? {
        request = callback
        return Unit
    }

    /** Told when the system asks the user, with the permissions not yet granted. */
    fun onConfirm(callback: (permissions: UTSArray<String>) -> Unit): Any? {
        confirm = callback
        return Unit
    }

    /** Told when a request is answered, with the permissions asked for. */
    fun onComplete(callback: (permissions: UTSArray<String>) -> Unit): Any? {
        complete = callback
        return Unit
    }

    fun stop(): Any? {
        synchronized(live) { live.remove(this) }
        request = null
        confirm = null
        complete = null
        return Unit
    }

    companion object {
        private val live = LinkedHashSet<RequestPermissionListener>()

        internal fun add(listener: RequestPermissionListener) = synchronized(live) { live.add(listener) }

        private fun tell(pick: (RequestPermissionListener) -> ((UTSArray<String>) -> Unit)?, permissions: List<String>) {
            synchronized(live) { live.toList() }.forEach { pick(it)?.invoke(UTSArray(*permissions.toTypedArray())) }
        }

        fun requested(permissions: List<String>) = tell({ it.request }, permissions)

        fun confirming(permissions: List<String>) = tell({ it.confirm }, permissions)

        fun completed(permissions: List<String>) = tell({ it.complete }, permissions)
    }
}

val createRequestPermissionListener: () -> RequestPermissionListener = {
    RequestPermissionListener().also { RequestPermissionListener.add(it) }
}
