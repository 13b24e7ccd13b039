// Stand-in for the host engine: the app-wide event emitter behind the script side's $on/$off/$once/$emit. Not the real host.
package io.dcloud.uniapp.extapi

import io.dcloud.uts.UTSCallback

/** Listeners by event name; on and once return an id that off accepts. */
object emitter {
    private class Listener(val id: Int, val callback: Function<*>, val once: Boolean)

    private val listeners = LinkedHashMap<String, MutableList<Listener>>()
    private var nextId = 1

    private fun add(eventName: String, callback: Function<*>, once: Boolean): Number = synchronized(this) {
        val id = nextId++
        listeners.getOrPut(eventName) { mutableListOf() }.add(Listener(id, callback, once))
        id
    }

    fun on(eventName: String, callback: Function<*>): Number = add(eventName, callback, false)

    fun once(eventName: String, callback: Function<*>): Number = add(eventName, callback, true)

    /** Removes the event's listeners: all of them for null, the one with that id for a number, else that callback. */
    fun off(eventName: String, callback: Any?) {
        synchronized(this) {
            val list = listeners[eventName] ?: return
            when (callback) {
                null -> list.clear()
                is Number -> list.removeAll { it.id == callback.toInt() }
                else -> list.removeAll { it.callback === callback }
            }
            if (list.isEmpty()) listeners.remove(eventName)
        }
    }

    /** Calls each listener of the event with the arguments, once listeners for the last time. */
    fun emit(eventName: String, vararg args: Any?) {
        val current = synchronized(this) {
            val list = listeners[eventName] ?: return
            list.toList().also {
                list.removeAll { it.once }
                if (list.isEmpty()) listeners.remove(eventName)
            }
        }
        current.forEach { call(it.callback, args) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun call(fn: Function<*>, args: Array<out Any?>) {
        when (fn) {
            is UTSCallback -> fn.invoke(*args)
            is Function0<*> -> fn()
            is Function1<*, *> -> (fn as (Any?) -> Any?)(args.getOrNull(0))
            is Function2<*, *, *> -> (fn as (Any?, Any?) -> Any?)(args.getOrNull(0), args.getOrNull(1))
            is Function3<*, *, *, *> -> (fn as (Any?, Any?, Any?) -> Any?)(args.getOrNull(0), args.getOrNull(1), args.getOrNull(2))
        }
    }
}
