// Stand-in for the host engine: the script object literal. Not the real host.
package io.dcloud.uts

import kotlin.collections.Map

/** A script object: string keys in insertion order. */
open class UTSJSONObject() {
    private val fields = LinkedHashMap<String, Any?>()

    constructor(map: Map<String, Any?>) : this() {
        fields.putAll(map)
    }

    open operator fun get(key: String): Any? = fields[key]

    open operator fun set(key: String, value: Any?) {
        fields[key] = value
    }

    fun hasOwnProperty(key: String): Boolean = fields.containsKey(key)

    fun toMap(): Map<String, Any?> = LinkedHashMap(fields)

    override fun toString(): String = JSON.stringify(this)
}

/** `_uM(k to v, …)`: the engine's map literal. */
fun <K, V> _uM(vararg pairs: Pair<K, V>): LinkedHashMap<K, V> = linkedMapOf(*pairs)
