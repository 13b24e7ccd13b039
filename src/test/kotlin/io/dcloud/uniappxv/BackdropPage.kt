package io.dcloud.uniappxv

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.robolectric.Shadows.shadowOf

/**
 * Added to [activity]'s content: a 600 x 600 capture target on a page of [background] holding [content],
 * and a 300 x 300 backdrop view over it at (180, 90).
 */
class BackdropPage(activity: Activity, content: View?, background: Int = Color.WHITE) {
    /** Black and white bars 60 px wide, black first. */
    class Bars(context: Context) : View(context) {
        private val black = Paint().apply { color = Color.BLACK }
        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(Color.WHITE)
            for (x in 0 until width step 120) canvas.drawRect(x.toFloat(), 0f, x + 60f, height.toFloat(), black)
        }
    }

    val target = BackdropCaptureView(activity, BackdropCaptureView.Page(background))
    val panel = BackdropView(activity, target)
    val root = FrameLayout(activity)

    init {
        content?.let { target.addView(it, FrameLayout.LayoutParams(600, 600)) }
        root.addView(target, FrameLayout.LayoutParams(600, 600))
        root.addView(panel, FrameLayout.LayoutParams(300, 300).apply { leftMargin = 180; topMargin = 90 })
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(root)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun blur(radius: Float) {
        panel.blurRadius = radius
        capture()
    }

    /** Lets a posted capture run, then starts the target's next frame. */
    fun capture() {
        shadowOf(Looper.getMainLooper()).idle()
        target.viewTreeObserver.dispatchOnPreDraw()
    }

    /** The panel's pixels as it draws them. */
    fun blurred() = render(panel, 0, 0)

    /** The target's pixels under the panel, unblurred. */
    fun sharp() = render(target, 180, 90)

    private fun render(view: View, dx: Int, dy: Int): IntArray {
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(-dx.toFloat(), -dy.toFloat())
        view.draw(canvas)
        return IntArray(300 * 300).also { bitmap.getPixels(it, 0, 300, 0, 0, 300, 300) }
    }
}
