// Stand-in for the host engine: a page's capture container and the layers that blur it. Not the real host.
package io.dcloud.uniappxv

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout

/** Holds a page's content; backdrop layers capture it and draw its page background under it. */
open class BackdropCaptureView(context: Context, val page: Page = Page()) : FrameLayout(context) {
    class Page(var backgroundColor: Int = Color.WHITE)

    val backdropCaptureCoordinator = BackdropCaptureCoordinator()
}

/** The layers listening to one capture target. */
class BackdropCaptureCoordinator {
    internal val layers = LinkedHashSet<BackdropBlurLayer>()
    fun markTargetDirty() {}
}
