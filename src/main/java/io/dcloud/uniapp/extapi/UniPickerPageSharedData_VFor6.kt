/*
 * Holds the reactive fields of one row: a is untyped, c and d are strings. Reads go through
 * getters that track a GET of their key with the given VueReactivity; writes go through _setData,
 * which stores, calls _queueJobs and sets the key's bit.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

/** Shared data of a row of the date picker's month column: one item of a v-for list, built by the engine with the list. */
class UniPickerPageSharedData_VFor6(scope: UniSharedDataPage?) : UniSharedData(scope) {
    var a: Any? = null
    var c: String = ""
    var d: String = ""

    fun get_a(r: VueReactivity): Any? {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    fun get_c(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "c")
        return c
    }

    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return d
    }

    override fun _setData(key: String, value: Any?) {
        // Any key but a, c or d is dropped, so only bits 1, 4 and 8 are set here.
        when (key) {
            "a" -> {
                a = value
                _queueJobs("a")
                set_flag0(get_flag0() or 1)
            }
            "c" -> {
                // The String cast throws on null or another type, before anything is stored or
                // queued.
                c = value as String
                _queueJobs("c")
                set_flag0(get_flag0() or 4)
            }
            "d" -> {
                d = value as String
                _queueJobs("d")
                set_flag0(get_flag0() or 8)
            }
        }
    }
}
