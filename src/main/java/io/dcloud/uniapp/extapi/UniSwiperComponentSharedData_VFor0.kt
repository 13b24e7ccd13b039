package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

/** Shared data of an indicator dot of the swiper: one item of a v-for list, built by the engine with the list. */
class UniSwiperComponentSharedData_VFor0(scope: UniSharedDataPage?) : UniSharedData(scope) {
    var a: Any? = null

    fun get_a(r: VueReactivity): Any? {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                a = value
                _queueJobs("a")
                set_flag0(get_flag0() or 1)
            }
        }
    }
}
