/*
 * Holds one column's reactive fields: a is untyped, b a nullable component and c a nested v-for
 * list of UniPickerPageSharedData_VFor2 rows. Getters track a GET of their key before returning;
 * _setData stores by key, calls _queueJobs and sets bit 1, 2 or 4 for a, b or c.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

/** Shared data of a column of the multi-column picker: one item of a v-for list, built by the engine with the list. */
class UniPickerPageSharedData_VFor1(scope: UniSharedDataPage?) : UniSharedData(scope) {
    var a: Any? = null
    var b: UniSharedDataComponent? = null
    /**
     * Starts as an empty list, so get_c never returns null.
     */
    var c: UniSharedDataVFor<UniPickerPageSharedData_VFor2> = UniSharedDataVFor()

    fun get_a(r: VueReactivity): Any? {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    fun get_b(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }

    fun get_c(r: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor2> {
        r.track(this, TrackOpTypes.GET, "c")
        return c
    }

    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                a = value
                _queueJobs("a")
                set_flag0(get_flag0() or 1)
            }
            "b" -> {
                // The nullable cast lets null through; only a non-component value throws.
                b = value as UniSharedDataComponent?
                _queueJobs("b")
                set_flag0(get_flag0() or 2)
            }
            "c" -> {
                // Generics are erased, so this cast checks only for UniSharedDataVFor, not its row
                // type.
                @Suppress("UNCHECKED_CAST")
                c = value as UniSharedDataVFor<UniPickerPageSharedData_VFor2>
                _queueJobs("c")
                set_flag0(get_flag0() or 4)
            }
        }
    }
}
