// Stand-in for the host engine: a v-for item as the render reads it. Not the real host.
package io.dcloud.uniappxv.vue

fun useSharedDataVFor(item: Any?): Any? = item
