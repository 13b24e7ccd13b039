package uts.sdk.modules.ixvanorOriginalMedia

import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

/**
 * Robolectric's SurfaceView holder has no surface at all (null); a device's holder has one that is
 * not valid until the window makes it. This holder gives the editor such a surface, so sessions run
 * their "no surface yet" path.
 */
@Implements(SurfaceView::class)
class NoSurfaceYetShadow : ShadowSurfaceView() {
    private val holder = object : FakeSurfaceHolder() {
        private val surface = Surface().apply { release() }
        override fun getSurface() = surface
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holder
}
