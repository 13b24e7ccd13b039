// Stand-in for the host engine: the script array. Not the real host.
package io.dcloud.uts

/** A script array: a list that reads out of range as nothing. */
open class UTSArray<E>() : ArrayList<E>() {
    constructor(vararg items: E) : this() {
        addAll(items)
    }

    val length: Number get() = size

    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    fun join(separator: String = ","): String = joinToString(separator) { it?.toString() ?: "" }

    operator fun get(index: Number): E? = getOrNull(index.toInt())

    operator fun set(index: Number, value: E) {
        set(index.toInt(), value)
    }

    companion object {
        /** `Array.from(src, mapFn)`: a new array of each item mapped with its index. */
        fun <T, R> from(src: Iterable<T>, mapFn: (item: T, index: Number) -> R): UTSArray<R> =
            UTSArray<R>().also { a -> src.forEachIndexed { i, x -> a.add(mapFn(x, i)) } }
    }
}
