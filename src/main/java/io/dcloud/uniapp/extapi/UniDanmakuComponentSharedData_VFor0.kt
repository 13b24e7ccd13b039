/*
 * Holds two reactive fields under short keys: key is read and written as "a" and text as "c", with
 * bits 1 and 4 in flag0.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

/** Shared data of a danmaku row: one item of a v-for list, built by the engine with the list. */
class UniDanmakuComponentSharedData_VFor0(scope: UniSharedDataPage?) : UniSharedData(scope) {
    var key: Any? = null
    var text: String = ""

    fun get_key(r: VueReactivity): Any? {
        // Tracked under "a", the same key _setData uses, not under the property name.
        r.track(this, TrackOpTypes.GET, "a")
        return key
    }

    fun get_text(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "c")
        return text
    }

    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                // this. is needed because the parameter key hides the property.
                this.key = value
                _queueJobs("a")
                set_flag0(get_flag0() or 1)
            }
            "c" -> {
                text = value as String
                _queueJobs("c")
                set_flag0(get_flag0() or 4)
            }
        }
    }
}
