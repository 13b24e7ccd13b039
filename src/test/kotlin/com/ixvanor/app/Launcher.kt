package com.ixvanor.app

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import io.dcloud.uniapp.extapi.findPage
import io.dcloud.uniappxv.HostEngine
import io.dcloud.uniapp.richtext.RichTextBitmapCache
import io.dcloud.uniapp.richtext.RichTextEngine
import io.dcloud.uniapp.richtext.RichTextView
import io.dcloud.uniapp.richtext.RichTextViewRecycleResumeScheduler
import io.dcloud.uniapp.richtext.RichTextViewRequestImageTarget
import io.dcloud.uniappxv.BackdropPage
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import okio.ByteString
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config
import uts.sdk.modules.ixvanorOriginalMedia.NoSurfaceYetShadow
import java.io.File
import java.util.concurrent.TimeUnit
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
 * - `@result ok|cancel|CODE [uri …]`: prints the activity the app last started for a result (with its extras) and
 *   answers it. A capture intent (one with MediaStore.EXTRA_OUTPUT) is answered by `@result ok FILE` as the camera
 *   app does: FILE's bytes are written to its output.
 * - `@tick N`: the next N lines run in one script tick (no work runs between them), as a script
 *   registers a task's listeners right after starting it.
 * - `@server`: starts an echo server on localhost for the run; `$server` in later lines is its host:port.
 *   It answers a WebSocket upgrade with a socket that echoes each message, `/bytes/N` with N bytes,
 *   `/files/PATH` with the file at PATH, and anything else with the request as JSON (method, path, content
 *   type, body); `?delay=ms` holds back the answer's headers, `?chunked=1` sends its body in small chunks.
 * - `@qualifiers q`: changes the device's configuration (Robolectric qualifiers, `+q` adds to the current ones)
 *   and tells the app of it, as the system does.
 * - `@network wifi|cellular|none`: makes that the default network and tells the network callbacks.
 * - `@window`: prints the brightness and keep-screen-on flag of the host activity's window.
 * - `@backdrop [radius]`: shows black and white bars under a backdrop view blurring them by radius (30)
 *   and prints how many of its pixels differ from the sharp bars'.
 * - `@richtext resume P …`: schedules one rich-text view per priority P for a recycle resume and prints
 *   the views (by position) each frame resumes. `@richtext image|fail URL VERSION`: answers an image
 *   request of content VERSION for a view on version 1 and prints what the view and engine were told.
 * - `@file /abs/path bytes`: writes a file of that many bytes there, for calls that take a chosen file.
 * - `@zip path name=text …`: makes a zip file for the run (a relative path is under the app's files directory).
 * - `@component`, `@page`, `@set`, `@flush`, `@layouts`: the host's rendering of shared-data
 *   components and pages (see RenderDirectives.kt).
 * - `@buffer byte …`: hands the app a script ArrayBuffer of those bytes (0-255) as a handle, printed, for `"$instance:N"`.
 * - `@activity`: prints the activity in front and whether it is finishing.
 * - `@open`, `@id`, `@tap`, `@longpress`, `@input`, `@loading`, `@getElementById`, `@createVideoContext`, `@shot`, `@swipe`:
 *   pages, taps, swipes and pictures for the UI modules (see UiDirectives.kt).
 * - `@png /abs/path w h [#colour]`: writes a w x h PNG image there (transparent, or of that colour).
 * - `@permission grant|deny …`: prints the permissions the app last asked for and answers each in turn.
 * - `@started`: prints the activity the app last started (not for a result).
 * - `@album`: gives the run a photo album (MediaStore) and prints what it holds.
 * Placeholders in the JSON: `"$cb:name"` a callback printed when called (taking as many parameters as
 * the script function declares: `"$cb:name/N"`; 1 by default, 2 in slot 0 where the bridge's
 * (result, error) callback of an async method goes), `"$instance:N"` the object
 * behind a handle returned by an earlier call, `"$el:id"` the element with that id on the current page,
 * `"$last:name"` the first argument callback `name` was last called with (`"$last:name.key"`: its field
 * `key`, the argument read as a JSON object; `name.key.0` the first item of an array field), `"$page:N"` the page
 * (or dialog page) with that id.
 * A page or element a call returns is printed as `page N` / `dialog page N route` / `<tag#id attrs>`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
            val line = raw.trim().let { l -> server?.let { l.replace("\$server", "${it.hostName}:${it.port}") } ?: l }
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
            if (sameTick > 0) sameTick-- else settle(300)
        }
        server?.shutdown()
    }

    private fun directive(line: String) {
        val parts = line.split(Regex("\\s+"), limit = 4)
        when (parts[0]) {
            "@wait" -> settle(parts[1].toLong(), quiet = false)
            "@element" -> element(parts[1], parts[2], parts.getOrNull(3) ?: "")
            "@result" -> answer(parts[1], line.split(Regex("\\s+")).drop(2))
            "@tick" -> sameTick = parts[1].toInt()
            "@server" -> startServer()
            "@qualifiers" -> qualifiers(parts[1])
            "@network" -> network(parts[1])
            "@window" -> window()
            "@backdrop" -> backdrop(parts.getOrNull(1)?.toFloat() ?: 30f)
            "@richtext" -> richtext(line.split(Regex("\\s+")).drop(1))
            "@file" -> file(parts[1], parts[2].toInt())
            "@zip" -> zip(line.split(Regex("\\s+")).drop(1))
            "@png" -> line.split(Regex("\\s+")).let { png(it[1], it[2].toInt(), it[3].toInt(), it.getOrNull(4)) }
            "@permission" -> permission(line.split(Regex("\\s+")).drop(1))
            "@started" -> println("started ${shadowOf(UTSAndroid.getUniActivity() ?: activity).nextStartedActivity?.toUri(0)}")
            "@album" -> album()
            "@buffer" -> buffer(line.split(Regex("\\s+")).drop(1))
            "@activity" -> activityState()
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
        v is String && v.startsWith("\$el:") -> pageElement(v.substring(4))
        v is String && v.startsWith("\$page:") -> findPage(v.substring(6).toInt()) ?: error("no page ${v.substring(6)}")
        v is String && v.startsWith("\$last:") -> lastArgument(v.substring(6))
        v is UTSJSONObject -> UTSJSONObject().also { o -> v.toMap().forEach { (k, x) -> o[k] = resolve(x) } }
        v is UTSArray<*> -> UTSArray<Any?>().also { a -> v.forEach { a.add(resolve(it)) } }
        else -> v
    }

    /** An element of the host's current page, or one that `@element` put on the page. */
    private fun pageElement(id: String): UniElement =
        findElement(id) ?: page.findById(id) ?: error("no element $id")

    private val lastArgs = HashMap<String, Any?>()

    private fun lastArgument(ref: String): Any? {
        val name = ref.substringBefore('.')
        if (!lastArgs.containsKey(name)) error("callback $name was not called")
        val arg = lastArgs[name]
        if (!ref.contains('.')) return arg
        val obj = if (arg is String) JSON.parseObject(arg) else JSON.parseObject(JSON.stringify(arg))
        return ref.substringAfter('.').split('.').fold(obj as Any?) { v, key -> if (v is List<*>) v[key.toInt()] else (v as UTSJSONObject?)?.get(key) }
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
        val extras = started.intent.extras?.let { b -> b.keySet().sorted().map { "$it=${b.get(it).let { v -> (v as? Array<*>)?.toList() ?: v }}" } }
        println("started ${started.intent}${extras?.let { " extras $it" } ?: ""} requestCode=${started.requestCode}")
        val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        if (output != null && code == "ok") {
            activity.contentResolver.openOutputStream(output)!!.use { it.write(File(Uri.parse(uris[0]).path!!).readBytes()) }
        }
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
        shadow.receiveResult(started.intent, resultCode, if (uris.isEmpty() || output != null) null else data)
    }

    private var sameTick = 0

    private var server: MockWebServer? = null

    private fun startServer() {
        val echoSocket = object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { webSocket.send(text) }
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) { webSocket.send(bytes) }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, reason) }
        }
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val url = request.requestUrl!!
                    val type = request.getHeader("Content-Type")
                    val answer = if (request.getHeader("Upgrade") == "websocket") {
                        MockResponse().withWebSocketUpgrade(echoSocket)
                    } else if (url.pathSegments.firstOrNull() == "files") {
                        MockResponse().setBody(Buffer().write(File(url.encodedPath.removePrefix("/files/")).readBytes()))
                    } else if (url.pathSegments.firstOrNull() == "bytes") {
                        MockResponse().setBody(Buffer().write(ByteArray(url.pathSegments[1].toInt()) { 'x'.code.toByte() }))
                            .throttleBody(8192, 20, TimeUnit.MILLISECONDS)
                    } else {
                        val body = if (type?.startsWith("multipart/") == true) "${request.bodySize} bytes of form parts" else request.body.readUtf8()
                        val echo = JSONObject().put("method", request.method).put("path", request.path).put("contentType", type).put("body", body).toString()
                        MockResponse().setHeader("Content-Type", "application/json").addHeader("Set-Cookie", "seen=1").apply {
                            if (url.queryParameter("chunked") != null) setChunkedBody(echo, 16) else setBody(echo)
                        }
                    }
                    url.queryParameter("delay")?.let { answer.setHeadersDelay(it.toLong(), TimeUnit.MILLISECONDS) }
                    return answer
                }
            }
            start()
        }
        println("server ${server!!.hostName}:${server!!.port}")
    }

    private fun qualifiers(q: String) {
        RuntimeEnvironment.setQualifiers(q)
        println("qualifiers ${RuntimeEnvironment.getQualifiers()}")
        val app = RuntimeEnvironment.getApplication()
        app.onConfigurationChanged(app.resources.configuration)
    }

    private fun network(kind: String) {
        println("network $kind")
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val lost = cm.activeNetwork
        if (kind == "none") {
            shadowOf(cm).setActiveNetworkInfo(null)
            if (lost != null) shadowOf(cm).networkCallbacks.toList().forEach { it.onLost(lost) }
        } else {
            val wifi = kind == "wifi"
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE,
                if (wifi) 0 else TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED))
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(if (wifi) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
            val net = cm.activeNetwork!!
            shadowOf(cm).setNetworkCapabilities(net, caps)
            shadowOf(cm).networkCallbacks.toList().forEach { it.onCapabilitiesChanged(net, caps) }
        }
    }

    private fun window() {
        val w = (UTSAndroid.getUniActivity() ?: activity).window
        println("window brightness=${w.attributes.screenBrightness} keepScreenOn=${shadowOf(w).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)}")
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

    /** A script ArrayBuffer the app is handed, as the script side creates one. */
    private fun buffer(bytes: List<String>) {
        val handle = UTSBridge.registerJavaScriptClassInstance(ArrayBuffer(ByteArray(bytes.size) { bytes[it].toInt().toByte() }))
        println("buffer $handle $bytes")
    }

    private fun activityState() {
        println("activity ${activity.javaClass.simpleName} finishing=${activity.isFinishing}")
    }

    private fun backdrop(radius: Float) {
        val page = BackdropPage(activity, BackdropPage.Bars(activity))
        page.blur(radius)
        val sharp = page.sharp()
        val blurred = page.blurred()
        println("backdrop radius=$radius: ${blurred.indices.count { blurred[it] != sharp[it] }} of ${sharp.size} pixels " +
            "differ from the sharp view's; ${blurred.toSet().size} colours (sharp: ${sharp.toSet().size})")
        (page.root.parent as ViewGroup).removeView(page.root)
    }

    private fun richtext(args: List<String>) {
        val told = mutableListOf<String>()
        val looper = shadowOf(android.os.Looper.getMainLooper())
        if (args[0] == "resume") {
            args.drop(1).forEachIndexed { i, p ->
                val view = RichTextView(activity, told).apply { recycleGeneration = i; resumePriority = p.toInt() }
                RichTextViewRecycleResumeScheduler.schedule(view, i)
            }
            var frame = 0
            // One task at a time: each Choreographer frame is one.
            repeat(100) {
                if (looper.nextScheduledTaskTime == java.time.Duration.ZERO) return@repeat
                looper.runOneTask()
                if (told.isNotEmpty()) println("richtext frame ${++frame}: resumed ${told.joinToString { it.removePrefix("resume ") }}")
                told.clear()
            }
            return
        }
        val engine = RichTextEngine()
        val view = RichTextView(activity, told).apply { this.engine = engine; contentVersion = 1 }
        val target = RichTextViewRequestImageTarget(view, args[1], args[2].toInt(), engine)
        if (args[0] == "image") target.onBitmapReady(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) else target.onLoadFailed("load failed")
        looper.idle()
        println("richtext view told $told; engine told ${engine.told}; cached protected=${RichTextBitmapCache.get(args[1])?.isProtected}")
    }

    /** A PNG image standing for one the user has. */
    private fun png(path: String, w: Int, h: Int, colour: String?) {
        val file = File(path).apply { parentFile?.mkdirs() }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { colour?.let { eraseColor(android.graphics.Color.parseColor(it)) } }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("png $path ${w}x$h (${file.length()} bytes)")
    }

    /** Prints the permissions the app last asked for and answers them as the user would, in the system's reply. */
    private fun permission(answers: List<String>) {
        val current = UTSAndroid.getUniActivity() ?: activity
        val asked = shadowOf(current).nextStartedActivityForResult ?: error("no permission was asked for")
        val names = asked.intent.getStringArrayExtra(PERMISSION_NAMES) ?: error("not a permission request: ${asked.intent}")
        println("asked ${names.toList()} requestCode=${asked.requestCode}")
        val results = names.mapIndexed { i, p ->
            if (answers.getOrNull(i) == "grant") {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p)
                PackageManager.PERMISSION_GRANTED
            } else {
                PackageManager.PERMISSION_DENIED
            }
        }
        val reply = Intent().putExtra(PERMISSION_NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results.toIntArray())
        shadowOf(current).receiveResult(asked.intent, Activity.RESULT_OK, reply)
    }

    private val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"

    private var album: AlbumProvider? = null

    /** The device's photo album, set up on first use; prints each item with its name and bytes. */
    private fun album() {
        val provider = album ?: Robolectric.buildContentProvider(AlbumProvider::class.java).create(MediaStore.AUTHORITY).get().also { album = it }
        println("album ${provider.items.map { (uri, name) -> "$uri $name (${provider.fileOf(uri).length()} bytes)" }}")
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
