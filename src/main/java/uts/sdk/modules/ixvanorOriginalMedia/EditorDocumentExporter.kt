/*
 * Lets the user pick a folder with the system document-tree picker and writes one to four items
 * into it, each either inline text or a copy of a local file. present checks the JSON list on the
 * main thread and stores the callback, items and activity in shared fields before it opens the
 * picker. result receives the picker's answer, clears that state and copies on a background
 * thread, then posts the JSON outcome to the main thread. video feeds one cache-directory file
 * into the same flow.
 */
package uts.sdk.modules.ixvanorOriginalMedia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.util.Log
import java.io.File
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object EditorDocumentExporter {
    /**
     * Matches the picker's answer in result; any other request code is ignored there.
     */
    private const val REQUEST = 57218
    /**
     * Non-null while a picker is open, so it also serves as the busy flag that present checks.
     */
    private var pending: ((String) -> Unit)? = null
    private var owner: Activity? = null
    private var documents: List<JSONObject> = emptyList()
    private val main = Handler(Looper.getMainLooper())

    fun present(activity: Activity, raw: String, done: (String) -> Unit, allowedPaths: Set<String> = emptySet()) {
        // Posting to the main looper serializes access to the shared fields, whatever thread the
        // caller is on.
        main.post {
            if (pending != null) {
                done("{\"error\":\"PICKER_BUSY\"}"); return@post
            }
            try {
                val array = JSONArray(raw)
                // require failures reach the catch below, so an empty array or five items both
                // produce the failure JSON.
                require(array.length() in 1..4)
                val parsed = List(array.length()) { array.getJSONObject(it) }
                for (item in parsed) {
                    val name = item.getString("name")
                    // Each name becomes a display name directly under the chosen folder, so
                    // separators and dot entries are rejected.
                    require(name.isNotBlank() && name.length <= 200 && !name.contains('/') && !name.contains('\\') && name != "." && name != "..")
                    // toByteArray encodes as UTF-8, so 1,000,000 two-byte characters already reach
                    // the 2,000,000 limit.
                    if (item.has("text")) require(item.getString("text").toByteArray().size <= 2_000_000)
                    else require(NativeVideoEditor.ownsOutput(item.getString("path")) || allowedPaths.contains(item.getString("path")))
                }
                // State is stored only after every item passes, so a rejected request leaves
                // nothing pending.
                pending = done; documents = parsed; owner = activity
                activity.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST)
            } catch (ignored: Throwable) { pending = null; documents = emptyList(); owner = null; done("{\"error\":\"EDITOR_DOCUMENT_EXPORT_FAILED\"}") }
        }
    }

    fun result(request: Int, status: Int, data: Intent?) {
        if (request != REQUEST) return
        val callback = pending ?: return
        // Clearing the fields before copying lets a new present call start while this export still
        // runs.
        val items = documents; val activity = owner; pending = null; documents = emptyList(); owner = null
        // A cancelled picker reports saved false rather than an error.
        if (status != Activity.RESULT_OK || data?.data == null || activity == null) { callback("{\"saved\":false}"); return }
        val tree = data.data!!
        val resolver = activity.contentResolver
        Thread {
            val created = mutableListOf<Uri>()
            val output = try {
                // createDocument needs the document URI of the picked folder's root, not the tree
                // URI itself.
                val parent = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
                for (item in items) {
                    val extension = File(item.getString("name")).extension.lowercase(Locale.ROOT)
                    // The extension is lowercased, so "clip.MP4" maps to video/mp4; unknown or
                    // missing extensions fall back to audio/mp4.
                    val mime = when (extension) { "mp4" -> "video/mp4"; "wav" -> "audio/wav"; "flac" -> "audio/flac"; "ogg", "opus" -> "audio/ogg"; "aac" -> "audio/aac"; "mp3" -> "audio/mpeg"; "srt" -> "application/x-subrip"; else -> "audio/mp4" }
                    val uri = DocumentsContract.createDocument(resolver, parent, mime, item.getString("name")) ?: error("EXPORT_FAILED")
                    // Recording each URI right after creation lets the catch delete it if a later
                    // item fails.
                    created.add(uri)
                    resolver.openOutputStream(uri, "w")!!.use { destination ->
                        if (item.has("text")) destination.write(item.getString("text").toByteArray())
                        else File(item.getString("path")).inputStream().use { it.copyTo(destination) }
                    }
                }
                "{\"saved\":true}"
            } catch (ignored: Throwable) {
                // Roll back documents already created in the chosen tree
                for (uri in created) try { DocumentsContract.deleteDocument(resolver, uri) } catch (ignoredDelete: Throwable) { }
                "{\"error\":\"EDITOR_DOCUMENT_EXPORT_FAILED\"}"
            }
            main.post { callback(output) }
        }.start()
    }

    fun video(activity: Activity, path: String, name: String, done: (String) -> Unit) {
        try {
            val resolved = if (path.startsWith("file://")) Uri.parse(path).path!! else path
            // canonicalFile resolves links and ".." before the containment check.
            val file = File(resolved).canonicalFile
            // Only files inside the app's own cache directories may be exported
            require(file.isFile && listOfNotNull(activity.cacheDir, activity.externalCacheDir).any { file.path.startsWith(it.canonicalPath + File.separator) })
            // The canonical path is also the only extra allowed path, so present accepts exactly
            // this file.
            val raw = JSONArray().put(JSONObject().put("path", file.path).put("name", name)).toString()
            present(activity, raw, done, setOf(file.path))
        } catch (t: Throwable) {
            Log.e("IxvanorDocumentExporter", "Video file export failed", t)
            done("{\"error\":\"EDITOR_DOCUMENT_EXPORT_FAILED\"}")
        }
    }
}
