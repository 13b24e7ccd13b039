package io.dcloud.uniappxv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackdropBlurLayerTest {
    /** Black and white bars 60 px wide, drawn by a view. */
    private class Bars(context: android.content.Context) : View(context) {
        private val black = Paint().apply { color = Color.BLACK }
        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(Color.WHITE)
            for (x in 0 until width step 120) canvas.drawRect(x.toFloat(), 0f, x + 60f, height.toFloat(), black)
        }
    }

    private val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()

    /** A 600 x 600 capture target holding [content], and a 300 x 300 backdrop view over it at (180, 90). */
    private fun page(content: View?, background: Int = Color.WHITE): Pair<BackdropCaptureView, BackdropView> {
        val target = BackdropCaptureView(activity, BackdropCaptureView.Page(background))
        content?.let { target.addView(it, FrameLayout.LayoutParams(600, 600)) }
        val panel = BackdropView(activity, target)
        val root = FrameLayout(activity)
        root.addView(target, FrameLayout.LayoutParams(600, 600))
        root.addView(panel, FrameLayout.LayoutParams(300, 300).apply { leftMargin = 180; topMargin = 90 })
        activity.setContentView(root)
        shadowOf(Looper.getMainLooper()).idle()
        return target to panel
    }

    private fun render(view: View, dx: Int = 0, dy: Int = 0): IntArray {
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(-dx.toFloat(), -dy.toFloat())
        view.draw(canvas)
        return IntArray(300 * 300).also { bitmap.getPixels(it, 0, 300, 0, 0, 300, 300) }
    }

    /** Captures once the posted capture has run and the target's next frame begins. */
    private fun capture(target: View) {
        shadowOf(Looper.getMainLooper()).idle()
        target.viewTreeObserver.dispatchOnPreDraw()
    }

    @Test
    fun blursTheViewBehindIt() {
        val (target, panel) = page(Bars(activity))
        panel.blurRadius = 30f
        capture(target)

        val sharp = render(target, 180, 90)
        val blurred = render(panel)
        assertEquals(setOf(Color.BLACK, Color.WHITE), sharp.toSet())
        // No pixel stays pure black or white (a 1/6 snapshot only stretched back would keep the
        // bars' middles), and the bars keep their overall brightness.
        assertTrue(Color.BLACK !in blurred && Color.WHITE !in blurred)
        assertTrue(blurred.indices.count { blurred[it] != sharp[it] } > 300 * 300 / 4)
        assertEquals(sharp.map { Color.red(it) }.average(), blurred.map { Color.red(it) }.average(), 20.0)
        // Under the panel's x 90 lies a black bar's middle, under x 30 a white one's.
        assertTrue(Color.red(blurred[150 * 300 + 90]) + 30 < Color.red(blurred[150 * 300 + 30]))
        assertTrue(target.backdropCaptureCoordinator.layers.contains(panel.backdropLayer))
    }

    @Test
    fun transparentContentShowsThePageBackground() {
        val (target, panel) = page(null, Color.RED)
        panel.blurRadius = 30f
        capture(target)

        assertEquals(setOf(Color.RED), render(panel).toSet())
    }

    @Test
    fun nothingIsCapturedWithoutRadiusOrAfterRelease() {
        val (target, panel) = page(Bars(activity))
        panel.blurRadius = 0f
        capture(target)
        assertEquals(setOf(0), render(panel).toSet())
        assertTrue(target.backdropCaptureCoordinator.layers.isEmpty())

        // Released with a capture still posted: that capture does nothing.
        panel.blurRadius = 30f
        panel.backdropLayer.release()
        capture(target)
        assertEquals(setOf(0), render(panel).toSet())
        assertTrue(target.backdropCaptureCoordinator.layers.isEmpty())
    }
}
