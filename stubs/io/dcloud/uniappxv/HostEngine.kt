// Stand-in for the host engine: the running app and its page stack. Not the real host.
package io.dcloud.uniappxv

import io.dcloud.uniappxv.runtime.UniPage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/** A page of the app's stack; [pendingTasks] counts render and flush work not yet settled. */
class AppPage(pageId: Int, val route: String) : UniPage(pageId) {
    val lock = Any()
    val pendingTasks = AtomicInteger(0)

    /** Ends one pending render or flush task. */
    fun release() {
        synchronized(lock) { pendingTasks.decrementAndGet() }
    }
}

/** The app's pages by id, and their stack (the current page last). */
class PageManager {
    val pages = ConcurrentHashMap<Int, AppPage>()
    val stack = CopyOnWriteArrayList<AppPage>()
    private val nextId = AtomicInteger(1)

    val currentPage: AppPage? get() = stack.lastOrNull()

    fun openPage(route: String): AppPage = AppPage(nextId.getAndIncrement(), route).also {
        pages[it.pageId] = it
        stack.add(it)
    }
}

class HostApp(val appId: String) {
    val pageManager = PageManager()
}

object HostEngine {
    @JvmStatic var currentApp: HostApp? = HostApp("com.ixvanor.app")
}
