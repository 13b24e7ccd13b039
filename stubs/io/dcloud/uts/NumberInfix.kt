// Stand-in for the host engine: the infix form of numberEquals (its own file: the function form would clash with it on the JVM).
package io.dcloud.uts

infix fun Number?.numberEquals(other: Number?): Boolean = numberEquals(this, other)
