package com.ixvanor.app

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import io.dcloud.uniapp.extapi.findPage
import io.dcloud.uniappxv.HostEngine
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uts.sdk.modules.ixvanorOriginalMedia.NoSurfaceYetShadow
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The start command: starts the app under Robolectric (EditorApplication from the manifest, the
 * host's activity in front) and plays the host's script side, reading a call script from the file
 * `-Dcalls=FILE` (or the lines of `-Dcall="line;line"`). It prints only what the app answers.
 *
 * Script lines:
 * - `module methodId [json args]`: a call through the bridge; prints `> module#id`, then `= result`
 *   (or `! error`), then each callback call as `cb name(args)` as it comes.
 * - `# …`: a comment, printed.
 * - `@wait ms`: lets the main looper and background work run for ms.
 * - `@element tag id [text]`: puts an element with a real Android view (showing text) on the current page.
 * - `@result ok|cancel|CODE [uri …]`: prints the activity the app last started for a result and answers it.
 * - `@file /abs/path bytes`: writes a file of that many bytes there, for calls that take a chosen file.
 * - `@zip path name=text …`: makes a zip file for the run (a relative path is under the app's files directory).
 * - `@component`, `@page`, `@set`, `@flush`, `@layouts`: the host's rendering of shared-data
 *   components and pages (see RenderDirectives.kt).
 * - `@open`, `@id`, `@tap`, `@input`, `@loading`, `@getElementById`, `@createVideoContext`, `@shot`:
 *   pages, taps and pictures for the UI modules (see UiDirectives.kt).
 * Placeholders in the JSON: `"$cb:name"` a callback printed when called (taking as many parameters as
 * the script function declares: `"$cb:name/N"`; 1 by default, 2 in slot 0 where the bridge's
 * (result, error) callback of an async method goes), `"$instance:N"` the object
 * behind a handle returned by an earlier call, `"$el:id"` the element with that id on the current page,
 * `"$last:name"` the first argument callback `name` was last called with (`"$last:name.key"`: its field
 * `key`, the argument read as a JSON object), `"$page:N"` the page (or dialog page) with that id.
 * A page or element a call returns is printed as `page N` / `dialog page N route` / `<tag#id attrs>`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for @shot
@Config(shadows = [NoSurfaceYetShadow::class]) // a device's SurfaceView holder, for editor sessions
class Launcher {
    private lateinit var activity: Activity
    private val page = UniElement("page", "page")

    @Test
    fun run() {
        activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        println("app: ${RuntimeEnvironment.getApplication().javaClass.name}, modules: ${UTSBridge.moduleNames}")
        val file = System.getProperty("calls")
        val lines = if (!file.isNullOrBlank()) File(file).readLines() else (System.getProperty("call") ?: "").split(';')
        for (raw in lines) {
            val line = raw.trim()
            if (line.isEmpty()) continue
            if (line.startsWith("#")) {
                println(line)
                continue
            }
            try {
                if (line.startsWith("@")) directive(line) else call(line)
            } catch (e: Throwable) {
                println("! ${e.javaClass.simpleName}: ${e.message}")
            }
            settle(300)
        }
    }

    private fun directive(line: String) {
        val parts = line.split(Regex("\\s+"), limit = 4)
        when (parts[0]) {
            "@wait" -> settle(parts[1].toLong(), quiet = false)
            "@element" -> element(parts[1], parts[2], parts.getOrNull(3) ?: "")
            "@result" -> answer(parts[1], line.split(Regex("\\s+")).drop(2))
            "@file" -> file(parts[1], parts[2].toInt())
            "@zip" -> zip(line.split(Regex("\\s+")).drop(1))
            else -> if (!renderDirective(line) && !uiDirective(line)) println("! unknown directive ${parts[0]}")
        }
    }

    private fun call(line: String) {
        val parts = line.split(Regex("\\s+"), limit = 3)
        val args = if (parts.size > 2) JSON.parse(parts[2]) as List<*> else emptyList<Any?>()
        println("> ${parts[0]}#${parts[1]} ${parts.getOrNull(2) ?: ""}".trimEnd())
        val result = UTSBridge.call(parts[0], parts[1].toInt(), args.mapIndexed { i, a -> resolve(a, if (i == 0) 2 else 1) })
        println("= ${describeHost(result) ?: JSON.stringify(result)}")
    }

    /** Replaces the placeholders of a parsed JSON value with what they stand for. */
    private fun resolve(v: Any?, arity: Int = 1): Any? = when {
        v is String && v.startsWith("\$cb:") ->
            Printer(v.substring(4).substringBefore('/'), v.substringAfter('/', "").toIntOrNull() ?: arity)
        v is String && v.startsWith("\$instance:") -> UTSBridge.instance(v.substring(1))
        v is String && v.startsWith("\$el:") -> findElement(v.substring(4)) ?: page.findById(v.substring(4)) ?: error("no element ${v.substring(4)}")
        v is String && v.startsWith("\$page:") -> findPage(v.substring(6).toInt()) ?: error("no page ${v.substring(6)}")
        v is String && v.startsWith("\$last:") -> lastArgument(v.substring(6))
        v is UTSJSONObject -> UTSJSONObject().also { o -> v.toMap().forEach { (k, x) -> o[k] = resolve(x) } }
        v is UTSArray<*> -> UTSArray<Any?>().also { a -> v.forEach { a.add(resolve(it)) } }
        else -> v
    }

    private val lastArgs = HashMap<String, Any?>()

    private fun lastArgument(ref: String): Any? {
        val name = ref.substringBefore('.')
        if (!lastArgs.containsKey(name)) error("callback $name was not called")
        val arg = lastArgs[name]
        if (!ref.contains('.')) return arg
        val obj = if (arg is String) JSON.parseObject(arg) else JSON.parseObject(JSON.stringify(arg))
        return obj?.get(ref.substringAfter('.'))
    }

    private inner class Printer(val name: String, arity: Int) : UTSCallback(arity) {
        override fun call(args: Array<Any?>) {
            synchronized(lastArgs) { lastArgs[name] = args.firstOrNull() }
            println("cb $name(${args.joinToString(", ") { JSON.stringify(it) }})")
        }
    }

    /** An element with a real view of a fixed size on the activity, so it has a place and a size. */
    private fun element(tag: String, id: String, text: String) {
        val view = TextView(activity).apply { this.text = text }
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        root!!.addView(view, FrameLayout.LayoutParams(240, 96))
        val el = UniElement(tag, id)
        el.androidView = view
        if (text.isNotEmpty()) {
            el.appendChild(UniElement("text").apply { setAnyAttribute("value", text) })
        }
        (HostEngine.currentApp?.pageManager?.currentPage?.getBodyElement() ?: page).appendChild(el)
        println("element $tag#$id")
    }

    /** A file standing for one the user chose (media, a document). */
    private fun file(path: String, bytes: Int) {
        File(path).apply { parentFile?.mkdirs() }.writeBytes(ByteArray(bytes))
        println("file $path ($bytes bytes)")
    }

    /** Prints what the app started for a result and answers it with the given code and items. */
    private fun answer(code: String, uris: List<String>) {
        val shadow = shadowOf(UTSAndroid.getUniActivity() ?: activity)
        val started = shadow.nextStartedActivityForResult ?: error("nothing was started for a result")
        println("started ${started.intent} requestCode=${started.requestCode}")
        val data = Intent()
        if (uris.size == 1) data.data = Uri.parse(uris[0])
        if (uris.size > 1) {
            val clip = ClipData.newRawUri("items", Uri.parse(uris[0]))
            uris.drop(1).forEach { clip.addItem(ClipData.Item(Uri.parse(it))) }
            data.clipData = clip
        }
        val resultCode = when (code) {
            "ok" -> Activity.RESULT_OK
            "cancel" -> Activity.RESULT_CANCELED
            else -> code.toInt()
        }
        shadow.receiveResult(started.intent, resultCode, if (uris.isEmpty()) null else data)
    }

    /** Makes a zip file whose entries hold the given texts, as a file the app is handed. */
    private fun zip(args: List<String>) {
        val file = File(args[0]).let { if (it.isAbsolute) it else File(RuntimeEnvironment.getApplication().filesDir, args[0]) }
        file.parentFile?.mkdirs()
        ZipOutputStream(file.outputStream()).use { out ->
            for (entry in args.drop(1)) {
                out.putNextEntry(ZipEntry(entry.substringBefore('=')))
                out.write(entry.substringAfter('=', "").toByteArray())
            }
        }
        println("zip ${args[0]} ${args.drop(1).map { it.substringBefore('=') }}")
    }

    /** Runs the main looper and gives background work time, until nothing is pending (or for ms when not [quiet]). */
    private fun settle(ms: Long, quiet: Boolean = true) {
        val looper = shadowOf(android.os.Looper.getMainLooper())
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            looper.idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
            if (quiet && looper.isIdle && System.currentTimeMillis() > end - ms / 2) break
        }
        looper.idle()
    }
}
