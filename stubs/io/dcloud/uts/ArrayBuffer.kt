// Stand-in for the host engine: the script ArrayBuffer. Not the real host.
package io.dcloud.uts

/** A fixed-length run of bytes; [bytes] is the buffer itself, not a copy. */
class ArrayBuffer(val bytes: ByteArray) {
    constructor(byteLength: Number) : this(ByteArray(byteLength.toInt()))

    val byteLength: Number get() = bytes.size
}
