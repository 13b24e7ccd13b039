// Stand-in for the host engine: the script ArrayBuffer, a plain byte array. Not the real host.
package io.dcloud.uts

/** A fixed run of bytes; [bytes] gives them, and the ByteArray constructor wraps existing ones. */
class ArrayBuffer(val bytes: ByteArray) {
    constructor(byteLength: Number) : this(ByteArray(byteLength.toInt()))

    val byteLength: Number get() = bytes.size
}
