// Stand-in for the host engine: the script Map. Not the real host.
package io.dcloud.uts

/** A script Map: keys in insertion order. */
open class Map<K, V>() : LinkedHashMap<K, V>() {
    constructor(vararg entries: Pair<K, V>) : this() {
        putAll(entries)
    }
}
