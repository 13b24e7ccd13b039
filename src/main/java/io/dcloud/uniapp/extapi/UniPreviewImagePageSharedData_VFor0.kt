/*
 * Holds one preview item's reactive fields: a is untyped, b and d are nullable components, c is a
 * Boolean. Each getter tracks a GET of its key on this object with the given VueReactivity;
 * _setData stores the value, calls _queueJobs with the key and ORs in bit 1, 2, 4 or 8 for a to d.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

/** Shared data of an image of the preview swiper: one item of a v-for list, built by the engine with the list. */
class UniPreviewImagePageSharedData_VFor0(scope: UniSharedDataPage?) : UniSharedData(scope) {
    var a: Any? = null
    var b: UniSharedDataComponent? = null
    var c: Boolean = false
    var d: UniSharedDataComponent? = null

    fun get_a(r: VueReactivity): Any? {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    fun get_b(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }

    fun get_c(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "c")
        return c
    }

    fun get_d(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "d")
        return d
    }

    override fun _setData(key: String, value: Any?) {
        // Other keys are dropped without error.
        when (key) {
            "a" -> {
                a = value
                _queueJobs("a")
                set_flag0(get_flag0() or 1)
            }
            "b" -> {
                // The cast is to a nullable type, so null clears the component instead of
                // throwing.
                b = value as UniSharedDataComponent?
                _queueJobs("b")
                set_flag0(get_flag0() or 2)
            }
            "c" -> {
                // Unlike b and d, c rejects null: the Boolean cast throws.
                c = value as Boolean
                _queueJobs("c")
                set_flag0(get_flag0() or 4)
            }
            "d" -> {
                d = value as UniSharedDataComponent?
                _queueJobs("d")
                set_flag0(get_flag0() or 8)
            }
        }
    }
}
