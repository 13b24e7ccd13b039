/*
 * Coordinates rendering and job flushing for a page-level shared-data component across three
 * lanes. The C DOM lane is posted with runOnDom, the Kotlin element lane with runOnElement, and
 * the UI-view work runs directly on the calling thread. Each async entry raises the AppPage's
 * pendingTasks under its lock and counts lanes down with an AtomicInteger. The last lane to finish
 * posts to the native main queue, which resets shared-data flags, settles the native promise and
 * releases the page. Child components register by _vueId so text-layout requests can be routed to
 * them.
 */
package io.dcloud.uniappxv.shareddata

import android.util.SparseArray
import io.dcloud.uniappxv.AppPage
import io.dcloud.uniappxv.HostEngine
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.utils.ThreadManager
import io.dcloud.uniappxv.utils.UniLog
import io.dcloud.uniappxv.vue.reactivity.ReactiveEffect
import io.dcloud.uniappxv.vue.vueElementHandler
import io.dcloud.uniappxv.vue.vueNativeViewHandler
import io.dcloud.uts.console
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

public abstract class UniSharedDataPage : UniSharedDataComponent {

    override lateinit var _page: UniPage

    /**
     * Child components keyed by _vueId and read by _flushTextLayouts. A second registration with
     * the same id replaces the first.
     */
    public val _componentRegistry: SparseArray<UniSharedDataComponent> = SparseArray()
    /**
     * Shared data recorded during a render or flush. _resetAllFlags resets each entry and empties
     * the set once every lane has finished.
     */
    public val _sharedDataSet: MutableSet<UniSharedData> = mutableSetOf()

    /**
     * Effects queued for the element lane. _flushJobsAsync swaps in a fresh list before running
     * them, so jobs queued meanwhile wait for the next flush.
     */
    var _kotlinElementJobs: MutableList<ReactiveEffect<Any>> = ArrayList()
    /**
     * Effects for the UI lane, swapped out and run the same way on the calling thread.
     */
    var _nativeViewJobs: MutableList<ReactiveEffect<Any>> = ArrayList()

    constructor(pageIdOrScope: Any, options: UniSharedDataComponentOptions) : super(null, options) {
        // A Long id makes this component its own scope and binds it to the app's page with that
        // id; a missing page throws.
        if (pageIdOrScope is Long) {
            _scope = this
            val appPage = HostEngine.currentApp?.pageManager?.pages?.get(pageIdOrScope.toInt())
             ?: throw IllegalStateException("Page with id ${pageIdOrScope} not found")
            this._page = appPage
            
        } else if (pageIdOrScope is UniSharedDataPage) {
            // A page argument makes this a child that shares the root's scope and page and
            // registers itself in the root's registry.
            _scope = pageIdOrScope
            this._page = pageIdOrScope._page
            _scope?._registerComponent(this)
        } else {
            throw IllegalArgumentException("Invalid argument type: expected Long or UniSharedDataPage, but got ${pageIdOrScope::class.simpleName}")
        }

    }

    open external fun nativeRenderNative()

    public fun _renderAsync(promiseToken: Long) {
       
        // The native side is gone, so the promise is rejected at once; pendingTasks was not
        // raised, so there is nothing to release.
        if (this.nativePtr == 0L) {
            this.nativeRejectRenderPromise(
                promiseToken,
                "UniSharedDataPage.nativePtr is 0: the Kotlin instance created by the C++ layer for JS-driven rendering has already been released"
            )
            return
        }
        val appPage = this._page as? AppPage
        if (appPage != null) {
            // Each increment is paired with appPage.release() in the completion block; a
            // non-AppPage page skips both.
            synchronized(appPage.lock) {
                appPage.pendingTasks.incrementAndGet()
            }
        }
        // Settles the promise on the native main queue once all three lanes have finished.
        val pending = AtomicInteger(3)
        // Every lane calls this exactly once from a finally block, so a lane that throws still
        // counts down. The count goes 3 → 2 → 1 → 0, and only the call reaching 0 settles the
        // promise.
        val completeIfNeeded: () -> Unit = {
            if (pending.decrementAndGet() == 0) {
                ThreadManager.runOnNativeMainQueue {
                    try {
                        // Flags are reset before the promise resolves, so the native side sees
                        // cleared state.
                        this._resetAllFlags()
                        this.nativeResolveRenderPromise(promiseToken)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        this.nativeRejectRenderPromise(promiseToken, e.message)
                    } finally {
                        appPage?.release()
                    }
                }
            }
        }
        ThreadManager.runOnDom {
            val startNanos = System.nanoTime()
            try {
                this.nativeRenderNative()
                this._page.calculateLayout()
                
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                logAsyncThreadCost("_renderAsync", "C DOM", startNanos)
                completeIfNeeded()
            }
        }
        ThreadManager.runOnElement {
            val startNanos = System.nanoTime()
            try {
                val vueInstance = vueElementHandler.createComponent(this)
                // The Vue instance is unmounted on the element thread when the page is destroyed,
                // matching the thread that created it.
                this._page.addOnDestroyListener {
                    ThreadManager.runOnElement {
                        vueElementHandler.unmountComponent(vueInstance)
                    }
                }
                vueElementHandler.insert(vueInstance, this._page.getBodyElement())
                vueElementHandler.flushPostFlushCbs()
                this._page.applyPendingBindings()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                logAsyncThreadCost("_renderAsync", "KT Element", startNanos)
                completeIfNeeded()
            }
        }

        // The UI lane starts only after the other two lanes are posted, so it may overlap with
        // them.
        val uiStartNanos = System.nanoTime()
        try {
            val uiInstance = vueNativeViewHandler.createComponent(this)
            this._page.addOnDestroyListener {
                ThreadManager.runOnUI {
                    vueNativeViewHandler.unmountComponent(uiInstance)
                }
            }
            vueNativeViewHandler.flushPostFlushCbs()
            this._page.startRender()
        }catch(e : Exception){
            e.printStackTrace()
        } finally {
            logAsyncThreadCost("_renderAsync", "UI", uiStartNanos)
            completeIfNeeded()
        }
    }

    private fun logAsyncThreadCost(scene: String, lane: String, startNanos: Long) {
        // For example, 1,234,567 ns gives 1234 µs and logs "1.234ms". padStart turns 5 µs into
        // "0.005ms" rather than "0.5ms".
        val costMicros = (System.nanoTime() - startNanos) / 1000L
        UniLog.i(TAG, "$scene $lane 线程耗时 ${costMicros / 1000L}.${(costMicros % 1000L).toString().padStart(3, '0')}ms, app=${this._page.appId}, page=${this._page.pageId}, thread=${Thread.currentThread().name}")
    }

    private fun logAsyncThreadSkipped(scene: String, lane: String) {
        UniLog.i(TAG, "$scene $lane 线程无任务，耗时 0.000ms, app=${this._page.appId}, page=${this._page.pageId}, thread=${Thread.currentThread().name}")
    }

    external fun nativeResolveRenderPromise(promiseToken: Long)

    external fun nativeRejectRenderPromise(promiseToken: Long, message: String?)

    open external fun nativeFlushJobsNative()

    external fun nativeResolveFlushJobsPromise(promiseToken: Long)

    external fun nativeRejectFlushJobsPromise(promiseToken: Long, message: String?)

    public fun _resetAllFlags() {
        this._sharedDataSet.forEach { sd ->
            sd._resetFlags()
        }
        this._sharedDataSet.clear()
    }

    /**
     * Reads data in groups of four: vueId, itemIndex, stableIndex and layoutId.
     */
    public fun _flushTextLayouts(data: IntArray) {
        val size = data.size
        var i = 0
        while (i < size) {
            val vueId = data[i]
            val itemIndex = data[i + 1]
            val stableIndex = data[i + 2]
            val layoutId = data[i + 3]
            i += 4
            
            // A stableIndex of -1 creates a page-level layout whatever vueId holds. A vueId of -1
            // targets this page component; any other id is looked up in the registry. For example,
            // [7, 2, 5, 9] makes component 7 create layout 9 for item 2 with stable index 5.
            if (stableIndex == -1) {
                this._page.createTextLayout(layoutId)
            } else if (vueId == -1) {
                this._createTextLayout(itemIndex, stableIndex, layoutId)
            } else {
                val comp = this._componentRegistry.get(vueId)
                if (comp != null) {
                    comp._createTextLayout(itemIndex, stableIndex, layoutId)
                } else {
                    // An unknown id is logged and skipped, and the remaining groups are still
                    // processed.
                    console.error("Component with vueId $vueId not found in registry")
                }
            }
        }
    }

    public fun _flushJobsAsync(promiseToken: Long) {
        // Captured before the swap below, so the element lane runs exactly the jobs present at
        // entry.
        val elementJobs = this._kotlinElementJobs
        val shouldRunElementJobs = elementJobs.isNotEmpty()
        
        if (this.nativePtr == 0L) {
            this.nativeRejectFlushJobsPromise(
                promiseToken,
                "UniSharedDataPage.nativePtr is 0: the Kotlin instance created by the C++ layer for JS-driven rendering has already been released"
            )
            return
        }
        val appPage = this._page as? AppPage
        if (appPage != null) {
            synchronized(appPage.lock) {
                appPage.pendingTasks.incrementAndGet()
            }
        }
        // The element lane is only counted when it has jobs to run.
        val pending = AtomicInteger(if (shouldRunElementJobs) 3 else 2)
        val completeIfNeeded: () -> Unit = {
            if (pending.decrementAndGet() == 0) {
                ThreadManager.runOnNativeMainQueue {
                    try {
                        this._resetAllFlags()
                        this.nativeResolveFlushJobsPromise(promiseToken)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        this.nativeRejectFlushJobsPromise(promiseToken, e.message)
                    } finally {
                        appPage?.release()
                    }
                }
            }
        }
        if (shouldRunElementJobs) {
            // The list is replaced before posting, so jobs added while the element lane runs go
            // into the new list.
            this._kotlinElementJobs = ArrayList()
            ThreadManager.runOnElement {
                val startNanos = System.nanoTime()
                try {
                    elementJobs.forEach { job -> job.run() }
                    vueElementHandler.flushPostFlushCbs()
                    this._page.applyPendingBindings()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    logAsyncThreadCost("_flushJobsAsync", "KT Element", startNanos)
                    completeIfNeeded()
                }
            }
        } else {
            // The skipped lane is only logged with zero cost and is not counted.
            logAsyncThreadSkipped("_flushJobsAsync", "KT Element")
        }
        ThreadManager.runOnDom {
            val startNanos = System.nanoTime()
            try {
                this.nativeFlushJobsNative()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                logAsyncThreadCost("_flushJobsAsync", "C DOM", startNanos)
                completeIfNeeded()
            }
        }
        // The UI lane runs synchronously on the calling thread and swaps its job list the same way
        // as the element lane.
        val uiStartNanos = System.nanoTime()
        try {
            val nativeViewJobs = this._nativeViewJobs
            if (nativeViewJobs.isNotEmpty()) {
                this._nativeViewJobs = ArrayList()
                nativeViewJobs.forEach { job -> job.run() }
            }
            vueNativeViewHandler.flushPostFlushCbs()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            logAsyncThreadCost("_flushJobsAsync", "UI", uiStartNanos)
            completeIfNeeded()
        }
    }

    public fun _unregisterComponent(vueId: Int) {
        this._componentRegistry.remove(vueId)
    }

    public fun _registerComponent(component: UniSharedDataComponent) {
        // The component is keyed by its _vueId; put replaces any earlier entry with the same id.
        this._componentRegistry.put(component._vueId, component)
    }
    
    companion object {
        private const val TAG = "UniSharedDataPage"
    }
}
