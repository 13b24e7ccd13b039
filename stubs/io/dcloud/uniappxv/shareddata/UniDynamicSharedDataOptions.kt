// Stand-in for the host engine: options and field keys of dynamic (not compiled) templates. Not the real host.
package io.dcloud.uniappxv.shareddata

import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataStateOptions

/** A dynamic component's options: its vue id and flatten rule, and how many fields its template binds. */
class UniDynamicSharedDataComponentOptions(val vueId: Int = 0, val flatten: Int = 0, val fieldCount: Int = 0) {
    fun toSharedDataComponentOptions() = UniSharedDataComponentOptions(vueId, flatten)
}

fun dynamicStateOptions(options: UniDynamicSharedDataComponentOptions) = UniDynamicSharedDataStateOptions(options.fieldCount)

/** Field keys by id, in chunks of 256: chunk id ushr 8, key id and 0xff. */
val uniDynamicSharedDataFieldKeyChunks = ArrayList<Array<String>?>()

/** Makes keys for field ids 0 until [fieldCount]; a field's key is its id in decimal. */
fun ensureUniDynamicSharedDataFieldKeys(fieldCount: Int) = synchronized(uniDynamicSharedDataFieldKeyChunks) {
    while (uniDynamicSharedDataFieldKeyChunks.size * 256 < fieldCount) {
        val base = uniDynamicSharedDataFieldKeyChunks.size * 256
        uniDynamicSharedDataFieldKeyChunks.add(Array(256) { (base + it).toString() })
    }
}
