package uts.sdk.modules.DCloudUniCanvasDom2

import android.graphics.Color
import android.view.View
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniappxv.js_invoke.JSAble
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.setTimeout
import java.util.concurrent.atomic.AtomicInteger

class CreateCanvasContextAsyncOptions(
    val id: String,
    val component: ComponentPublicInstance?,
    val success: ((context: JSAble) -> Unit)?,
    val fail: ((error: UniError) -> Unit)?,
    val complete: (() -> Unit)?,
)

private val canvasIds = AtomicInteger()

/** The view a canvas draws on, bound into its element. */
class UniNativeCanvas(val element: UniNativeViewElement) {
    val canvasId: Number = canvasIds.incrementAndGet()
    var view: View? = View(element.androidActivity!!)

    init {
        element.bindAndroidView(view!!)
    }

    fun updateBackground(color: String) {
        view?.setBackgroundColor(UTSAndroid.convertToNativeColor(color, Color.TRANSPARENT))
    }

    fun destroy() {
        view = null
    }
}

private val elementIds = AtomicInteger()

/** The element of the canvas component: it binds its canvas view and tells who waits once that view is ready. */
class UniCanvasElement(val uniPage: UniPage) : UniNativeViewElement("CANVAS") {
    override var tagName: String = "CANVAS"
    var nodeName: String = "CANVAS"
    val elementId: Number = elementIds.incrementAndGet()
    private var ready = false
    private val waiting = mutableListOf<() -> Unit>()

    @get:JvmName("renderViewOrNull")
    var renderView: UniNativeCanvas? = null
        private set

    fun getRenderView(): UniNativeCanvas? = renderView

    /** Runs [callback] once the canvas view is ready: now if it is. */
    fun onViewReady(callback: () -> Unit) {
        if (ready) callback() else waiting.add(callback)
    }

    fun notifyViewReady() {
        ready = true
        val all = waiting.toList()
        waiting.clear()
        all.forEach { it() }
    }

    /** Binds the canvas view; it is ready on the next frame. */
    fun bindView() {
        renderView = UniNativeCanvas(this)
        setTimeout(fun() {
            if (renderView != null) notifyViewReady()
        }, 0)
    }

    fun uni_destroy() {
        renderView?.destroy()
        renderView = null
        ready = false
        waiting.clear()
    }
}
