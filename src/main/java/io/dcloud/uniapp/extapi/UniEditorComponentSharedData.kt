/*
 * Describes the editor component and renders it either as a UniElement tree through
 * _renderKotlinElement or as native views through _renderNativeView. Both paths build a single
 * root view, choose its flatten flag from get_flatten(), and pass the child component held in a to
 * a creator that supports a fallback. Writes to a go through _setData, which stores the value,
 * queues jobs for the key and sets bit 1 of flag0. get_a records a reactive read before returning
 * the value.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniEditorComponentSharedData: UniSharedDataComponent {
    /**
     * This is the child component that both render paths hand on, and it may be null.
     */
    var a: UniSharedDataComponent? = null
    private val _filename = "uni_modules/uni-editor/components/editor/editor.uvue"
    override fun get_filename(): String {
        return _filename
    }
 constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {
    }
    /**
     * The method tracks a GET of "a" on the given reactivity before it returns, so the render path
     * that calls it registers a dependency on "a".
     */
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    /**
     * Keys other than "a" are ignored. The nullable cast accepts null but throws on any other
     * type. Setting bit 1 with or keeps every other bit of flag0.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as UniSharedDataComponent?
                this._queueJobs(key)
                this.set_flag0(this.get_flag0() or 1)
            }
            else -> {}
        }
    }
    override fun _renderKotlinElement(): Any {
        val __page = this.get_page()
        val __r = __elementVueReactivity
        val __data = this
        val element = elementFactory(__page, { page: UniPage ->
            val editorElement = page.createViewElement(__data.get_flatten() != 0 && __data.get_flatten() == 1)
            editorElement.setCustomTagName("editor")
            editorElement
        }, true).invoke() as UniElement
        setElementInsertionState(element, null)
        // The child is read through get_a(__r) rather than the field, so this render is tracked.
        createElementComponentWithFallback(__page, get_a(__r))
        return element
    }
    override fun _renderNativeView(): Any {
        val __page = this.get_page()
        val __reactivity = __nativeViewVueReactivity
        val __data = this
        val __root = nativeViewFactory(__page, { page: UniPage -> arrayOf<UniNativeBaseView>(page.createNativeView(__data.get_flatten() != 0 && __data.get_flatten() == 1)) }, true).invoke() as Array<UniNativeBaseView>
        val editorView = __root[0]
        // The native path reads a through its own reactivity object, __reactivity.
        createNativeViewComponentWithFallback(__page, get_a(__reactivity))
        return editorView
    }
}
