/*
 * Implements request, uploadFile and downloadFile on OkHttp. Each call builds a per-call client
 * from the shared base client with clientFor, enqueues one asynchronous call, stores it on a task
 * so abort can cancel it, and returns the task at once. Responses are read on OkHttp's callback
 * thread. Every result, progress report and listener event is handed to the UI thread through onUI
 * before script callbacks run. Failures, including a bad URL or header found while building the
 * request, are mapped by failOf to a code and message and reported as fail, then complete.
 */
package uts.sdk.modules.DCloudUniNetwork

import io.dcloud.uniapp.common.network.CronetHelper
import io.dcloud.uniappxv.utils.ThreadManager
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dns
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.ForwardingSink
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.lang.reflect.Type
import java.net.Inet4Address
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

/**
 * Used when timeout is null, zero or negative.
 */
private const val DEFAULT_TIMEOUT_MS = 60000L

/**
 * Built on first use; clientFor only derives builder copies from it and never changes it.
 */
private val baseClient: OkHttpClient by lazy { OkHttpClient() }

/** CronetHelper's backend, when there is one, is given the app context once, before its first use. */
private val cronetContext by lazy { UTSAndroid.getAppContext()?.let { CronetHelper.setContext(it) } }

/** A client for one call: the shared pool with the call's timeout, QUIC handed to CronetHelper, IPv4 first if asked, any server certificate and host name accepted when sslVerify is false. */
internal fun clientFor(timeout: Number?, enableQuic: Boolean = false, firstIpv4: Boolean = false, sslVerify: Boolean = true): OkHttpClient {
    // 0 or -5 gives 60000; 1500.7 gives 1500, because toLong truncates.
    val ms = timeout?.toLong()?.takeIf { it > 0 } ?: DEFAULT_TIMEOUT_MS
    val builder = baseClient.newBuilder()
        .connectTimeout(ms, TimeUnit.MILLISECONDS)
        .readTimeout(ms, TimeUnit.MILLISECONDS)
        .writeTimeout(ms, TimeUnit.MILLISECONDS)
    // CronetHelper answers false when its optional backend is absent; the call then goes out over OkHttp.
    if (enableQuic) {
        // Reading the lazy value runs setContext, only on the first call that asks for QUIC.
        cronetContext
        CronetHelper.supportCronet(builder)
    }
    if (firstIpv4) builder.dns(object : Dns {
        // sortedBy is stable and false sorts before true, so IPv4 addresses come first and each
        // family keeps the system order: [v6a, v4a, v6b] becomes [v4a, v6a, v6b].
        override fun lookup(hostname: String) = Dns.SYSTEM.lookup(hostname).sortedBy { it !is Inet4Address }
    })
    if (!sslVerify) {
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
        }
        // init takes null key managers and a null random source, so the context uses its defaults
        // for those.
        val tls = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) }
        builder.sslSocketFactory(tls.socketFactory, trustAll).hostnameVerifier { _, _ -> true }
    }
    return builder.build()
}

internal fun headersOf(header: UTSJSONObject?): Headers {
    val builder = Headers.Builder()
    // Null values are skipped. add throws IllegalArgumentException for an illegal name or value;
    // request, uploadFile and downloadFile call this inside the try that reports that exception
    // through failOf.
    header?.toMap()?.forEach { (k, v) -> if (v != null) builder.add(k, v.toString()) }
    return builder.build()
}

internal fun headerObject(headers: Headers): UTSJSONObject {
    val header = UTSJSONObject()
    // names() holds each name once, so repeated headers are joined: two Vary lines "a" and "b"
    // become "a, b".
    headers.names().forEach { header[it] = headers.values(it).joinToString(", ") }
    return header
}

/**
 * Each Set-Cookie line stays a separate entry rather than being joined.
 */
internal fun cookiesOf(response: Response): UTSArray<String> = UTSArray<String>().also { it.addAll(response.headers("Set-Cookie")) }

/** The fail code and message for an I/O failure; an aborted call says so. */
internal fun failOf(e: Throwable, aborted: Boolean): Pair<Int, String> = when {
    // The abort flag is checked before the exception type, so a cancelled call reports abort
    // whatever exception it ended with.
    aborted -> NetworkErrorCode.INTERRUPTED to "abort"
    // Socket timeouts are InterruptedIOExceptions and land here.
    e is InterruptedIOException -> NetworkErrorCode.TIMEOUT to "timeout"
    // Only request building throws this; OkHttp's onFailure always hands over an IOException.
    e is IllegalArgumentException -> NetworkErrorCode.INVALID_URL to "invalid URL: ${e.message}"
    else -> NetworkErrorCode.INTERRUPTED to "network interrupted: ${e.message ?: e.javaClass.simpleName}"
}

internal fun localPath(path: String): String = if (path.startsWith("file://")) path.substring(7) else path

private fun onUI(block: () -> Unit) = ThreadManager.runOnUI(block)

/** Listeners keyed by the id `on*` returns; `off*` removes by id, by the same function, or all. */
internal class Listeners<T> {
    // Ids start at 1 and are never reused, even after removal.
    private var nextId = 1
    private val map = LinkedHashMap<Int, (T) -> Unit>()

    @Synchronized
    fun add(fn: (T) -> Unit): Number = nextId++.also { map[it] = fn }

    @Synchronized
    fun remove(listener: Any?) {
        when (listener) {
            null -> map.clear()
            is Number -> map.remove(listener.toInt())
            else -> map.values.removeAll { it === listener }
        }
    }

    // The listeners are copied under the lock and called outside it, so a listener can add or
    // remove listeners during emit.
    fun emit(result: T) = synchronized(this) { map.values.toList() }.forEach { it(result) }
}

/** A task over one OkHttp call that the script may abort. */
abstract class CallTask {
    @Volatile internal var call: Call? = null
    /**
     * Volatile because abort runs on the script side while failOf reads the flag on OkHttp's
     * thread.
     */
    @Volatile internal var aborted = false

    fun abort() {
        aborted = true
        // call is null when building the request failed, and then only the flag is set.
        call?.cancel()
    }
}

/** A call task whose progress listeners hear [R]. */
abstract class ProgressTask<R> : CallTask() {
    internal val progressListeners = Listeners<R>()

    fun onProgressUpdate(callback: (R) -> Unit) {
        // Unlike RequestTask's on* methods, this discards the id that add returns.
        progressListeners.add(callback)
    }
}

open class RequestTask : CallTask() {
    internal val chunkListeners = Listeners<RequestTaskOnChunkReceivedListenerResult>()
    internal val headersListeners = Listeners<RequestTaskOnHeadersReceivedListenerResult>()

    fun onChunkReceived(listener: (RequestTaskOnChunkReceivedListenerResult) -> Unit): Number = chunkListeners.add(listener)

    fun offChunkReceived(listener: Any?) = chunkListeners.remove(listener)

    fun onHeadersReceived(listener: (RequestTaskOnHeadersReceivedListenerResult) -> Unit): Number = headersListeners.add(listener)

    fun offHeadersReceived(listener: Any?) = headersListeners.remove(listener)
}

/** Takes one request's events from NetworkManager and hands them, on the UI lane, to the options and the task. */
open class RequestNetworkListener<T>(private val options: RequestOptions<T>, private val type: Type, private val className: String) {
    /**
     * Read inside each UI block, so header and chunk events that reach the UI before setTask has
     * been called are dropped.
     */
    private var task: RequestTask? = null

    fun setTask(task: RequestTask) {
        this.task = task
    }

    internal fun onHeadersReceived(statusCode: Int, header: UTSJSONObject, cookies: UTSArray<String>) = onUI {
        task?.headersListeners?.emit(RequestTaskOnHeadersReceivedListenerResult(statusCode, header, cookies))
    }

    internal fun onChunk(bytes: ByteArray) = onUI {
        task?.chunkListeners?.emit(RequestTaskOnChunkReceivedListenerResult(ArrayBuffer(bytes)))
    }

    internal fun onComplete(statusCode: Int, header: UTSJSONObject, cookies: UTSArray<String>, body: ByteArray, contentType: MediaType?) {
        // The body is parsed on the thread that calls onComplete, before the hop to the UI thread.
        @Suppress("UNCHECKED_CAST")
        val data = parse(body, contentType) as T?
        onUI {
            val result = RequestSuccess(data, statusCode, header, cookies)
            options.success?.invoke(result)
            options.complete?.invoke(result)
        }
    }

    internal fun onFail(errCode: Int, errMsg: String) = onUI {
        val result = RequestFail(errCode, errMsg)
        options.fail?.invoke(result)
        options.complete?.invoke(result)
    }

    /** arraybuffer gives the bytes; otherwise text, parsed as JSON when dataType is json (the default) and it parses. */
    private fun parse(body: ByteArray, contentType: MediaType?): Any? {
        if (options.responseType == "arraybuffer") return ArrayBuffer(body)
        // The charset comes from Content-Type, and UTF-8 is used when it is absent.
        val text = String(body, contentType?.charset() ?: Charsets.UTF_8)
        // A String target type gets the raw text even when dataType is json.
        if ((options.dataType ?: "json") != "json" || type == String::class.java) return text
        return try {
            JSON.parse(text)
        } catch (e: Exception) {
            // When JSON.parse throws, the raw text becomes the data, so the request still
            // succeeds.
            text
        }
    }
}

class NetworkManager private constructor() {
    fun <T> request(options: RequestOptions<T>, listener: RequestNetworkListener<T>): RequestTask {
        val task = RequestTask()
        val request = try {
            buildRequest(options)
        } catch (e: IllegalArgumentException) {
            // URL and header errors are reported through the listener, and the task is returned
            // with no call attached.
            failOf(e, false).let { (code, msg) -> listener.onFail(code, msg) }
            return task
        }
        // QUIC and IPv4-first need exactly true; certificate checks are turned off only by exactly
        // false.
        val call = clientFor(options.timeout, options.enableQuic == true, options.firstIpv4 == true, options.sslVerify != false).newCall(request)
        task.call = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                failOf(e, task.aborted).let { (code, msg) -> listener.onFail(code, msg) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // use closes the response even when reading throws. An IOException mid-body,
                    // such as one from abort, goes to the same fail path after the headers event
                    // has already been sent.
                    response.use { readResponse(it, options.enableChunked == true, listener) }
                } catch (e: IOException) {
                    onFailure(call, e)
                }
            }
        })
        return task
    }

    private fun <T> readResponse(response: Response, chunked: Boolean, listener: RequestNetworkListener<T>) {
        val header = headerObject(response.headers)
        val cookies = cookiesOf(response)
        // Headers reach the listener before any of the body is read.
        listener.onHeadersReceived(response.code, header, cookies)
        val body = response.body!!
        val all = ByteArrayOutputStream()
        val source = body.byteStream()
        val buf = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val n = source.read(buf)
            if (n < 0) break
            all.write(buf, 0, n)
            // buf is reused on the next read, so each chunk gets its own copy of exactly n bytes:
            // a final 100-byte read sends 100 bytes, not the 8192-byte buffer.
            if (chunked) listener.onChunk(buf.copyOf(n))
        }
        // The whole body is also kept for onComplete, even in chunked mode.
        listener.onComplete(response.code, header, cookies, all.toByteArray(), body.contentType())
    }

    private fun buildRequest(options: RequestOptions<*>): Request {
        // null becomes GET, and "post" becomes "POST".
        val method = (options.method ?: "GET").uppercase()
        val headers = headersOf(options.header)
        val data = options.data
        var url = options.url
        var body: RequestBody? = null
        if (method == "GET" || method == "HEAD") {
            // data goes in the query
            val query = when (data) {
                null -> null
                is UTSJSONObject -> data.toMap().entries.filter { it.value != null }.joinToString("&") { (k, v) ->
                    "${enc(k)}=${enc(if (v is String) v else JSON.stringify(v))}"
                }
                else -> data.toString()
            }
            // "?" is used when the URL has no query yet and "&" otherwise, so "/s?x=1" plus "a=2"
            // gives "/s?x=1&a=2".
            if (!query.isNullOrEmpty()) url += (if ('?' in url) "&" else "?") + query
        } else {
            // Header lookup ignores case, so "content-type" also matches.
            val type = headers["Content-Type"]
            body = when {
                // An ArrayBuffer is sent as raw bytes.
                data is ArrayBuffer -> data.bytes.toRequestBody((type ?: "application/octet-stream").toMediaTypeOrNull())
                // A form body is built only for an object sent with a form-urlencoded
                // Content-Type.
                data is UTSJSONObject && type?.contains("application/x-www-form-urlencoded") == true ->
                    FormBody.Builder().also { form -> data.toMap().forEach { (k, v) -> if (v != null) form.add(k, if (v is String) v else JSON.stringify(v)) } }.build()
                // With no data, methods such as POST still get an empty body, since OkHttp's
                // method() rejects a null body for them.
                data == null -> ByteArray(0).toRequestBody(type?.toMediaTypeOrNull())
                else -> (if (data is String) data else JSON.stringify(data)).toRequestBody((type ?: "application/json; charset=utf-8").toMediaTypeOrNull())
            }
        }
        // toHttpUrl throws IllegalArgumentException for a malformed URL, which request reports as
        // an invalid URL.
        return Request.Builder().url(url.toHttpUrl()).headers(headers).method(method, body).build()
    }

    private fun enc(s: String) = java.net.URLEncoder.encode(s, "UTF-8")

    companion object {
        // The single instance is created on the first getInstance call.
        private val shared by lazy { NetworkManager() }

        fun getInstance(): NetworkManager = shared
    }
}

/** Progress in whole percent, sent only when the percent changes. */
private class Progress(private val emit: (percent: Int, done: Long, total: Long) -> Unit) {
    private var last = -1

    fun update(done: Long, total: Long) {
        // Integer division: 512 of 2048 bytes gives 25. An unknown (-1) or zero total always gives
        // 0.
        val percent = if (total > 0) (done * 100 / total).toInt() else 0
        // last starts at -1, so the first update is always sent, even at 0%.
        if (percent != last) {
            last = percent
            emit(percent, done, total)
        }
    }
}

open class UploadTask : ProgressTask<OnProgressUpdateResult>()

/** A body that reports how many of its bytes have been written. */
private class CountingBody(private val body: RequestBody, private val onWritten: (Long, Long) -> Unit) : RequestBody() {
    override fun contentType() = body.contentType()

    override fun contentLength() = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // contentLength may be -1 when unknown; Progress then reports 0%.
        val total = contentLength()
        var done = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: okio.Buffer, byteCount: Long) {
                super.write(source, byteCount)
                // done is local to writeTo, so a body written a second time counts again from 0.
                done += byteCount
                onWritten(done, total)
            }
        }.buffer()
        body.writeTo(counting)
        // The final flush pushes the last buffered bytes through the counter to the real sink;
        // without it the last progress report, and those bytes, would be missing.
        counting.flush()
    }
}

fun uploadFile(options: UploadFileOptions): UploadTask {
    val task = UploadTask()
    fun fail(code: Int, msg: String) = onUI {
        val result = UploadFileFail(code, msg)
        options.fail?.invoke(result)
        options.complete?.invoke(result)
    }
    val parts = mutableListOf<Pair<String, File>>()
    // filePath and files are both included, and a part without a name is called "file".
    options.filePath?.let { parts.add((options.name ?: "file") to File(localPath(it))) }
    options.files?.forEach { parts.add((it.name ?: "file") to File(localPath(it.uri))) }
    // Any missing file fails the upload before a request is built, and the message names the first
    // such path.
    parts.firstOrNull { !it.second.isFile }?.let {
        fail(NetworkErrorCode.FILE_NOT_FOUND, "file not found: ${it.second.path}")
        return task
    }
    val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
    // Form fields come before file parts, and non-string values are sent as JSON text.
    options.formData?.toMap()?.forEach { (k, v) -> if (v != null) multipart.addFormDataPart(k, if (v is String) v else JSON.stringify(v)) }
    parts.forEach { (name, file) -> multipart.addFormDataPart(name, file.name, file.asRequestBody("application/octet-stream".toMediaTypeOrNull())) }
    // update runs on the thread that writes the body; only the emit moves to the UI thread.
    val progress = Progress { percent, done, total -> onUI { task.progressListeners.emit(OnProgressUpdateResult(percent, done, total)) } }
    val request = try {
        // url(String) throws IllegalArgumentException for a malformed URL, which the catch below
        // reports.
        Request.Builder().url(options.url).headers(headersOf(options.header))
            .post(CountingBody(multipart.build(), progress::update)).build()
    } catch (e: IllegalArgumentException) {
        failOf(e, false).let { (code, msg) -> fail(code, msg) }
        return task
    }
    val call = clientFor(options.timeout).newCall(request)
    task.call = call
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            failOf(e, task.aborted).let { (code, msg) -> fail(code, msg) }
        }

        override fun onResponse(call: Call, response: Response) {
            val text = try {
                response.use { it.body!!.string() }
            } catch (e: IOException) {
                // Reusing onFailure makes an abort during the body read report abort.
                return onFailure(call, e)
            }
            onUI {
                // Any status code, including an error status, is reported as success along with
                // the body text.
                val result = UploadFileSuccess(text, response.code)
                options.success?.invoke(result)
                options.complete?.invoke(result)
            }
        }
    })
    return task
}

open class DownloadTask : ProgressTask<OnProgressDownloadResult>()

fun downloadFile(options: DownloadFileOptions): DownloadTask {
    val task = DownloadTask()
    fun fail(code: Int, msg: String) = onUI {
        val result = DownloadFileFail(code, msg)
        options.fail?.invoke(result)
        options.complete?.invoke(result)
    }
    val request = try {
        Request.Builder().url(options.url).headers(headersOf(options.header)).build()
    } catch (e: IllegalArgumentException) {
        failOf(e, false).let { (code, msg) -> fail(code, msg) }
        return task
    }
    val call = clientFor(options.timeout).newCall(request)
    task.call = call
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            failOf(e, task.aborted).let { (code, msg) -> fail(code, msg) }
        }

        override fun onResponse(call: Call, response: Response) {
            // Without filePath the file goes to cacheDir/uni-download, named "<millis>_" plus the
            // last non-empty URL segment: .../a/b.zip gives "<millis>_b.zip". Without such a
            // segment the name ends in "download".
            val file = options.filePath?.let { File(localPath(it)) } ?: File(
                File(UTSAndroid.getAppContext()!!.cacheDir, "uni-download"),
                "${System.currentTimeMillis()}_${request.url.pathSegments.lastOrNull { it.isNotEmpty() } ?: "download"}"
            )
            try {
                response.use {
                    val body = it.body!!
                    // -1 means the length is unknown, and the percent then stays 0.
                    val total = body.contentLength()
                    val progress = Progress { percent, done, all -> onUI { task.progressListeners.emit(OnProgressDownloadResult(percent, done, all)) } }
                    // The result of mkdirs is ignored; if the folder is still missing, opening the
                    // stream throws an IOException, which the catch below handles.
                    file.parentFile?.mkdirs()
                    file.outputStream().use { out ->
                        val source = body.byteStream()
                        val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                        var done = 0L
                        while (true) {
                            val n = source.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            done += n
                            progress.update(done, total)
                        }
                    }
                }
            } catch (e: IOException) {
                // The partial file is deleted on failure, even when it is the caller's filePath.
                file.delete()
                return onFailure(call, e)
            }
            onUI {
                // The saved file is reported as success whatever the status code.
                val result = DownloadFileSuccess(file.absolutePath, response.code)
                options.success?.invoke(result)
                options.complete?.invoke(result)
            }
        }
    })
    return task
}
