// Stand-in for the host engine: the base of compiled components' shared data. Not the real host.
package io.dcloud.uniappxv.shareddata

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.reactivity.ReactiveEffect

/** What the engine gives a component when it creates it. */
open class UniSharedDataComponentOptions(val vueId: Int = 0, val flatten: Int = 0)

/** The items of a v-for field, in order. */
class UniSharedDataVFor<T>(items: Collection<T> = emptyList()) : ArrayList<T>(items)

/**
 * Data the templates read: fields with dirty bits in [_flag0]. [_queueJobs] queues, into the page
 * scope's job lists, the jobs of both lanes that read the key, and marks this data for the flag
 * reset after the flush.
 */
abstract class UniSharedData(scope: UniSharedDataPage?) {
    open var _scope: UniSharedDataPage? = scope
    @JvmField var _flag0: Int = 0

    fun get_flag0(): Int = _flag0
    fun set_flag0(value: Int) {
        _flag0 = value
    }

    open fun _setData(key: String, value: Any?) {}

    open fun _resetFlags() {
        _flag0 = 0
    }

    @Suppress("UNCHECKED_CAST")
    fun _queueJobs(key: String) {
        val scope = _scope ?: return
        synchronized(scope) {
            for (job in _elementVueReactivity.effectsOf(this, key)) {
                if (job !in scope._kotlinElementJobs) scope._kotlinElementJobs.add(job as ReactiveEffect<Any>)
            }
            for (job in _nativeViewVueReactivity.effectsOf(this, key)) {
                if (job !in scope._nativeViewJobs) scope._nativeViewJobs.add(job as ReactiveEffect<Any>)
            }
            scope._sharedDataSet.add(this)
        }
    }
}

/** A component's shared data: created in a page scope, it takes the scope's page and registers there. */
abstract class UniSharedDataComponent(scope: UniSharedDataPage?, options: UniSharedDataComponentOptions) : UniSharedData(scope) {
    open lateinit var _page: UniPage
    @JvmField val _vueId: Int = options.vueId
    @JvmField val _flatten: Int = options.flatten
    /** Set by the engine once it holds the instance; 0 means released. */
    @JvmField var nativePtr: Long = 0L

    init {
        if (scope != null) {
            _page = scope._page
            scope._registerComponent(this)
        }
    }

    fun get_flatten(): Int = _flatten

    open fun get_filename(): String? = null

    open fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {}

    open fun _renderKotlinElement(): Any? = null

    open fun _renderNativeView(): Any? = null
}
