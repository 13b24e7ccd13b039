// Stand-in for the host engine: script number helpers. Not the real host.
package io.dcloud.uts

import java.math.BigDecimal

private fun Number.isWhole(): Boolean = this is Int || this is Long || this is Short || this is Byte

/** Script equality of two numbers, whatever their Kotlin types. */
fun numberEquals(a: Number?, b: Number?): Boolean {
    if (a == null || b == null) return a == b
    if (a.isWhole() && b.isWhole()) return a.toLong() == b.toLong()
    return a.toDouble() == b.toDouble()
}

fun Number.toString(radix: Number): String {
    val r = radix.toInt()
    if (isWhole()) return java.lang.Long.toString(toLong(), r)
    val d = toDouble()
    if (r == 10) return if (d == Math.floor(d) && !d.isInfinite() && Math.abs(d) < 1e15) d.toLong().toString() else d.toString()
    // A fraction in a radix other than 10 comes out here as the double's exact decimal expansion,
    // unlike script toString, which writes its digits in that radix.
    return if (d == Math.floor(d)) java.lang.Long.toString(d.toLong(), r) else BigDecimal(d).toString()
}

private fun result(d: Double): Number = if (d == Math.floor(d) && !d.isInfinite() && Math.abs(d) <= Int.MAX_VALUE) d.toInt() else d

operator fun Number.plus(other: Number): Number =
    if (isWhole() && other.isWhole()) result((toLong() + other.toLong()).toDouble()) else toDouble() + other.toDouble()

operator fun Number.minus(other: Number): Number =
    if (isWhole() && other.isWhole()) result((toLong() - other.toLong()).toDouble()) else toDouble() - other.toDouble()

operator fun Number.times(other: Number): Number =
    if (isWhole() && other.isWhole()) result((toLong() * other.toLong()).toDouble()) else toDouble() * other.toDouble()

operator fun Number.div(other: Number): Number = result(toDouble() / other.toDouble())

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

fun String.toLowerCase(): String = lowercase()
