/*
 * Draws a blurred copy of the content behind a host's backdrop bounds. refreshCapture attaches
 * pre-draw and scroll listeners to the host's capture target and posts a callback; that callback,
 * or a scroll, sets redrawRequested and invalidates. The next onPreDraw then draws the target into
 * a snapshot shrunk six times and blurs it. On API 31 and above the blur is a RenderNode with a
 * RenderEffect; below that it is RenderScript or the native blur, done in place. drawBackdrop
 * clips to the host's rounded or plain rectangle and scales the snapshot back up. release frees
 * everything and invalidates any pending callback.
 */
package io.dcloud.uniappxv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.RenderEffect
import android.graphics.RenderNode
import android.graphics.Shader
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.view.ViewTreeObserver
import io.dcloud.uniappxv.ui.backdrop.NativeBackdropBlur
import io.dcloud.uniappxv.utils.ThreadManager
import kotlin.math.ceil
import kotlin.math.roundToInt

internal class BackdropBlurLayer(
    private val host: BackdropHost
) : ViewTreeObserver.OnPreDrawListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * The view drawn into the snapshot. Whenever the host reports a different target, the
     * listeners are moved off the old one first.
     */
    private var captureTarget: View? = null

    private val captureBounds = RectF()
    private val clipBounds = RectF()
    private val clipPath = Path()
    private val cornerRadii = FloatArray(8)

    /**
     * Capture at one sixth of the layer size. It is reused across captures and reallocated only
     * when its size changes.
     */
    private var snapshotBitmap: Bitmap? = null
    private var snapshotCanvas: SnapshotCanvas? = null
    private var renderScriptBlur: RenderScriptBlurHelper? = null
    private var blurNode: RenderNode? = null
    /**
     * True while blurNode's display list references snapshotBitmap; recycling that bitmap is then
     * delayed instead of immediate.
     */
    private var renderNodeValid = false
    /**
     * Used only on API 31 and above when the destination canvas is not hardware accelerated.
     */
    private var fallbackBitmap: Bitmap? = null
    private var fallbackCanvas: Canvas? = null
    private var fallbackBlurRadius = 1
    /**
     * Set on every API 31+ capture, so the fallback is rebuilt lazily at the next software draw;
     * fallbackValid says whether the last rebuild blurred successfully.
     */
    private var fallbackStale = false
    private var fallbackValid = false

    /**
     * A value of zero or less turns off capture scheduling, capturing and drawing.
     */
    var blurRadius = 0f
    private var captureQueued = false
    private var pendingCapture: Runnable? = null
    /**
     * release increments this, so a runnable posted before release finds a different value and
     * does nothing.
     */
    private var captureGeneration = 0
    var destroyed = false
    private var listening = false
    /**
     * Set by a scroll or by the posted capture callback, and used up by the next onPreDraw.
     */
    private var redrawRequested = false
    /**
     * Only a successful blur sets this, and drawBackdrop draws nothing without it.
     */
    private var blurReady = false
    private val translateMatrix = Matrix()
    private val scaleMatrix = Matrix()
    private val concatMatrix = Matrix()
    private val downscaleMatrix = Matrix()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    /**
     * Moves the listeners when the target changed, then asks for a capture on the next pre-draw
     * through a posted callback.
     */
    fun refreshCapture() {
        if (blurRadius <= 0f || destroyed) {
            return
        }
        val target = host.backdropCaptureTarget
        if (captureTarget !== target) {
            detachListeners()
            captureTarget = target
        }
        attachListeners()
        scheduleCapture()
    }

    /**
     * The listening flag makes repeated calls harmless. Nothing is attached while the host has
     * capture disabled. A target that is a BackdropCaptureView also gets this layer in its
     * coordinator's layers.
     */
    private fun attachListeners() {
        val target = captureTarget ?: return
        if (listening || !host.isBackdropCaptureEnabled()) {
            return
        }
        target.viewTreeObserver.addOnPreDrawListener(this)
        target.viewTreeObserver.addOnScrollChangedListener(this)
        (target as? BackdropCaptureView)?.backdropCaptureCoordinator?.layers?.add(this)
        listening = true
    }

    /**
     * Observer listeners are removed only while the observer is alive. Removal from the
     * coordinator and the flag reset happen in every case.
     */
    private fun detachListeners() {
        val target = captureTarget
        if (listening && target != null && target.viewTreeObserver.isAlive) {
            target.viewTreeObserver.removeOnPreDrawListener(this)
            target.viewTreeObserver.removeOnScrollChangedListener(this)
        }
        (target as? BackdropCaptureView)?.backdropCaptureCoordinator?.layers?.remove(this)
        listening = false
    }

    private fun releaseFallback() {
        fallbackCanvas = null
        val bitmap = fallbackBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        fallbackBitmap = null
        fallbackStale = false
        fallbackValid = false
    }

    private val captureMatrix = Matrix()
    private val inverseMatrix = Matrix()

    /**
     * Always returns true, so the frame draws even when no capture happens. Work is skipped while
     * a posted capture is pending, or when nothing asked for a redraw and the target is not dirty.
     */
    override fun onPreDraw(): Boolean {
        val target = captureTarget
        if (target?.isDirty == true) {
            (target as? BackdropCaptureView)?.backdropCaptureCoordinator?.markTargetDirty()
        }
        if (captureQueued || target == null || (!redrawRequested && !target.isDirty)) {
            return true
        }
        // Cleared before the enabled checks, so a request made while capture is off does not
        // linger for later frames.
        redrawRequested = false
        if (destroyed || blurRadius <= 0f || !host.isBackdropCaptureEnabled()) {
            return true
        }

        val newTarget = host.backdropCaptureTarget
        if (captureTarget !== newTarget) {
            detachListeners()
            captureTarget = newTarget
        }
        attachListeners()
        val sourceView = captureTarget ?: return true
        // Content drawn in sourceView coordinates goes through the inverse of the host matrix.
        // That is why a matrix that cannot be inverted skips the capture.
        if (!host.getBackdropBounds(captureBounds) || !host.getBackdropMatrix(captureMatrix) ||
            !captureMatrix.invert(inverseMatrix)
        ) {
            return true
        }

        val layerWidth = captureBounds.width()
        val layerHeight = captureBounds.height()
        if (layerWidth <= 0f || layerHeight <= 0f) {
            return true
        }

        // Worked example: bounds of 360 × 200 give a snapshot of ceil(60) × ceil(33.3), which is
        // 60 × 34.
        val downscale = 6f
        val width = ceil(layerWidth / downscale).toInt().coerceAtLeast(1)
        val height = ceil(layerHeight / downscale).toInt().coerceAtLeast(1)

        // 快照像素超过上限时放弃本次捕获，并丢弃已有的模糊结果
        if (width.toLong() * height > MAX_BACKDROP_SNAPSHOT_PIXELS) {
            blurReady = false
            blurNode?.discardDisplayList()
            return true
        }

        val currentBitmap = snapshotBitmap
        // The fallback is released together with the snapshot because its size follows the
        // snapshot size.
        if (currentBitmap == null || currentBitmap.width != width ||
            currentBitmap.height != height ||
            currentBitmap.isRecycled
        ) {
            val oldBitmap = currentBitmap
            val oldBitmapHasDisplayList = renderNodeValid
            blurNode?.discardDisplayList()
            renderNodeValid = false
            snapshotBitmap = null
            recycleBitmapDeferred(oldBitmap, oldBitmapHasDisplayList)
            releaseFallback()
            // Running out of memory here clears the blur instead of crashing, and the next
            // qualifying pre-draw tries again.
            snapshotBitmap = try {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            } catch (e: OutOfMemoryError) {
                null
            }
            val newBitmap = snapshotBitmap
            if (newBitmap == null) {
                blurReady = false
                blurNode?.discardDisplayList()
                return true
            }
            snapshotCanvas = SnapshotCanvas(newBitmap)
            blurReady = false
        }
        val bitmap = snapshotBitmap ?: return true

        translateMatrix.setTranslate(-captureBounds.left, -captureBounds.top)
        // setConcat applies its second matrix first. Points pass through the inverse host matrix,
        // are shifted so captureBounds' top-left becomes the origin, and are then scaled by 1/6.
        concatMatrix.setConcat(translateMatrix, inverseMatrix)
        scaleMatrix.setScale(1f / downscale, 1f / downscale)
        downscaleMatrix.setConcat(scaleMatrix, concatMatrix)

        val canvas = snapshotCanvas
        if (canvas == null) {
            blurReady = false
            blurNode?.discardDisplayList()
            return true
        }
        // 以最近一个捕获容器所在页面的背景色作为底色
        var pageBackground = Color.TRANSPARENT
        // The walk starts at sourceView itself and stops at the nearest BackdropCaptureView.
        // Without one the fill stays transparent, and the erase also wipes the previous capture.
        var ancestor: View? = sourceView
        while (ancestor != null) {
            if (ancestor is BackdropCaptureView) {
                pageBackground = ancestor.page.backgroundColor
                break
            }
            ancestor = ancestor.parent as? View
        }
        bitmap.eraseColor(pageBackground)
        // The restore sits in finally so a throwing draw does not leave the downscale matrix on
        // this canvas, which is reused for later captures.
        val saveCount = canvas.save()
        val captured = try {
            canvas.concat(downscaleMatrix)
            sourceView.draw(canvas)
            true
        } catch (e: RuntimeException) {
            false
        } finally {
            canvas.restoreToCount(saveCount)
        }
        if (!captured) {
            blurReady = false
            blurNode?.discardDisplayList()
            return true
        }

        // The radius shrinks with the snapshot: 30 becomes 5, and 1 becomes 0.167, which is raised
        // to 0.5.
        val scaledRadius = (blurRadius / downscale).coerceIn(0.5f, 256f)
        blurReady = try {
            // On API 31 and above, the rounded radius kept for the software fallback is at least
            // 1; 0.5 rounds to 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                recordRenderNodeBlur(bitmap, scaledRadius)
                fallbackBlurRadius = scaledRadius
                    .roundToInt()
                    .coerceAtLeast(1)
                fallbackStale = true
                fallbackValid = false
                true
            } else {
                blurWithRenderScript(sourceView, bitmap, scaledRadius)
            }
        } catch (e: RuntimeException) {
            false
        } catch (e: LinkageError) {
            false
        }

        return true
    }

    /**
     * Scrolling may move content without marking the target dirty, so a recapture is forced on the
     * next pre-draw.
     */
    override fun onScrollChanged() {
        if (!destroyed && blurRadius > 0f && host.isBackdropCaptureEnabled()) {
            redrawRequested = true
            host.invalidateBackdrop()
        }
    }

    /**
     * Keeps at most one capture queued. If the host refuses the post, both fields are reset so a
     * later call can try again.
     */
    private fun scheduleCapture() {
        if (captureQueued || destroyed || blurRadius <= 0f) {
            return
        }
        captureQueued = true
        val generation = captureGeneration
        // lateinit lets the runnable compare itself with pendingCapture, so a runnable that has
        // been replaced does nothing.
        lateinit var action: Runnable
        action = Runnable {
            if (pendingCapture === action && generation == captureGeneration) {
                pendingCapture = null
                captureQueued = false
                if (!destroyed && blurRadius > 0f && host.isBackdropCaptureEnabled()) {
                    redrawRequested = true
                    host.invalidateBackdrop()
                }
            }
        }
        pendingCapture = action
        if (!host.postBackdropCallback(action)) {
            pendingCapture = null
            captureQueued = false
        }
    }

    /**
     * The layer-size to snapshot-size scale undoes the capture downscale; for example, 360 / 60
     * stretches by 6.
     */
    fun drawBackdrop(canvas: Canvas) {
        val snapshot = snapshotBitmap
        if (snapshot == null || !blurReady || blurRadius <= 0f || snapshot.isRecycled) {
            return
        }
        if (!host.getBackdropBounds(captureBounds)) {
            return
        }
        val layerWidth = captureBounds.width()
        val layerHeight = captureBounds.height()
        if (layerWidth <= 0f || layerHeight <= 0f) {
            return
        }

        val saveCount = canvas.save()
        clipBounds.set(captureBounds)
        if (host.getBackdropCornerRadii(cornerRadii)) {
            clipPath.reset()
            clipPath.addRoundRect(clipBounds, cornerRadii, Path.Direction.CW)
            canvas.clipPath(clipPath)
        } else {
            canvas.clipRect(clipBounds)
        }
        canvas.translate(captureBounds.left, captureBounds.top)
        canvas.scale(
            layerWidth / snapshot.width.toFloat(),
            layerHeight / snapshot.height.toFloat()
        )
        val node = blurNode
        // A RenderNode has no effect on a software canvas, so that case uses the fallback path
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && node != null && node.hasDisplayList()
        ) {
            if (canvas.isHardwareAccelerated) {
                canvas.drawRenderNode(node)
            } else {
                // 软件画布无法绘制 RenderNode，改用原生模糊生成的位图
                val fallback = if (!fallbackStale) {
                    val current = fallbackBitmap
                    if (current != null && fallbackValid) current else null
                } else {
                    // The fallback is a blurred copy of the snapshot at the same size, rebuilt
                    // only after a new capture has marked it stale.
                    val scaledWidth = snapshot.width
                    val scaledHeight = snapshot.height
                    val currentFallback = fallbackBitmap
                    if (currentFallback == null || currentFallback.width != scaledWidth ||
                        currentFallback.height != scaledHeight ||
                        currentFallback.isRecycled ||
                        fallbackCanvas == null
                    ) {
                        releaseFallback()
                        val createdBitmap = try {
                            Bitmap.createBitmap(
                                scaledWidth,
                                scaledHeight,
                                Bitmap.Config.ARGB_8888
                            )
                        } catch (e: OutOfMemoryError) {
                            // Clearing stale here means a failed allocation is not retried until
                            // the next capture.
                            fallbackStale = false
                            fallbackValid = false
                            null
                        }
                        if (createdBitmap != null) {
                            fallbackBitmap = createdBitmap
                            fallbackCanvas = Canvas(createdBitmap)
                        }
                    }
                    val target = fallbackBitmap
                    val targetCanvas = fallbackCanvas
                    if (target == null || targetCanvas == null) {
                        null
                    } else {
                        target.eraseColor(Color.TRANSPARENT)
                        targetCanvas.drawBitmap(snapshot, 0f, 0f, paint)
                        fallbackValid = try {
                            NativeBackdropBlur.blur(
                                target,
                                3,
                                fallbackBlurRadius
                            )
                        } catch (e: RuntimeException) {
                            false
                        } catch (e: LinkageError) {
                            false
                        }
                        // The flag is cleared whatever the outcome, so a failed blur draws nothing
                        // until the next capture.
                        fallbackStale = false
                        if (fallbackValid) target else null
                    }
                }
                if (fallback != null) {
                    canvas.drawBitmap(fallback, 0f, 0f, paint)
                }
            }
        } else {
            // Below API 31 the snapshot was already blurred in place during capture.
            canvas.drawBitmap(snapshot, 0f, 0f, paint)
        }
        canvas.restoreToCount(saveCount)
    }

    /**
     * RenderScript is used only for radii in (0, 25]. Larger radii, or a RenderScript failure, go
     * to the native blur with the radius rounded and raised to at least 1; for example, 40 goes to
     * the native blur as 40. The helper is created once and given scheduleCapture as its callback.
     */
    private fun blurWithRenderScript(view: View, bitmap: Bitmap, radius: Float): Boolean {
        if (radius > 0f && radius <= 25f) {
            var blurHelper = renderScriptBlur
            if (blurHelper == null) {
                blurHelper = RenderScriptBlurHelper(view.context) { scheduleCapture() }
                renderScriptBlur = blurHelper
            }
            if (blurHelper.blur(bitmap, radius)) {
                return true
            }
        }
        return NativeBackdropBlur.blur(bitmap, 3, radius.roundToInt().coerceAtLeast(1))
    }

    /**
     * Because the recording draws the snapshot itself, renderNodeValid makes any later recycle of
     * that bitmap wait.
     */
    private fun recordRenderNodeBlur(bitmap: Bitmap, radius: Float) {
        var node = blurNode
        if (node == null) {
            node = RenderNode("BackdropBlur")
            blurNode = node
        }
        node.setPosition(0, 0, bitmap.width, bitmap.height)
        node.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP))
        val recordingCanvas = node.beginRecording()
        recordingCanvas.drawBitmap(bitmap, 0f, 0f, paint)
        node.endRecording()
        renderNodeValid = true
    }

    /**
     * Does not set destroyed, so calling refreshCapture again can start capturing anew.
     */
    fun release() {
        captureGeneration++
        pendingCapture?.let(host::removeBackdropCallback)
        pendingCapture = null
        detachListeners()
        captureTarget = null
        snapshotCanvas = null
        val blurHelper = renderScriptBlur
        if (blurHelper != null) {
            var allocation: Allocation? = null
            var blurScript: ScriptIntrinsicBlur? = null
            var renderScript: RenderScript? = null
            // 只释放一次：在锁内取出资源，在锁外销毁
            val releasedNow = synchronized(blurHelper.lock) {
                if (blurHelper.released) {
                    false
                } else {
                    blurHelper.released = true
                    allocation = blurHelper.allocation
                    blurScript = blurHelper.blurScript
                    renderScript = blurHelper.renderScript
                    blurHelper.allocation = null
                    blurHelper.blurScript = null
                    blurHelper.renderScript = null
                    blurHelper.allocationWidth = 0
                    blurHelper.allocationHeight = 0
                    true
                }
            }
            if (releasedNow) {
                destroyQuietly(allocation)
                destroyQuietly(blurScript)
                destroyQuietly(renderScript)
            }
        }
        renderScriptBlur = null
        releaseFallback()
        val oldBitmap = snapshotBitmap
        val oldBitmapHasDisplayList = renderNodeValid
        snapshotBitmap = null
        blurNode?.discardDisplayList()
        blurNode = null
        renderNodeValid = false
        recycleBitmapDeferred(oldBitmap, oldBitmapHasDisplayList)
        captureQueued = false
        redrawRequested = false
        blurReady = false
    }
    private companion object {
        fun recycleBitmap(bitmap: Bitmap) {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }

        // 位图仍被 RenderNode 的显示列表引用时，延迟到主线程稍后回收
        private fun recycleBitmapDeferred(bitmap: Bitmap?, hasDisplayList: Boolean) {
            if (bitmap == null || bitmap.isRecycled) {
                return
            }
            if (!hasDisplayList) {
                bitmap.recycle()
                return
            }
            ThreadManager.runOnUIDelayed({ recycleBitmap(bitmap) }, 50)
        }

        private const val MAX_BACKDROP_SNAPSHOT_PIXELS = 1_048_576L
    }
}
