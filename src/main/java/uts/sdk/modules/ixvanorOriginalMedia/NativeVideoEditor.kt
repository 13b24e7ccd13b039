/*
 * Builds and runs an Android video editor on Media3: a JSON job is checked and prepared on a
 * background thread, then installed on the main looper into a Session that owns a black
 * letterboxed SurfaceView, a CompositionPlayer and the PNG stills it generates. composition()
 * turns the job into parallel Media3 sequences: video clips with black or frozen-frame fillers,
 * audio rows packed into non-overlapping sequences, and text captions drawn into bitmap overlays.
 * The same builder feeds both the live preview and render(), which adds a frame-rate cap when the
 * job has a profile. Session state changes are reported through the changed callback as JSON.
 * Other calls answer with small JSON strings carrying "id", "path", "durationMs" or an upper-case
 * "error" code. The public methods that change state post their work to the main looper, so
 * sessions, outputs and Session fields are changed there or in export listeners created there.
 */
package uts.sdk.modules.ixvanorOriginalMedia

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.C
import androidx.media3.common.Effect
import androidx.media3.common.GlObjectsProvider
import androidx.media3.common.GlTextureInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.OverlaySettings
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoCompositorSettings
import androidx.media3.common.VideoGraph
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.audio.SonicAudioProcessor
import androidx.media3.common.audio.SpeedProvider
import androidx.media3.common.util.Size
import androidx.media3.effect.BitmapOverlay
import androidx.media3.effect.GlEffect
import androidx.media3.effect.GlShaderProgram
import androidx.media3.effect.MultipleInputVideoGraph
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.PassthroughShaderProgram
import androidx.media3.effect.Presentation
import androidx.media3.effect.SingleInputVideoGraph
import androidx.media3.effect.StaticOverlaySettings
import androidx.media3.transformer.Composition
import androidx.media3.transformer.CompositionPlayer
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.json.JSONObject

/**
 * Singleton registry of editor sessions and exported files, plus the font cache shared by every
 * caption.
 */
object NativeVideoEditor {
    /**
     * Main-looper handler through which all session changes, state pulses and export progress
     * polls are serialized.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Open sessions keyed by Session.id; an entry is added only after the first install succeeds
     * and is removed by dispose.
     */
    private val sessions = mutableMapOf<String, Session>()
    /**
     * Paths of finished export files this object wrote; releaseOutput deletes a file only if its
     * path is still in this set.
     */
    private val outputs = mutableSetOf<String>()
    /**
     * Typefaces keyed by the caption row's fontPath; the map object also serves as the lock that
     * serializes inflating font files in loadFont.
     */
    private val loadedFonts = ConcurrentHashMap<String, Typeface>()

    fun exportProfiles(): String = EditorEncoder.profiles()

    /**
     * Validation and videoSources.prepare run on a new thread, and the Session is built on the
     * main looper because it creates views; done receives {"id":…} on success or a failure()
     * reply.
     */
    fun create(
        context: Context,
        raw: String,
        changed: (String) -> Unit,
        done: (String) -> Unit
    ) {
        // Created before the thread starts so every failure path can close it; once a Session
        // exists, Session.close closes it instead.
        val videoSources = EditorVideoSources(context)
        Thread {
            try {
                val job = videoSources.prepare(validate(raw))
                main.post {
                    // Declared outside the try so the catch can tell whether a Session, which then
                    // owns videoSources, was already built.
                    var session: Session? = null
                    try {
                        session = Session(context, job, changed, videoSources)
                        session.install(job)
                        // Registered only after install succeeds, so a failed create leaves no
                        // entry behind.
                        sessions[session.id] = session
                        done(reply("id" to session.id))
                    } catch (e: Throwable) {
                        if (session != null) {
                            session.close()
                        } else {
                            videoSources.close()
                        }
                        done(failure(e))
                    }
                }
            } catch (e: Throwable) {
                // No Session was created on this path, so the sources are closed directly.
                videoSources.close()
                main.post { done(failure(e)) }
            }
        }.start()
    }

    /**
     * Returns the session's root view, or null for an unknown id; it reads the map directly
     * without posting.
     */
    fun surface(id: String): View? = sessions[id]?.root

    /**
     * Moves the root view into host on the main looper; unknown or closed sessions are ignored.
     */
    fun attach(id: String, host: FrameLayout) {
        main.post {
            val session = sessions[id] ?: return@post
            if (session.closed) return@post
            try {
                // Moves the root between hosts, filling the new one.
                if (session.root.parent !== host) {
                    (session.root.parent as? ViewGroup)?.removeView(session.root)
                    host.addView(session.root, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                }
            } catch (e: Throwable) {
                // Layout errors are not thrown to the caller; they become an EDITOR_PREVIEW_FAILED
                // state event.
                session.previewFailure(e)
            }
        }
    }

    /**
     * Replaces the session's job; it is refused with EDITOR_NOT_OPEN for unknown or closed
     * sessions and EXPORT_IN_PROGRESS while a render is pending.
     */
    fun update(id: String, raw: String, done: (String) -> Unit) {
        main.post {
            val session = sessions[id] ?: run {
                done(reply("error" to "EDITOR_NOT_OPEN"))
                return@post
            }
            if (session.closed) {
                done(reply("error" to "EDITOR_NOT_OPEN"))
                return@post
            }
            if (session.exporter != null) {
                done(reply("error" to "EXPORT_IN_PROGRESS"))
                return@post
            }
            // Parsing and media checks run off the main thread; only install runs back on the main
            // looper.
            Thread {
                try {
                    val job = session.videoSources.prepare(validate(raw))
                    main.post {
                        try {
                            // Rechecked after the background work, because the session may have
                            // closed or started exporting in the meantime.
                            if (session.closed || session.exporter != null) {
                                // The message is upper case, so failure() passes it through as the
                                // error code.
                                throw IllegalStateException("EDITOR_NOT_OPEN")
                            }
                            session.install(job)
                            done(reply("id" to id))
                        } catch (e: Throwable) {
                            done(failure(e))
                        }
                    }
                } catch (e: Throwable) {
                    main.post { done(failure(e)) }
                }
            }.start()
        }
    }

    /**
     * Rebuilds the player from the stored job when it is missing or failed, provided no export is
     * running and the surface is usable, then starts playback.
     */
    fun play(id: String) {
        main.post {
            val session = sessions[id] ?: return@post
            val current = session.player
            if (session.exporter == null && (current == null || current.playerError != null)) {
                val surface = session.surface.holder.surface
                if (surface.isValid) {
                    try {
                        session.install(session.job)
                    } catch (e: Throwable) {
                        session.previewFailure(e)
                    }
                }
            }
            val player = session.player ?: return@post
            // Restarts from zero when playback ended, or when the stopped idle player sits within
            // 10 ms of the end; with durationMs 5000 a stored position of 4995 seeks to 0.
            if (player.playbackState == Player.STATE_ENDED ||
                (session.idleFrame && session.position >= session.job.getDouble("durationMs") - 10)
            ) {
                session.position = 0L
                player.seekTo(0)
            }
            // idleFrame means stopIdleDecoder stopped the player, so it must be prepared again
            // before play has any effect.
            if (session.idleFrame) {
                session.idleFrame = false
                player.prepare()
            }
            player.play()
        }
    }

    /**
     * After pausing, stopIdleDecoder may stop the player on API 30 and below to free its decoder.
     */
    fun pause(id: String) {
        main.post {
            val session = sessions[id] ?: return@post
            session.player?.pause()
            session.stopIdleDecoder()
        }
    }

    /**
     * Seeks to the rounded, non-negative millisecond target and records it in position even when
     * there is no player.
     */
    fun seek(id: String, value: Double) {
        main.post {
            val session = sessions[id] ?: return@post
            val target = maxOf(0.0, value).roundToLong()
            val player = session.player
            // A stopped or absent player has no reliable currentPosition, so the stored position
            // is the reference.
            val previous =
                if (session.idleFrame || player == null) session.position else player.currentPosition
            session.position = target
            // The seek is skipped only when a frame is already shown, playback is not requested
            // and the move is at most 1 ms; from 1200, a target of 1201 is skipped but 1203 seeks.
            if (player != null && (
                    !session.renderedFrame ||
                        player.playWhenReady ||
                        abs(previous - target) > 1
                )
            ) {
                // Cleared so stopIdleDecoder waits for the next first-frame report before stopping
                // the player.
                session.renderedFrame = false
                player.seekTo(target)
                // A player stopped for idling is prepared again so the seek target can be decoded
                // and shown.
                if (session.idleFrame) {
                    session.idleFrame = false
                    player.prepare()
                }
            }
        }
    }

    /**
     * Removing before closing means later calls for this id find nothing; close also cancels any
     * pending export and deletes the session's cache files.
     */
    fun dispose(id: String) {
        main.post { sessions.remove(id)?.close() }
    }

    /**
     * Reads the set directly without posting.
     */
    fun ownsOutput(path: String): Boolean = path in outputs

    /**
     * Deletes the file only if this object wrote it and it is still tracked, so a second call for
     * the same path does nothing.
     */
    fun releaseOutput(path: String) {
        main.post {
            if (outputs.remove(path)) File(path).delete()
        }
    }

    fun cancel(id: String) {
        main.post { sessions[id]?.let { cancel(it) } }
    }

    /**
     * Rebuilds the preview after an export ends, but only when no player exists and the surface is
     * usable; otherwise surfaceCreated installs it later.
     */
    private fun restorePreview(session: Session) {
        if (session.closed) return
        if (session.player == null && session.surface.holder.surface.isValid) {
            try {
                session.install(session.job)
            } catch (e: Throwable) {
                session.previewFailure(e)
            }
        }
    }

    /**
     * Clears all export fields first and invokes the pending render callback last with
     * EXPORT_CANCELLED; with no export running it only tries to restore the preview.
     */
    private fun cancel(session: Session) {
        val done = session.exportDone
        session.exportDone = null
        session.exporter?.cancel()
        session.exporter = null
        session.exportPath?.delete()
        session.exportPath = null
        restorePreview(session)
        done?.invoke(reply("error" to "EXPORT_CANCELLED"))
    }

    /**
     * Reads a file's duration on a new thread with MediaMetadataRetriever; a missing or zero
     * duration gives EDITOR_MEDIA_NOT_READY, and the retriever is released before the result is
     * posted to the main looper.
     */
    fun inspectAudio(path: String, done: (String) -> Unit) {
        Thread {
            val retriever = MediaMetadataRetriever()
            val message = try {
                retriever.setDataSource(local(path).path)
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull() ?: 0L
                if (duration <= 0L) throw IllegalArgumentException("EDITOR_MEDIA_NOT_READY")
                reply("durationMs" to duration)
            } catch (e: Throwable) {
                failure(e)
            } finally {
                retriever.release()
            }
            main.post { done(message) }
        }.start()
    }

    /**
     * Exports the current job to a file in the cache dir and reports fractional progress and the
     * final path or error; only one export per session can be pending.
     */
    fun render(
        id: String,
        mode: String,
        progress: (Double) -> Unit,
        done: (String) -> Unit
    ) {
        main.post {
            val session = sessions[id] ?: run {
                done(reply("error" to "EDITOR_NOT_OPEN"))
                return@post
            }
            if (session.exporter != null) {
                done(reply("error" to "EXPORT_IN_PROGRESS"))
                return@post
            }
            try {
                // "video" writes an .mp4, while "fullAudio" and "dubbingOnly" build no video
                // sequences and write an .m4a; "dubbingOnly" also drops audio rows whose kind is
                // "background".
                if (mode !in listOf("video", "fullAudio", "dubbingOnly")) {
                    throw IllegalArgumentException("INVALID_EXPORT_MODE")
                }
                session.player?.pause()
                // A random name in the cache dir keeps concurrent exports from different sessions
                // apart.
                val output = File(
                    session.context.cacheDir,
                    "ixvanor-editor-${UUID.randomUUID()}" +
                        if (mode == "video") ".mp4" else ".m4a"
                )
                val builder = Transformer.Builder(session.context)
                // The custom encoder factory is used only for video exports whose job has a
                // profile; otherwise the Transformer's default encoders are used.
                if (mode == "video" && session.job.has("profile")) {
                    builder.setEncoderFactory(EditorEncoder(session.context, session.job))
                }
                val transformer = builder
                    .setAudioMimeType(MimeTypes.AUDIO_AAC)
                    .setVideoMimeType(MimeTypes.VIDEO_H264)
                    .addListener(object : Transformer.Listener {
                        // On a closed session the file is deleted and no callback runs; otherwise
                        // the path joins outputs, progress jumps to 1.0, the preview is restored
                        // and done receives the path.
                        override fun onCompleted(
                            composition: Composition,
                            result: ExportResult
                        ) {
                            // Captured before the fields are cleared so the callback can still be
                            // reached after restorePreview.
                            val finished = session.exportDone
                            session.exporter = null
                            session.exportPath = null
                            if (session.closed) {
                                output.delete()
                                return
                            }
                            outputs += output.path
                            progress(1.0)
                            restorePreview(session)
                            session.exportDone = null
                            finished?.invoke(reply("path" to output.path))
                        }

                        // The partial output is deleted; the exception message is sent raw rather
                        // than filtered through failure(), falling back to VIDEO_EXPORT_FAILED
                        // when it is null.
                        override fun onError(
                            composition: Composition,
                            result: ExportResult,
                            error: ExportException
                        ) {
                            val finished = session.exportDone
                            output.delete()
                            session.exporter = null
                            session.exportPath = null
                            if (session.closed) return
                            restorePreview(session)
                            session.exportDone = null
                            finished?.invoke(
                                reply(
                                    "error" to (error.message ?: "VIDEO_EXPORT_FAILED")
                                )
                            )
                        }
                    })
                    .build()
                // These three fields mark the session as exporting; update, play and
                // surfaceCreated check exporter before rebuilding the preview.
                session.exporter = transformer
                session.exportPath = output
                session.exportDone = done
                // Built before the preview is detached, so if it throws the current player is
                // still attached and the catch leaves it in place.
                val composition = composition(session, session.job, mode, true)
                // Releases the preview player and keeps its position, so the export runs without a
                // competing decoder.
                session.detachPreview()
                session.state()
                transformer.start(composition, output.path)
                // Polls progress every 100 ms and stops once the session closes or this
                // transformer is no longer its exporter, which is the case after completion, error
                // or cancel.
                main.post(object : Runnable {
                    override fun run() {
                        if (session.closed || session.exporter !== transformer) return
                        val holder = ProgressHolder()
                        val state = try {
                            transformer.getProgress(holder)
                        } catch (e: Throwable) {
                            failProgress()
                            return
                        }
                        if (state == Transformer.PROGRESS_STATE_AVAILABLE) {
                            // ProgressHolder.progress is a percentage, so 42 is reported as 0.42.
                            progress(holder.progress / 100.0)
                            session.state()
                            main.postDelayed(this, 100)
                            return
                        }
                        if (state == Transformer.PROGRESS_STATE_WAITING_FOR_AVAILABILITY) {
                            main.postDelayed(this, 100)
                            return
                        }
                        // Any other progress state is treated as a failed export.
                        failProgress()
                    }

                    // Acts only while this transformer is still the exporter; it cancels it,
                    // deletes the output and reports VIDEO_PROGRESS_FAILED.
                    private fun failProgress() {
                        if (session.closed || session.exporter !== transformer) return
                        val finished = session.exportDone
                        transformer.cancel()
                        session.exportPath?.delete()
                        session.exporter = null
                        session.exportPath = null
                        restorePreview(session)
                        session.exportDone = null
                        finished?.invoke(reply("error" to "VIDEO_PROGRESS_FAILED"))
                    }
                })
            } catch (e: Throwable) {
                // Undoes whatever part of the setup ran before the throw and reports the error
                // through failure().
                session.exporter?.cancel()
                session.exporter = null
                session.exportDone = null
                session.exportPath?.delete()
                session.exportPath = null
                restorePreview(session)
                done(failure(e))
            }
        }
    }

    /**
     * One editor instance: it owns the view tree, the preview player, the export state and the PNG
     * files it generated, and is used on the main looper.
     */
    private class Session(
        val context: Context,
        var job: JSONObject,
        var changed: ((String) -> Unit)?,
        val videoSources: EditorVideoSources
    ) {
        val id = UUID.randomUUID().toString()
        /**
         * Black container that letterboxes the surface and is handed to hosts via surface() and
         * attach().
         */
        val root = FrameLayout(context)
        val surface = SurfaceView(context)
        var player: CompositionPlayer? = null
        var exporter: Transformer? = null
        /**
         * Session-wide 2x2 black PNG used for gaps, created lazily by still() and deleted by
         * close.
         */
        var black: File? = null
        /**
         * Most recent frozen-frame PNG and the "path:sourceMs" key it was extracted for;
         * frozenFrame reuses it while the key matches.
         */
        var frozen: File? = null
        var frozenKey = ""
        /**
         * Every frozen-frame PNG created so far; install deletes the ones not in use and close
         * deletes them all.
         */
        val frozenFiles = mutableListOf<File>()
        var closed = false
        /**
         * Last known playhead in ms; it is authoritative while the player is absent or stopped for
         * idling.
         */
        var position = 0L
        /**
         * True once the current player reported a rendered frame since the last install or seek.
         */
        var renderedFrame = false
        /**
         * True when stopIdleDecoder stopped the player while keeping its frame on screen; prepare
         * is then needed before playback.
         */
        var idleFrame = false
        var exportPath: File? = null
        var exportDone: ((String) -> Unit)? = null
        /**
         * Emits a state event every 100 ms from construction until close removes it.
         */
        val pulse = object : Runnable {
            override fun run() {
                if (closed) return
                state()
                main.postDelayed(this, 100)
            }
        }

        init {
            surface.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    // No rebuild after close or during an export; the export listeners call
                    // restorePreview instead.
                    if (closed || exporter != null) return
                    val current = player
                    // A working player is kept; only a missing or failed one is replaced with a
                    // new install of the stored job.
                    if (current == null || current.playerError != null) {
                        try {
                            install(job)
                        } catch (e: Throwable) {
                            previewFailure(e)
                        }
                    }
                }

                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                }

                // The player loses its output surface, so it is released with its position saved,
                // and a state event reports that no player is left.
                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    detachPreview()
                    state()
                }
            })
            // Black shows around the letterboxed surface.
            root.setBackgroundColor(Color.BLACK)
            root.addView(surface, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
            // Letterboxes the surface to the job's aspect ratio.
            root.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
                val scale = minOf(
                    (right - left).toDouble() / job.getInt("width"),
                    (bottom - top).toDouble() / job.getInt("height")
                )
                if (scale > 0) {
                    val width = max(1, (job.getInt("width") * scale).roundToInt())
                    val height = max(1, (job.getInt("height") * scale).roundToInt())
                    // Reassigned only when the size changes, since setting layoutParams triggers
                    // another layout pass.
                    if (surface.layoutParams.width != width || surface.layoutParams.height != height) {
                        surface.layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
                    }
                }
            }
            // Starts the periodic state events.
            main.post(pulse)
        }

        /**
         * Logs the error and reports EDITOR_PREVIEW_FAILED through the state callback.
         */
        fun previewFailure(error: Throwable) {
            Log.e("IxvanorVideoEditor", "Native preview failed", error)
            state("EDITOR_PREVIEW_FAILED")
        }

        /**
         * The player is cleared before release, so listener callbacks from it fail the player ===
         * nextPlayer checks and are ignored.
         */
        fun detachPreview() {
            val previous = player
            // A stopped idle player's position is stale, so the stored value is kept.
            if (!idleFrame) position = previous?.currentPosition ?: position
            player = null
            renderedFrame = false
            idleFrame = false
            previous?.release()
        }

        // On API 30 and below, a paused player showing a frame is stopped to free its decoder.
        fun stopIdleDecoder() {
            val current = player ?: return
            // Only on API 30 and below, and only once a frame is shown, playback is not requested
            // and no export is running.
            if (Build.VERSION.SDK_INT <= 30 && !idleFrame &&
                renderedFrame && !current.playWhenReady && exporter == null
            ) {
                position = current.currentPosition
                idleFrame = true
                current.stop()
                state()
            }
        }

        /**
         * Builds a JSON event with currentMs, playing, ready, waiting, ended and an optional
         * error, and sends it to changed.
         */
        fun state(error: String? = null) {
            val current = player
            if (current != null && !idleFrame) position = current.currentPosition
            val value = JSONObject()
                .put("currentMs", position)
                .put("playing", current?.isPlaying ?: false)
                .put("ready", idleFrame || current?.playbackState == Player.STATE_READY)
                .put("waiting", !idleFrame && current?.playbackState == Player.STATE_BUFFERING)
                .put("ended", current?.playbackState == Player.STATE_ENDED)
            if (error != null) value.put("error", error)
            changed?.invoke(value.toString())
        }

        /**
         * Installs a job: it picks the start position, builds and prepares a new CompositionPlayer
         * on the surface, then swaps it in and prunes frozen-frame files.
         */
        fun install(next: JSONObject) {
            val rawStart = next.optDouble("previewStartMs", Double.NaN)
            // Removed so that a later reinstall of the stored job keeps the current position
            // instead of jumping back.
            next.remove("previewStartMs")
            // Without a finite previewStartMs the current position is kept; otherwise it is
            // clamped to 0..durationMs, so -50 becomes 0 and 9000 with durationMs 6000 becomes
            // 6000.
            val start = if (!rawStart.isFinite()) {
                if (idleFrame) position else player?.currentPosition ?: position
            } else {
                maxOf(0.0, minOf(rawStart, next.getDouble("durationMs"))).roundToLong()
            }
            // Without a usable surface only the job and position are stored; surfaceCreated
            // installs the player later.
            if (!surface.holder.surface.isValid) {
                detachPreview()
                position = start
                job = next
                state()
                return
            }
            detachPreview()
            position = start
            // The multi-input graph is used only when clips overlap or fade in; needsCompositor
            // decides.
            val graph: VideoGraph.Factory =
                if (needsCompositor(next)) MultipleInputVideoGraph.Factory()
                else SingleInputVideoGraph.Factory()
            val nextPlayer = CompositionPlayer.Builder(context)
                .setVideoGraphFactory(graph)
                .build()
            try {
                // forExport is false here, so the preview gets no frame-rate cap.
                nextPlayer.setComposition(composition(this, next, "video"), start)
                nextPlayer.setVideoSurfaceView(surface)
                nextPlayer.addListener(object : Player.Listener {
                    // Each listener ignores callbacks once this player is no longer current or the
                    // session closed.
                    override fun onRenderedFirstFrame() {
                        if (player !== nextPlayer || closed) return
                        renderedFrame = true
                        // Posted so stopIdleDecoder runs after the callback returns, and only if
                        // the player is still current.
                        main.post {
                            if (player === nextPlayer && !closed) stopIdleDecoder()
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        if (player !== nextPlayer || closed) return
                        previewFailure(error)
                    }

                    override fun onPlaybackStateChanged(playbackState: Int) {
                        if (player !== nextPlayer || closed) return
                        state()
                    }
                })
                nextPlayer.prepare()
            } catch (e: Throwable) {
                nextPlayer.release()
                throw e
            }
            detachPreview()
            player = nextPlayer
            job = next
            // composition() set frozen while building, so the file kept here is the one the new
            // job uses; all others are deleted.
            val active = if (next.has("frozenTail")) frozen else null
            frozenFiles.filter { it != active }.forEach { it.delete() }
            frozenFiles.retainAll(listOfNotNull(active))
            if (active == null) {
                frozen = null
                frozenKey = ""
            }
            // Reruns the letterbox listener with the new job's width and height.
            root.requestLayout()
            state()
        }

        /**
         * Setting closed first makes cancel's restorePreview and every listener return early,
         * while a pending render still receives EXPORT_CANCELLED.
         */
        fun close() {
            closed = true
            main.removeCallbacks(pulse)
            cancel(this)
            player?.release()
            player = null
            changed = null
            root.removeAllViews()
            frozenFiles.forEach { it.delete() }
            frozenFiles.clear()
            frozen = null
            black?.delete()
            black = null
            videoSources.close()
        }
    }

    /**
     * Converts a job into a Media3 Composition: video sequences in video mode, packed audio
     * sequences, and in video mode compositor settings plus caption and frame-rate effects.
     */
    private fun composition(
        session: Session,
        job: JSONObject,
        mode: String,
        forExport: Boolean = false
    ): Composition {
        val duration = job.getDouble("durationMs")
        val videoSequences = mutableListOf<EditedMediaItemSequence>()
        val videos = if (mode == "video") {
            // Reversed so that inputId in getOverlaySettings indexes rows in the same order as the
            // per-clip sequences built below.
            rows(job, "videos").reversed()
        } else {
            emptyList()
        }
        // Single-sequence path: clips sorted by startMs are laid end to end, with black stills
        // filling gaps; clips at 0–2000 and 3000 get a 1000 ms black still between them.
        if (mode == "video" && !needsCompositor(job)) {
            val builder = EditedMediaItemSequence.Builder(setOf(C.TRACK_TYPE_VIDEO))
            var cursor = 0.0
            rows(job, "videos")
                .sortedBy { it.getDouble("startMs") }
                .forEach { row ->
                    val start = row.getDouble("startMs")
                    if (start > cursor) builder.addItem(still(session, job, null, start - cursor))
                    builder.addItem(media(row, true, job))
                    // Timeline length is the source span divided by speed; source 1000–5000 ms at
                    // speed 2 lasts 2000 ms.
                    cursor = start +
                        (row.getDouble("sourceEndMs") - row.getDouble("sourceStartMs")) /
                        row.optDouble("speed", 1.0)
                }
            // The frozen tail shows the still frame from its startMs to the end of the job,
            // preceded by black if it starts after the last clip.
            if (job.has("frozenTail")) {
                val tail = job.getJSONObject("frozenTail")
                val start = tail.getDouble("startMs")
                if (start > cursor) builder.addItem(still(session, job, null, start - cursor))
                builder.addItem(still(session, job, tail, duration - start))
                cursor = duration
            }
            // Pads with black so the video sequence lasts the full durationMs.
            if (cursor < duration) builder.addItem(still(session, job, null, duration - cursor))
            videoSequences += builder.build()
        } else if (mode == "video") {
            videos.forEach { row ->
                val builder = EditedMediaItemSequence.Builder(setOf(C.TRACK_TYPE_VIDEO))
                val start = row.getDouble("startMs")
                if (start > 0) builder.addGap(ms(start))
                builder.addItem(media(row, true, job))
                val end = start +
                    (row.getDouble("sourceEndMs") - row.getDouble("sourceStartMs")) /
                    row.optDouble("speed", 1.0)
                if (end < duration) builder.addGap(ms(duration - end))
                videoSequences += builder.build()
            }
            if (job.has("frozenTail")) {
                val tail = job.getJSONObject("frozenTail")
                val image = frozenFrame(session, tail)
                val start = tail.getDouble("startMs")
                val frame = EditedMediaItem.Builder(
                    MediaItem.Builder()
                        .setUri(Uri.fromFile(image))
                        .setImageDurationMs((duration - start).roundToLong())
                        .build()
                )
                    .setRemoveAudio(true)
                    .setFrameRate(job.optInt("fps", 30))
                    .build()
                val builder = EditedMediaItemSequence.Builder(setOf(C.TRACK_TYPE_VIDEO))
                if (start > 0) builder.addGap(ms(start))
                builder.addItem(frame)
                videoSequences += builder.build()
            }
            // A full-length black still is added as a further sequence after the clips and frozen
            // tail.
            videoSequences += EditedMediaItemSequence.Builder(setOf(C.TRACK_TYPE_VIDEO))
                .addItem(still(session, job, null, duration))
                .build()
        }
        // Each audio row goes into the first sequence whose last clip has already ended.
        val audioBlocks = mutableListOf<MutableList<JSONObject>>()
        // End time of the last row placed in each block; the example rows 0–3000, 1000–2000 and
        // 3000–4000 give blocks [A, C] and [B].
        val blockEnds = mutableListOf<Double>()
        rows(job, "audios")
            .filterNot { mode == "dubbingOnly" && it.optString("kind") == "background" }
            .sortedBy { it.getDouble("startMs") }
            .forEach { row ->
                val start = row.getDouble("startMs")
                var block = blockEnds.indexOfFirst { it <= start }
                if (block < 0) {
                    block = audioBlocks.size
                    audioBlocks.add(mutableListOf())
                    blockEnds += 0.0
                }
                audioBlocks[block].add(row)
                blockEnds[block] = start +
                    (row.getDouble("sourceEndMs") - row.getDouble("sourceStartMs")) /
                    row.optDouble("speed", 1.0)
            }
        val sequences = videoSequences.toMutableList()
        audioBlocks.forEach { block ->
            val sequence = EditedMediaItemSequence.Builder(setOf(C.TRACK_TYPE_AUDIO))
            var position = 0.0
            block.forEach { item ->
                val start = item.getDouble("startMs")
                val gap = start - position
                // Gaps that round to zero microseconds or go negative are skipped.
                if (ms(gap) > 0) sequence.addGap(ms(gap))
                sequence.addItem(media(item, false, job))
                position = start +
                    (item.getDouble("sourceEndMs") - item.getDouble("sourceStartMs")) /
                    item.optDouble("speed", 1.0)
            }
            // Pads each audio sequence to the job's duration.
            if (position < duration) sequence.addGap(ms(duration - position))
            sequences += sequence.build()
        }
        // An audio export with no audio rows still gets one silent sequence of full length, so the
        // composition is never empty.
        if (sequences.isEmpty()) {
            sequences +=
                EditedMediaItemSequence.Builder(setOf(C.TRACK_TYPE_AUDIO)).addGap(ms(duration)).build()
        }
        val builder = Composition.Builder(sequences)
            .setHdrMode(Composition.HDR_MODE_TONE_MAP_HDR_TO_SDR_USING_OPEN_GL)
        if (mode == "video") {
            if (needsCompositor(job)) {
                builder.setVideoCompositorSettings(object : VideoCompositorSettings {
                    // The compositor output is always the job's width and height, whatever the
                    // input sizes.
                    override fun getOutputSize(inputSizes: List<Size>): Size =
                        Size(job.getInt("width"), job.getInt("height"))

                    // Fades each video layer in over its fadeInMs.
                    override fun getOverlaySettings(inputId: Int, presentationTimeUs: Long): OverlaySettings {
                        // Ids past the clip list, such as the frozen-tail and black sequences, get
                        // default settings; with fadeInMs 500 and startMs 1000, a frame at 1250 ms
                        // gets alpha 0.5.
                        val row = videos.getOrNull(inputId)
                            ?: return StaticOverlaySettings.Builder().build()
                        val fadeIn = row.optDouble("fadeInMs", 0.0)
                        val elapsed = presentationTimeUs / 1000.0 - row.getDouble("startMs")
                        val alpha = if (fadeIn > 0) (elapsed / fadeIn).coerceIn(0.0, 1.0) else 1.0
                        return StaticOverlaySettings.Builder()
                            .setAlphaScale(alpha.toFloat())
                            .build()
                    }
                })
            }
            // Every overlay row becomes one Caption sized against the job's output dimensions.
            val captions = rows(job, "overlays").map {
                Caption(it, job.getInt("width"), job.getInt("height"), session.context)
            }
            val effects = mutableListOf<Effect>()
            // Captions are grouped at most 15 per OverlayEffect, so 32 captions make effects of
            // 15, 15 and 2.
            effects.addAll(captions.chunked(15).map(::OverlayEffect))
            // The frame-rate cap applies only to exports of jobs with a profile.
            if (forExport && job.has("profile")) {
                effects += FrameRateLimit(job.optInt("fps", 30))
            }
            if (effects.isNotEmpty()) {
                builder.setEffects(Effects(emptyList(), effects))
            }
        }
        return builder.build()
    }

    /**
     * Bitmap overlay for one text row that draws the text on its first visible frame and caches
     * the bitmap until it leaves its time range.
     */
    private class Caption(
        private val row: JSONObject,
        private val width: Int,
        private val height: Int,
        private val context: Context
    ) : BitmapOverlay() {
        private var bitmap: Bitmap? = null

        override fun getBitmap(presentationTimeUs: Long): Bitmap {
            // Outside [startMs, endMs) the cached bitmap is recycled and the shared 1x1 bitmap is
            // returned.
            if (presentationTimeUs < ms(row.getDouble("startMs")) ||
                presentationTimeUs >= ms(row.getDouble("endMs"))
            ) {
                bitmap?.recycle()
                bitmap = null
                return emptyBitmap
            }
            return bitmap ?: textBitmap(row, width, height, context).also { bitmap = it }
        }

        /**
         * Converts the row's 0..1 frame position to normalized device coordinates and anchors the
         * bitmap's top-left corner there; x 0.25 maps to -0.5 and y 0.1 to 0.8.
         */
        override fun getOverlaySettings(timeUs: Long): OverlaySettings {
            val frame = row.getJSONObject("frame")
            val visible = timeUs >= ms(row.getDouble("startMs")) && timeUs < ms(row.getDouble("endMs"))
            val spare = if (visible) {
                // The space left in the frame below the rendered text; getBitmap may draw the
                // bitmap here.
                frame.getDouble("height") * height - getBitmap(timeUs).height
            } else {
                0.0
            }
            // Middle alignment moves the bitmap down by half the spare height, bottom by all of
            // it.
            val vertical = when (row.optString("verticalAlign")) {
                "middle", "center" -> spare / 2.0
                "bottom" -> spare
                else -> 0.0
            }
            return StaticOverlaySettings.Builder()
                .setAlphaScale(if (visible) row.optDouble("opacity", 1.0).toFloat() else 0f)
                .setBackgroundFrameAnchor(
                    (frame.getDouble("x") * 2 - 1).toFloat(),
                    (1 - (frame.getDouble("y") + vertical / height) * 2).toFloat()
                )
                .setOverlayFrameAnchor(-1f, 1f)
                .setRotationDegrees(-row.optDouble("rotation", 0.0).toFloat())
                .build()
        }

        /**
         * Frees the cached bitmap along with the overlay.
         */
        override fun release() {
            super.release()
            bitmap?.recycle()
            bitmap = null
        }
    }

    /**
     * Builds one clipped media item from a row: video rows drop audio and are fitted to the job
     * size, and audio rows drop video and get pitch and gain processing.
     */
    private fun media(row: JSONObject, video: Boolean, job: JSONObject): EditedMediaItem {
        val clipping = MediaItem.ClippingConfiguration.Builder()
            .setStartPositionUs(ms(row.getDouble("sourceStartMs")))
            .setEndPositionUs(ms(row.getDouble("sourceEndMs")))
            .build()
        val item = EditedMediaItem.Builder(
            MediaItem.Builder()
                .setUri(Uri.fromFile(local(row.getString("path"))))
                .setClippingConfiguration(clipping)
                .build()
        )
            .setRemoveAudio(video)
            .setRemoveVideo(!video)
            .setDurationUs(ms(row.getDouble("sourceEndMs")))
            .setFrameRate(job.optInt("fps", 30))
        // A constant speed applies to the whole item when it is not 1.0.
        if (row.optDouble("speed", 1.0) != 1.0) item.setSpeed(speed(row.getDouble("speed")))

        val speedValue = row.optDouble("speed", 1.0)
        // Timeline length of the clip after speed, passed to Gain for the fade-out timing.
        val duration = (row.getDouble("sourceEndMs") - row.getDouble("sourceStartMs")) / speedValue
        val audio = mutableListOf<AudioProcessor>()
        if (!video && speedValue != 1.0) {
            // Sonic is set to speed 1 and pitch 1/speed, so speed 2.0 gives pitch 0.5.
            audio += SonicAudioProcessor().apply {
                setSpeed(1f)
                setPitch((1.0 / row.getDouble("speed")).toFloat())
            }
        }
        if (!video) {
            audio += Gain(
                row.optDouble("volume", 1.0),
                row.optDouble("fadeInMs", 0.0),
                row.optDouble("fadeOutMs", 0.0),
                duration
            )
        }
        val effects = mutableListOf<Effect>()
        // fit "cover" crops to fill, "fill" stretches, and any other value fits the whole frame
        // inside the job size.
        if (video) {
            val fit = row.optString("fit", "contain")
            effects += Presentation.createForWidthAndHeight(
                job.getInt("width"),
                job.getInt("height"),
                if (fit == "cover") Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP
                else if (fit == "fill") Presentation.LAYOUT_STRETCH_TO_FIT
                else Presentation.LAYOUT_SCALE_TO_FIT
            )
        }
        item.setEffects(Effects(audio, effects))
        return item.build()
    }

    // Overlapping clips or fade-ins need the multi-input compositor.
    private fun needsCompositor(job: JSONObject): Boolean {
        // A clip counts as overlapping only if it starts more than 0.5 ms before the previous end;
        // starting at 1999.6 after an end of 2000 does not count, 1999.4 does.
        var cursor = 0.0
        rows(job, "videos").sortedBy { it.getDouble("startMs") }.forEach { row ->
            val start = row.getDouble("startMs")
            if (start < cursor - 0.5 || row.optDouble("fadeInMs", 0.0) > 0) return true
            cursor = start +
                (row.getDouble("sourceEndMs") - row.getDouble("sourceStartMs")) /
                row.optDouble("speed", 1.0)
        }
        return false
    }

    /**
     * Extracts the source frame at sourceMs as a PNG in the cache dir, reusing the session's last
     * file while its key matches and it still exists.
     */
    private fun frozenFrame(session: Session, tail: JSONObject): File {
        val key = "${tail.getString("path")}:${tail.getDouble("sourceMs")}"
        session.frozen?.takeIf { session.frozenKey == key && it.exists() }?.let { return it }
        val output = File(
            session.context.cacheDir,
            "ixvanor-editor-frame-${UUID.randomUUID()}.png"
        )
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(local(tail.getString("path")).path)
            // OPTION_CLOSEST asks for the frame nearest the timestamp, not just the nearest key
            // frame.
            val bitmap = retriever.getFrameAtTime(
                ms(tail.getDouble("sourceMs")),
                MediaMetadataRetriever.OPTION_CLOSEST
            ) ?: throw IllegalStateException("VIDEO_FRAME_UNAVAILABLE")
            try {
                FileOutputStream(output).use {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) {
                        throw IllegalArgumentException("VIDEO_FRAME_UNAVAILABLE")
                    }
                }
            } finally {
                bitmap.recycle()
            }
            // Tracked so install and close can delete it, and remembered with its key for reuse.
            session.frozenFiles += output
            session.frozen = output
            session.frozenKey = key
            return output
        } catch (e: Throwable) {
            // A partially written PNG is removed before the error propagates; the retriever is
            // released in either case.
            output.delete()
            throw e
        } finally {
            retriever.release()
        }
    }

    /**
     * Makes an image item of the given length, from the session's black PNG or, with a tail, from
     * its frozen frame, fitted into the job size without audio.
     */
    private fun still(
        session: Session,
        job: JSONObject,
        tail: JSONObject?,
        duration: Double
    ): EditedMediaItem {
        val image = if (tail == null) {
            // The black PNG is written once per session and named by session id, so sessions don't
            // share it.
            session.black ?: File(
                session.context.cacheDir,
                "ixvanor-editor-frame-black-${session.id}.png"
            ).also { output ->
                val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.BLACK)
                FileOutputStream(output).use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                bitmap.recycle()
                session.black = output
            }
        } else {
            frozenFrame(session, tail)
        }
        return EditedMediaItem.Builder(
            MediaItem.Builder()
                .setUri(Uri.fromFile(image))
                .setImageDurationMs(duration.roundToLong())
                .build()
        )
            .setRemoveAudio(true)
            .setFrameRate(job.optInt("fps", 30))
            .setEffects(
                Effects(
                    emptyList(),
                    listOf(
                        Presentation.createForWidthAndHeight(
                            job.getInt("width"),
                            job.getInt("height"),
                            Presentation.LAYOUT_SCALE_TO_FIT
                        )
                    )
                )
            )
            .build()
    }

    /**
     * 16-bit PCM processor applying a volume and linear fade-in and fade-out based on elapsed
     * frames; other encodings are rejected with AUDIO_FORMAT_UNSUPPORTED.
     */
    private class Gain(
        private val volume: Double,
        private val fadeIn: Double,
        private val fadeOut: Double,
        private val duration: Double
    ) : BaseAudioProcessor() {
        private var frames = 0L

        override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
            if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
                throw IllegalArgumentException("AUDIO_FORMAT_UNSUPPORTED")
            }
            return inputAudioFormat
        }

        /**
         * Restarts the frame counter from the stream's position offset so fades follow seeks; at
         * 48000 Hz an offset of 500000 µs gives 24000.
         */
        override fun onFlush(streamMetadata: AudioProcessor.StreamMetadata) {
            frames = (streamMetadata.positionOffsetUs * inputAudioFormat.sampleRate / 1_000_000.0)
                .roundToLong()
        }

        override fun queueInput(inputBuffer: ByteBuffer) {
            // The output holds as many bytes as the input, since samples are scaled in place one
            // for one.
            val output = replaceOutputBuffer(inputBuffer.remaining())
                .order(ByteOrder.nativeOrder())
            inputBuffer.order(ByteOrder.nativeOrder())
            // Processes whole frames of channelCount 16-bit samples; a trailing partial frame
            // stays in the input buffer.
            while (inputBuffer.remaining() >= inputAudioFormat.channelCount * 2) {
                val time = frames * 1000.0 / inputAudioFormat.sampleRate
                // With volume 0.8 and fadeInMs 1000 a sample at 250 ms gets 0.2; with fadeOutMs
                // 500 and duration 4000, at 3800 ms the fade factor is 0.4.
                val gain =
                    volume *
                        (if (fadeIn > 0) minOf(1.0, time / fadeIn) else 1.0) *
                        (if (fadeOut > 0) minOf(1.0, maxOf(0.0, duration - time) / fadeOut) else 1.0)
                // Every channel in a frame gets the same gain, clamped to 16-bit range, so 30000
                // at gain 1.5 becomes 32767.
                repeat(inputAudioFormat.channelCount) {
                    output.putShort(
                        (inputBuffer.short * gain).roundToInt()
                            .coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                            .toShort()
                    )
                }
                frames++
            }
            output.flip()
        }
    }

    // Passes at most fps frames per second and drops the rest.
    private class FrameRateLimit(private val fps: Int) : GlEffect {
        override fun toGlShaderProgram(
            context: Context,
            useHdr: Boolean
        ): GlShaderProgram {
            return object : PassthroughShaderProgram() {
                /**
                 * Index of the last time slot that passed a frame; -1 lets the first frame
                 * through.
                 */
                private var slot = -1L

                override fun queueInputFrame(
                    glObjectsProvider: GlObjectsProvider,
                    inputTexture: GlTextureInfo,
                    presentationTimeUs: Long
                ) {
                    // Slot is floor((t+1)*fps/1e6); at 30 fps, t=33333 lands in slot 1 and t=16683
                    // in slot 0.
                    val frameSlot = if (presentationTimeUs >= 0) {
                        (presentationTimeUs + 1) * fps / 1_000_000
                    } else {
                        -1L
                    }
                    // Only the first frame of a later slot is passed on; later frames in the same
                    // slot are dropped.
                    if (frameSlot > slot) {
                        slot = frameSlot
                        super.queueInputFrame(glObjectsProvider, inputTexture, presentationTimeUs)
                        return
                    }
                    // A dropped frame's texture is handed back as processed and input is reopened
                    // so the pipeline keeps flowing.
                    inputListener.onInputFrameProcessed(inputTexture)
                    inputListener.onReadyToAcceptInputFrame()
                }

                /**
                 * After a flush the counter resets, so the first frame after a seek passes.
                 */
                override fun flush() {
                    slot = -1
                    super.flush()
                }
            }
        }
    }

    /**
     * Serializes the pairs as one JSON object string.
     */
    private fun reply(vararg values: Pair<String, Any?>): String = JSONObject(values.toMap()).toString()

    /**
     * Only messages made entirely of capital letters and underscores pass as codes, so
     * "EDITOR_MEDIA_NOT_READY" is kept and "Failed to open" becomes NATIVE_EDITOR_FAILED.
     */
    private fun failure(error: Throwable): String = reply(
        "error" to (error.message?.takeIf { it.matches(Regex("[A-Z_]+")) } ?: "NATIVE_EDITOR_FAILED")
    )

    /**
     * Milliseconds to microseconds, rounded; 1.2345 ms becomes 1235 µs.
     */
    private fun ms(value: Double): Long = (value * 1000).roundToLong()

    private fun local(path: String): File {
        val file = if (path.startsWith("file://")) {
            File(
                Uri.parse(path).path
                    ?: throw IllegalStateException("INVALID_MEDIA_PATH")
            )
        } else {
            File(path)
        }
        if (!file.isAbsolute || !file.isFile) throw IllegalArgumentException("EDITOR_MEDIA_NOT_READY")
        return file
    }

    /**
     * A missing array yields an empty list; an element that is not an object makes getJSONObject
     * throw.
     */
    private fun rows(job: JSONObject, key: String): List<JSONObject> {
        val array = job.optJSONArray(key) ?: return emptyList()
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    /**
     * Requires schemaVersion 1, even width and height in 2..4096, a positive durationMs and at
     * least one video row; every video and audio row needs an existing file and a valid range.
     */
    private fun validate(raw: String): JSONObject {
        val job = JSONObject(raw)
        if (job.getInt("schemaVersion") != 1 ||
            job.getInt("width") !in 2..4096 || job.getInt("height") !in 2..4096 ||
            job.getInt("width") % 2 != 0 || job.getInt("height") % 2 != 0 ||
            !(job.getDouble("durationMs") > 0)
        ) {
            throw IllegalArgumentException("INVALID_EDITOR_JOB")
        }
        if (rows(job, "videos").isEmpty()) throw IllegalArgumentException("VIDEO_TRACK_UNAVAILABLE")
        (rows(job, "videos") + rows(job, "audios")).forEach { row ->
            local(row.getString("path"))
            if (!(row.getDouble("sourceStartMs") >= 0) ||
                !(row.getDouble("sourceEndMs") > row.getDouble("sourceStartMs")) ||
                !(row.getDouble("startMs") >= 0) ||
                !(row.optDouble("speed", 1.0) > 0)
            ) {
                throw IllegalArgumentException("INVALID_MEDIA_RANGE")
            }
        }
        return job
    }

    /**
     * Reports one constant speed for all timestamps, with no later speed change.
     */
    private fun speed(value: Double) = object : SpeedProvider {
        override fun getSpeed(timeUs: Long): Float = value.toFloat()

        override fun getNextSpeedChangeTimeUs(timeUs: Long): Long = C.TIME_UNSET
    }

    /**
     * Shared 1x1 bitmap returned by every Caption outside its time range.
     */
    private val emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    // Eight-digit values are read as RRGGBBAA.
    private fun color(value: String?, fallback: Int = 0xffffffff.toInt()): Int {
        if (value == null) return fallback
        val hex = value.removePrefix("#")
        // "ff000080" gives alpha 0x80 and rgb 0xff0000, packed as ARGB 0x80ff0000; other lengths
        // go to Color.parseColor.
        if (hex.length == 8) {
            val longValue = hex.toLong(16)
            val alpha = longValue and 0xff
            val rgb = longValue ushr 8
            return (alpha shl 24 or rgb).toInt()
        }
        return Color.parseColor("#$hex")
    }

    /**
     * Loads a typeface from an /android_asset/ path or a local file; ".deflate" files are first
     * inflated into a cache file, and any failure becomes EDITOR_FONT_UNAVAILABLE.
     */
    private fun loadFont(context: Context, path: String): Typeface {
        return try {
            if (!path.endsWith(".deflate")) {
                return if (path.startsWith("/android_asset/")) {
                    Typeface.createFromAsset(context.assets, path.removePrefix("/android_asset/"))
                } else {
                    Typeface.createFromFile(local(path))
                }
            }
            // The cache file is named from the source's base name minus ".deflate", so an existing
            // file is reused without inflating again.
            val file = File(
                context.cacheDir,
                "ixvanor-font-${File(path).name.removeSuffix(".deflate")}"
            )
            // Locking on loadedFonts keeps two callers from inflating the same font at once.
            synchronized(loadedFonts) {
                if (!file.exists()) {
                    val input = if (path.startsWith("/android_asset/")) {
                        context.assets.open(path.removePrefix("/android_asset/"))
                    } else {
                        FileInputStream(local(path))
                    }
                    val partial = File(context.cacheDir, "ixvanor-font-${UUID.randomUUID()}.part")
                    try {
                        // Inflater(true) reads raw deflate data without a zlib header; the output
                        // goes to a temporary .part file.
                        input.use { source ->
                            InflaterInputStream(source, Inflater(true)).use { inflate ->
                                FileOutputStream(partial).use { target ->
                                    inflate.copyTo(target)
                                }
                            }
                        }
                        // Renaming only after a complete write means the final name never holds a
                        // partial font.
                        if (!partial.renameTo(file)) {
                            throw IllegalArgumentException("EDITOR_FONT_UNAVAILABLE")
                        }
                    } catch (e: Throwable) {
                        partial.delete()
                        throw e
                    }
                }
                Typeface.createFromFile(file)
            }
        } catch (e: Throwable) {
            throw IllegalStateException("EDITOR_FONT_UNAVAILABLE")
        }
    }

    /**
     * Draws one caption row into a bitmap sized to its frame in output pixels, with background,
     * optional stroke and shadow, and the filled text; oversized results throw TEXT_RENDER_FAILED.
     */
    private fun textBitmap(
        row: JSONObject,
        outputWidth: Int,
        outputHeight: Int,
        context: Context
    ): Bitmap {
        val frame = row.getJSONObject("frame")
        // Frame sizes are fractions of the output; a width of 0.5 at 1080 px gives 540 px, never
        // less than 1.
        val frameWidth = max(1, (frame.getDouble("width") * outputWidth).roundToInt())
        val frameHeight = max(1, (frame.getDouble("height") * outputHeight).roundToInt())
        val fontSize = row.getDouble("fontSize")
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = fontSize.toFloat()
            val generic = listOf("sans-serif", "serif", "monospace", "sans-serif-condensed", "cursive")
            val requested = row.optString("fontName", "sans-serif")
                .split(',')
                .map { it.trim(' ', '\'', '"') }
            // Takes the first generic family listed in fontName; "'Inter', serif" gives serif, and
            // a list without one falls back to sans-serif.
            val family = requested.firstOrNull { it in generic } ?: "sans-serif"
            val fontPath = row.optString("fontPath", "")
            // A fontPath wins over the family; putIfAbsent makes concurrent loaders settle on one
            // cached instance.
            typeface = fontPath.takeIf { it.isNotEmpty() }?.let {
                loadedFonts[it] ?: loadFont(context, it).let { loaded ->
                    loadedFonts.putIfAbsent(it, loaded) ?: loaded
                }
            } ?: Typeface.create(
                family,
                if (row.optString("fontWeight") == "bold") Typeface.BOLD else Typeface.NORMAL
            )
            // Bold is faked unless the font path ends like "-700-<hex>.ttf.deflate", which is
            // taken as an already bold file.
            isFakeBoldText = row.optString("fontWeight") == "bold" &&
                !Regex("-700-[a-f0-9]+\\.ttf\\.deflate$").containsMatchIn(fontPath)
            // Italic is simulated by skewing the glyphs.
            textSkewX = if (row.optBoolean("italic")) -0.2f else 0f
            isUnderlineText = row.optBoolean("underline")
            color = color(row.optString("color", "#ffffffff"))
        }
        val horizontal = row.optDouble("paddingX", 0.0).toFloat()
        val vertical = row.optDouble("paddingY", 0.0).toFloat()
        val textWidth = max(1, (frameWidth - horizontal * 2).roundToInt())
        val text = row.getString("text")
        val align = when (row.optString("alignment")) {
            "left" -> Layout.Alignment.ALIGN_NORMAL
            "right" -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_CENTER
        }
        // Each line gets lineHeight minus the font's ascent-to-descent span as extra spacing; at
        // textSize 40 and 1.2 that is 48 px, so a 44 px span adds 4 px and offsets the first line
        // by 2.
        val lineHeight = paint.textSize * row.optDouble("lineHeight", 1.2).toFloat()
        val fontHeight = paint.fontMetricsInt.descent - paint.fontMetricsInt.ascent
        val extra = (lineHeight - fontHeight) / 2f
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, textWidth)
            .setAlignment(align)
            .setIncludePad(false)
            .setLineSpacing(lineHeight - fontHeight, 1f)
            .build()
        // Three lines at 48 px give 144 px of text.
        val textHeight = lineHeight * layout.lineCount
        // With paddingY 10 that text needs ceil(144 + 20 + 2) = 166 px.
        val minimum = ceil(textHeight + vertical * 2 + 2).toInt()
        // Bottom-aligned captions are exactly as tall as the text needs; others are at least as
        // tall as their frame.
        val bitmapHeight =
            if (row.optString("verticalAlign") == "bottom") minimum else max(frameHeight, minimum)
        // Rejects bitmaps wider or taller than twice the output, or larger than 16,777,216 pixels
        // in total.
        if (frameWidth > outputWidth * 2 || bitmapHeight > outputHeight * 2 ||
            bitmapHeight.toLong() * frameWidth > 16_777_216L
        ) {
            throw IllegalArgumentException("TEXT_RENDER_FAILED")
        }
        val output = Bitmap.createBitmap(frameWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // Top of the text block inside the bitmap for top, middle and bottom alignment, with
        // paddingY kept at top or bottom.
        val top = when (row.optString("verticalAlign")) {
            "middle", "center" -> (bitmapHeight - textHeight) / 2f
            "bottom" -> bitmapHeight - vertical - textHeight
            else -> vertical
        }
        val baseline = top + extra
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = color(row.optString("backgroundColor", "#00000000"))
        }
        // For bottom alignment the background covers the whole bitmap; otherwise it is
        // frame-height tall and centered, so a 300 px bitmap with a 200 px frame gets a background
        // from 50 to 250.
        val backgroundBottom = if (row.optString("verticalAlign") == "bottom") {
            bitmapHeight.toFloat()
        } else {
            frameHeight.toFloat()
        }
        val backgroundY = (bitmapHeight - backgroundBottom) / 2f
        val radius = row.optDouble("backgroundRadius", 0.0).toFloat()
        canvas.drawRoundRect(
            0f,
            backgroundY,
            frameWidth.toFloat(),
            backgroundY + backgroundBottom,
            radius,
            radius,
            backgroundPaint
        )
        // Moves the origin to the horizontal padding and the first line's top plus half the extra
        // spacing.
        canvas.translate(horizontal, baseline)
        if (row.optDouble("shadowBlur", 0.0) > 0.0) {
            paint.setShadowLayer(
                row.getDouble("shadowBlur").toFloat(),
                row.optDouble("shadowX", 0.0).toFloat(),
                row.optDouble("shadowY", 0.0).toFloat(),
                color(row.optString("shadowColor", "#00000000"))
            )
        }
        val fill = paint.color
        // The stroke pass draws first, under the fill, at twice strokeWidth; since the stroke is
        // centered on glyph edges, 3 becomes 6 px with 3 px outside.
        if (row.optDouble("strokeWidth", 0.0) > 0.0) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = row.getDouble("strokeWidth").toFloat() * 2f
            paint.color = color(row.optString("strokeColor", "#000000ff"))
            layout.draw(canvas)
        }
        // The shadow is cleared and the original fill color restored before the final fill pass.
        paint.clearShadowLayer()
        paint.style = Paint.Style.FILL
        paint.color = fill
        layout.draw(canvas)
        return output
    }
}
