/*
 * Holds the reactive fields of one item: a is untyped, b a Boolean, and c, g, i and j strings.
 * Each get_ method tracks a GET of its own key with the given VueReactivity before returning the
 * field. _setData is the write path: it stores the value, then calls _queueJobs with the key, then
 * ORs the key's bit into flag0.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

/** Shared data of a place in the search list: one item of a v-for list, built by the engine with the list. */
class UniChooseLocationPageSharedData_VFor0(scope: UniSharedDataPage?) : UniSharedData(scope) {
    var a: Any? = null
    var b: Boolean = false
    var c: String = ""
    var g: String = ""
    var i: String = ""
    var j: String = ""

    fun get_a(r: VueReactivity): Any? {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    fun get_b(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }

    fun get_c(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "c")
        return c
    }

    fun get_g(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "g")
        return g
    }

    fun get_i(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "i")
        return i
    }

    fun get_j(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "j")
        return j
    }

    override fun _setData(key: String, value: Any?) {
        // Keys other than these six fall through the when and are ignored.
        when (key) {
            "a" -> {
                a = value
                _queueJobs("a")
                set_flag0(get_flag0() or 1)
            }
            "b" -> {
                // Casting to Boolean throws on null or a non-Boolean value, leaving the field and
                // flags unchanged.
                b = value as Boolean
                _queueJobs("b")
                set_flag0(get_flag0() or 2)
            }
            "c" -> {
                c = value as String
                _queueJobs("c")
                set_flag0(get_flag0() or 4)
            }
            "g" -> {
                g = value as String
                _queueJobs("g")
                set_flag0(get_flag0() or 64)
            }
            "i" -> {
                i = value as String
                _queueJobs("i")
                set_flag0(get_flag0() or 256)
            }
            "j" -> {
                j = value as String
                _queueJobs("j")
                // Each key's bit is 1 shifted by its letter's place from a: g is 64, i is 256, j
                // is 512.
                set_flag0(get_flag0() or 512)
            }
        }
    }
}
