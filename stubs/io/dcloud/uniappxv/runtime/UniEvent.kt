// Stand-in for the host engine: the events elements dispatch. Not the real host.
package io.dcloud.uniappxv.runtime

open class UniEvent(val type: String) {
    var bubbles = false
    var cancelable = false
    var target: UniElement? = null
    var currentTarget: UniElement? = null
}

open class UniPointerEvent(
    type: String,
    val clientX: Number, val clientY: Number,
    val pageX: Number, val pageY: Number,
    val screenX: Number, val screenY: Number,
    val x: Number, val y: Number,
) : UniEvent(type)
