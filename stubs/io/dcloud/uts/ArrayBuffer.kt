// Stand-in for the host engine: the script ArrayBuffer, a plain class over a ByteArray. Not the real host.
package io.dcloud.uts

class ArrayBuffer private constructor(private val bytes: ByteArray) {
    constructor(byteLength: Number) : this(ByteArray(byteLength.toInt()))

    val byteLength: Number get() = bytes.size

    /** The buffer's own bytes (not a copy). */
    fun toByteArray(): ByteArray = bytes

    companion object {
        /** A buffer over [bytes] without copying. */
        fun wrap(bytes: ByteArray): ArrayBuffer = ArrayBuffer(bytes)
    }
}
