// Stand-in for the host engine: the other call forms of the render helpers (a separate file, as
// each form has the same JVM signature as its twin). Not the real host.
package io.dcloud.uniappxv.vue

import io.dcloud.uniappxv.runtime.UniElement

@Suppress("UNCHECKED_CAST")
fun <T> childElement(node: Any?): T = (node as UniElement).children[0] as T

fun Any?.toVueForItemKey(): Any? = this

@Suppress("UNCHECKED_CAST")
fun <T> useSharedDataVFor(item: Any?): T = item as T
