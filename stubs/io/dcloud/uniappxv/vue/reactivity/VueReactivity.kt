// Stand-in for the host engine: the reactivity of one render lane. Not the real host.
package io.dcloud.uniappxv.vue.reactivity

import java.util.IdentityHashMap

enum class TrackOpTypes { GET }

/**
 * A job: runs [fn] and, while it runs, records with its lane which fields it reads. A re-run
 * forgets the old reads first. A stopped job no longer runs.
 */
class ReactiveEffect<T>(val reactivity: VueReactivity, private val fn: () -> T) {
    internal val deps = mutableListOf<MutableSet<ReactiveEffect<*>>>()
    var active = true
        private set

    fun run(): T? {
        if (!active) return null
        reactivity.cleanup(this)
        return reactivity.withActive(this, fn)
    }

    fun stop() {
        active = false
        reactivity.cleanup(this)
    }
}

/** One lane's dependency map: (data object, key) -> the jobs that read it. */
class VueReactivity(val lane: String) {
    private val targets = IdentityHashMap<Any, HashMap<String, MutableSet<ReactiveEffect<*>>>>()
    private val active = ThreadLocal<ReactiveEffect<*>?>()

    fun track(target: Any, type: TrackOpTypes, key: String) {
        val effect = active.get() ?: return
        synchronized(this) {
            val dep = targets.getOrPut(target) { HashMap() }.getOrPut(key) { LinkedHashSet() }
            if (dep.add(effect)) effect.deps.add(dep)
        }
    }

    /** The active jobs that read [key] of [target]. */
    fun effectsOf(target: Any, key: String): List<ReactiveEffect<*>> =
        synchronized(this) { targets[target]?.get(key)?.filter { it.active } ?: emptyList() }

    internal fun cleanup(effect: ReactiveEffect<*>) = synchronized(this) {
        effect.deps.forEach { it.remove(effect) }
        effect.deps.clear()
    }

    /** Runs [fn] with [effect] as the reader (null: reads are not recorded). */
    fun <T> withActive(effect: ReactiveEffect<*>?, fn: () -> T): T {
        val prev = active.get()
        active.set(effect)
        try {
            return fn()
        } finally {
            active.set(prev)
        }
    }
}
