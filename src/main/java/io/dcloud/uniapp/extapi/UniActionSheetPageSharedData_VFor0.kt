/*
 * Holds two reactive fields; each get_ method tracks a GET of its key with the given VueReactivity
 * before returning, and _setData stores a value by key, calls _queueJobs with that key and ORs the
 * key's bit into flag0.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

/** Shared data of an action-sheet item: one item of a v-for list, built by the engine with the list. */
class UniActionSheetPageSharedData_VFor0(scope: UniSharedDataPage?) : UniSharedData(scope) {
    var a: Any? = null
    var e: String = ""

    fun get_a(r: VueReactivity): Any? {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    fun get_e(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "e")
        return e
    }

    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                a = value
                _queueJobs("a")
                set_flag0(get_flag0() or 1)
            }
            "e" -> {
                e = value as String
                _queueJobs("e")
                // The bit is 1 shifted by the key's letter place counted from a: a is 1, e is 16.
                set_flag0(get_flag0() or 16)
            }
        }
    }
}
