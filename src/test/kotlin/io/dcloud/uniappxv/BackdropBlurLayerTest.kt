package io.dcloud.uniappxv

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackdropBlurLayerTest {
    private val activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()

    @Test
    fun blursTheViewBehindIt() {
        val page = BackdropPage(activity, BackdropPage.Bars(activity))
        page.blur(30f)

        val sharp = page.sharp()
        val blurred = page.blurred()
        assertEquals(setOf(Color.BLACK, Color.WHITE), sharp.toSet())
        // No pixel stays pure black or white (a 1/6 snapshot only stretched back would keep the
        // bars' middles), and the bars keep their overall brightness.
        assertTrue(Color.BLACK !in blurred && Color.WHITE !in blurred)
        assertTrue(blurred.indices.count { blurred[it] != sharp[it] } > 300 * 300 / 4)
        assertEquals(sharp.map { Color.red(it) }.average(), blurred.map { Color.red(it) }.average(), 20.0)
        // Under the panel's x 90 lies a black bar's middle, under x 30 a white one's.
        assertTrue(Color.red(blurred[150 * 300 + 90]) + 30 < Color.red(blurred[150 * 300 + 30]))
        assertTrue(page.target.backdropCaptureCoordinator.layers.contains(page.panel.backdropLayer))
    }

    @Test
    fun transparentContentShowsThePageBackground() {
        val page = BackdropPage(activity, null, Color.RED)
        page.blur(30f)

        assertEquals(setOf(Color.RED), page.blurred().toSet())
    }

    @Test
    fun nothingIsCapturedWithoutRadiusOrAfterRelease() {
        val page = BackdropPage(activity, BackdropPage.Bars(activity))
        page.blur(0f)
        assertEquals(setOf(0), page.blurred().toSet())
        assertTrue(page.target.backdropCaptureCoordinator.layers.isEmpty())

        // Released with a capture still posted: nothing is captured or drawn.
        page.panel.blurRadius = 30f
        page.panel.backdropLayer.release()
        page.capture()
        assertEquals(setOf(0), page.blurred().toSet())
        assertTrue(page.target.backdropCaptureCoordinator.layers.isEmpty())
    }
}
