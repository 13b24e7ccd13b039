package uts.sdk.modules.ixvanorOriginalMedia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.widget.FrameLayout
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSPromise
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// Every promise here resolves with the JSON text the editor and exporter answer with, such as
// {"id":…}, {"path":…}, {"paths":[…]} or {"error":"CODE"}.

private const val PICK_REQUEST = 57219
private val main = Handler(Looper.getMainLooper())
private val transfers = mutableMapOf<String, () -> Unit>()
// One picker at a time, answered from its activity result; both are touched on the main thread.
private var picking: ((String) -> Unit)? = null
private var pickLimit = 1

private fun failed(code: String) = JSONObject().put("error", code).toString()

// Hands activity results to the document exporter and the pickers. Removed before it is added,
// so repeated calls keep a single listener.
private val activityResult: (Number, Number, Intent?) -> Unit = { request, status, data ->
    EditorDocumentExporter.result(request.toInt(), status.toInt(), data)
    if (request.toInt() == PICK_REQUEST) picked(status.toInt(), data)
}

private fun listen() {
    UTSAndroid.offAppActivityResult(activityResult)
    UTSAndroid.onAppActivityResult(activityResult)
}

/** Starts a transfer; [onEnd] is told once, when endMediaTransfer is called with the token. */
fun beginMediaTransfer(onEnd: () -> Unit): String {
    val token = UUID.randomUUID().toString()
    synchronized(transfers) { transfers[token] = onEnd }
    return token
}

fun endMediaTransfer(token: String) {
    synchronized(transfers) { transfers.remove(token) }?.invoke()
}

fun chooseOriginalImages(count: Number): UTSPromise<String> = pick("image/*", count)

/** [kind] "image", "video" or "audio" filters by that type; anything else allows every file. */
fun chooseOriginalFiles(kind: String, count: Number): UTSPromise<String> =
    pick(if (kind in listOf("image", "video", "audio")) "$kind/*" else "*/*", count)

private fun pick(type: String, count: Number): UTSPromise<String> = UTSPromise { resolve, _ ->
    main.post {
        val activity = UTSAndroid.getUniActivity()
        if (picking != null) { resolve(failed("PICKER_BUSY")); return@post }
        if (activity == null) { resolve(failed("PICKER_UNAVAILABLE")); return@post }
        listen()
        picking = resolve
        pickLimit = maxOf(1, count.toInt())
        activity.startActivityForResult(
            Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, pickLimit > 1),
            PICK_REQUEST
        )
    }
}

// Copies the chosen items unchanged into the cache, where the editor and exportMediaFile accept
// them, and answers with their paths (at most the requested count).
private fun picked(status: Int, data: Intent?) {
    val done = picking ?: return
    picking = null
    val clip = data?.clipData
    val uris = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(data?.data)
    if (status != Activity.RESULT_OK || uris.isEmpty()) { done(failed("PICKER_CANCELLED")); return }
    val context = UTSAndroid.getAppContext()!!
    val limit = pickLimit
    Thread {
        val copies = mutableListOf<File>()
        val answer = try {
            for (uri in uris.take(limit)) {
                val extension = File(displayName(uri) ?: "").extension
                val file = File(context.cacheDir, "ixvanor-original-${UUID.randomUUID()}" + if (extension.isEmpty()) "" else ".$extension")
                copies += file
                context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }
            JSONObject().put("paths", JSONArray(copies.map { it.path })).toString()
        } catch (e: Throwable) {
            copies.forEach { it.delete() }
            failed("PICKER_FAILED")
        }
        main.post { done(answer) }
    }.start()
}

private fun displayName(uri: Uri): String? = runCatching {
    UTSAndroid.getAppContext()!!.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }
}.getOrNull() ?: uri.lastPathSegment

/** media3's editing libraries need API 23. */
fun nativeEditorAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun createEditorSession(job: String, onState: (String) -> Unit): UTSPromise<String> = UTSPromise { resolve, _ ->
    NativeVideoEditor.create(UTSAndroid.getAppContext()!!, job, onState, resolve)
}

fun updateEditorSession(id: String, job: String): UTSPromise<String> = UTSPromise { resolve, _ ->
    NativeVideoEditor.update(id, job, resolve)
}

/** Binds a host view into the element (kept across calls) and moves the session's view into it. */
fun attachEditorSurface(id: String, el: UniNativeViewElement) {
    main.post {
        val host = el.androidView as? FrameLayout
            ?: FrameLayout(UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()!!).also { el.bindAndroidView(it) }
        NativeVideoEditor.attach(id, host)
    }
}

fun playEditorSession(id: String) = NativeVideoEditor.play(id)

fun pauseEditorSession(id: String) = NativeVideoEditor.pause(id)

fun seekEditorSession(id: String, ms: Number) = NativeVideoEditor.seek(id, ms.toDouble())

fun renderEditorSession(id: String, onProgress: (Number) -> Unit): UTSPromise<String> =
    UTSPromise { resolve, _ -> NativeVideoEditor.render(id, "video", { onProgress(it) }, resolve) }

/** [mode] is fullAudio or dubbingOnly; the editor checks it. */
fun renderEditorAudioSession(id: String, mode: String, onProgress: (Number) -> Unit): UTSPromise<String> =
    UTSPromise { resolve, _ -> NativeVideoEditor.render(id, mode, { onProgress(it) }, resolve) }

fun cancelEditorRender(id: String) = NativeVideoEditor.cancel(id)

fun disposeEditorSession(id: String) = NativeVideoEditor.dispose(id)

fun releaseEditorOutput(path: String) = NativeVideoEditor.releaseOutput(path)

fun inspectEditorAudio(path: String): UTSPromise<String> = UTSPromise { resolve, _ ->
    NativeVideoEditor.inspectAudio(path, resolve)
}

fun exportEditorDocuments(raw: String): UTSPromise<String> = UTSPromise { resolve, _ ->
    val activity = UTSAndroid.getUniActivity() ?: return@UTSPromise resolve(failed("EDITOR_DOCUMENT_EXPORT_FAILED"))
    listen()
    EditorDocumentExporter.present(activity, raw, resolve)
}

fun exportMediaFile(path: String, name: String): UTSPromise<String> = UTSPromise { resolve, _ ->
    val activity = UTSAndroid.getUniActivity() ?: return@UTSPromise resolve(failed("EDITOR_DOCUMENT_EXPORT_FAILED"))
    listen()
    EditorDocumentExporter.video(activity, path, name, resolve)
}

/** Scans the codec list off the main thread. */
fun getEditorExportProfiles(): UTSPromise<String> = UTSPromise { resolve, reject ->
    Thread { runCatching { NativeVideoEditor.exportProfiles() }.fold(resolve, reject) }.start()
}

/** The size in bytes of a chosen file path, file:// or content:// URI; 0 when it cannot be read. */
fun selectedMediaByteSize(path: String): Number {
    val uri = Uri.parse(path)
    if (uri.scheme == "content") {
        return UTSAndroid.getAppContext()!!.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
            ?.use { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L } ?: 0L
    }
    return File(if (uri.scheme == "file") uri.path ?: "" else path).length()
}
