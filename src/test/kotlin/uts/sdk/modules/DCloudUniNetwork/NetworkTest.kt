/*
 * Runs the network module's request, upload and download against a local MockWebServer, which is
 * started and shut down around each test. Each call returns a task handle, and task() turns it
 * back into the task object that the listener and abort indexes take as their first argument.
 * Success, fail and complete go to recorders that are awaited until the background call answers.
 * server.takeRequest then shows what went over the wire, in order.
 */
package uts.sdk.modules.DCloudUniNetwork

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSJSONObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = MockWebServer()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

    /**
     * Returns an absolute URL on the running server; the path may carry a query.
     */
    private fun url(path: String = "/") = server.url(path).toString()

    private fun opts(vararg pairs: Pair<String, Any?>) = UTSJSONObject(mapOf(*pairs))

    /**
     * The handle is a string key that UTSBridge maps back to the live task.
     */
    private fun task(handle: Any?) = UTSBridge.instance(handle as String)

    @Test
    fun getParsesJsonAndReportsHeaders() {
        server.enqueue(MockResponse().setBody("""{"ok":true,"n":2}""").addHeader("X-Answer", "42").addHeader("Set-Cookie", "s=1"))
        val success = Recorder()
        val headers = Recorder()
        // On a GET the options data is added to the query after the URL's own parameters, and the
        // space is form-encoded as a plus.
        val handle = Bridge.call("_uni-network", 0, opts("url" to url("/get?a=1"), "data" to opts("b" to "x y"),
            "header" to opts("X-Token" to "t"), "success" to success))
        // Index 8 attaches a headers listener right after the start, and it still hears this
        // response.
        Bridge.call("_uni-network", 8, task(handle), headers)
        success.await()
        val res = success.last as RequestSuccess<*>
        val data = res.data as UTSJSONObject
        assertEquals(true, data["ok"])
        assertEquals(2, data["n"])
        assertEquals(200, res.statusCode)
        // Set-Cookie values come back as the cookies list.
        assertEquals(UTSArray("s=1"), res.cookies)
        val seen = headers.last as RequestTaskOnHeadersReceivedListenerResult
        assertEquals("42", (seen.header as UTSJSONObject)["X-Answer"])
        val req = server.takeRequest()
        assertEquals("GET", req.method)
        assertEquals("/get?a=1&b=x+y", req.path)
        assertEquals("t", req.getHeader("X-Token"))
    }

    @Test
    fun postSendsBodyByContentTypeAndKeepsTextWhenAsked() {
        repeat(3) { server.enqueue(MockResponse().setBody("""{"id":7}""")) }
        val json = Recorder()
        // enableQuic hands the builder to CronetHelper, which has no backend here: the call still goes out
        Bridge.call("_uni-network", 0, opts("url" to url(), "method" to "post", "data" to opts("name" to "a", "n" to 1),
            "enableQuic" to true, "dataType" to "text", "success" to json))
        // dataType text keeps the JSON body as a string instead of parsing it.
        assertEquals("""{"id":7}""", (json.await().last as RequestSuccess<*>).data)
        val form = Recorder()
        // A form Content-Type sends the data URL-encoded, so the ampersand becomes %26.
        Bridge.call("_uni-network", 0, opts("url" to url(), "method" to "PUT", "data" to opts("q" to "a&b"),
            "header" to opts("Content-Type" to "application/x-www-form-urlencoded"), "complete" to form))
        form.await()
        val raw = Recorder()
        // An ArrayBuffer body goes out as octet-stream, and responseType arraybuffer answers raw
        // bytes.
        Bridge.call("_uni-network", 0, opts("url" to url(), "method" to "POST", "data" to ArrayBuffer(byteArrayOf(1, 2, 3)),
            "responseType" to "arraybuffer", "success" to raw))
        val bytes = ((raw.await().last as RequestSuccess<*>).data as ArrayBuffer).bytes
        assertEquals("""{"id":7}""", String(bytes))

        // The server hands requests back in arrival order, which is call order here because each
        // call was awaited before the next.
        val first = server.takeRequest()
        assertEquals("POST", first.method)
        // Without a Content-Type, an object body is sent as JSON and that type is set.
        assertEquals("""{"name":"a","n":1}""", first.body.readUtf8())
        assertTrue(first.getHeader("Content-Type")!!.startsWith("application/json"))
        assertEquals("q=a%26b", server.takeRequest().body.readUtf8())
        val third = server.takeRequest()
        assertEquals("application/octet-stream", third.getHeader("Content-Type"))
        assertEquals(listOf<Byte>(1, 2, 3), third.body.readByteArray().toList())
    }

    @Test
    fun chunkedResponseReachesChunkListenersUntilRemoved() {
        // 16 bytes go out in chunks of 4, throttled, so the body arrives in pieces over time.
        server.enqueue(MockResponse().setChunkedBody("0123456789abcdef", 4).throttleBody(4, 30, TimeUnit.MILLISECONDS))
        val kept = Recorder()
        val byId = Recorder()
        val byFn = Recorder()
        val success = Recorder()
        val handle = Bridge.call("_uni-network", 0, opts("url" to url(), "enableChunked" to true, "dataType" to "text", "success" to success))
        val t = task(handle)
        Bridge.call("_uni-network", 6, t, kept)
        // Index 6 returns an id, and index 7 removes a listener either by that id or by being
        // passed the same function.
        val id = Bridge.call("_uni-network", 6, t, byId)
        Bridge.call("_uni-network", 6, t, byFn)
        Bridge.call("_uni-network", 7, t, id)
        Bridge.call("_uni-network", 7, t, byFn)
        success.await()
        // Joining the chunk payloads rebuilds the body, and success still gets the whole text as
        // well.
        val text = kept.calls.joinToString("") { String(((it[0] as RequestTaskOnChunkReceivedListenerResult).data).bytes) }
        assertEquals("0123456789abcdef", text)
        assertEquals("0123456789abcdef", (success.last as RequestSuccess<*>).data)
        assertTrue(byId.calls.isEmpty() && byFn.calls.isEmpty())

        // off with no argument removes every headers listener
        server.enqueue(MockResponse().setBody("x"))
        val headers = Recorder()
        val done = Recorder()
        val t2 = task(Bridge.call("_uni-network", 0, opts("url" to url(), "complete" to done)))
        Bridge.call("_uni-network", 8, t2, headers)
        Bridge.call("_uni-network", 9, t2)
        done.await()
        assertTrue(headers.calls.isEmpty())
    }

    @Test
    fun requestFailsOnUnreachableHostTimeoutAbortAndBadUrl() {
        // Runs one call that is expected to fail. then receives the returned handle so a test can
        // act on the task, and fail and complete must receive the same error.
        fun fail(vararg extra: Pair<String, Any?>, then: (Any?) -> Unit = {}): RequestFail {
            val fail = Recorder()
            val complete = Recorder()
            then(Bridge.call("_uni-network", 0, opts(*extra, "fail" to fail, "complete" to complete)))
            fail.await(5000)
            assertEquals(fail.last, complete.last)
            return fail.last as RequestFail
        }
        // Port 1 on loopback refuses the connection, and that maps to INTERRUPTED.
        val unreachable = fail("url" to "http://127.0.0.1:1/")
        assertEquals(NetworkErrorCode.INTERRUPTED, unreachable.errCode)
        assertEquals("uni-request", unreachable.errSubject)

        // Headers held back for 2 s against a 200 ms timeout give TIMEOUT.
        server.enqueue(MockResponse().setBody("late").setHeadersDelay(2, TimeUnit.SECONDS))
        assertEquals(NetworkErrorCode.TIMEOUT, fail("url" to url(), "timeout" to 200).errCode)

        server.enqueue(MockResponse().setBody("late").setHeadersDelay(2, TimeUnit.SECONDS))
        // Aborting through index 5 while the response is delayed fails with the message abort.
        val aborted = fail("url" to url()) { Bridge.call("_uni-network", 5, task(it)) }
        assertEquals("abort", aborted.errMsg)

        // A string that does not parse as a URL fails with INVALID_URL.
        assertEquals(NetworkErrorCode.INVALID_URL, fail("url" to "not a url").errCode)
    }

    @Test
    fun selfSignedServerIsReachedOnlyWithSslVerifyOff() {
        // the certificate names no host either
        val cert = HeldCertificate.Builder().build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
        server.enqueue(MockResponse().setBody("secure"))
        val refused = Recorder()
        // Default verification rejects the self-signed certificate, so the call fails.
        Bridge.call("_uni-network", 0, opts("url" to url(), "fail" to refused))
        assertTrue(refused.await(5000).last is RequestFail)
        val ok = Recorder()
        // sslVerify false accepts the certificate, and the body comes through.
        Bridge.call("_uni-network", 0, opts("url" to url(), "sslVerify" to false, "success" to ok))
        assertEquals("secure", (ok.await(5000).last as RequestSuccess<*>).data)
    }

    @Test
    fun uploadSendsFilesAndFormDataWithProgress() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val a = File(dir, "a.txt").apply { writeText("alpha".repeat(2000)) }
        val b = File(dir, "b.bin").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        server.enqueue(MockResponse().setResponseCode(201).setBody("stored"))
        val success = Recorder()
        val progress = Recorder()
        val handle = Bridge.call("_uni-network", 1, opts("url" to url("/up"), "filePath" to "file://${a.path}", "name" to "doc",
            "files" to UTSArray(opts("name" to "extra", "uri" to b.path)), "formData" to opts("user" to "u1"),
            "header" to opts("X-Up" to "1"), "success" to success))
        // Index 11 attaches a progress listener to the upload.
        Bridge.call("_uni-network", 11, task(handle), progress)
        success.await()
        val res = success.last as UploadFileSuccess
        assertEquals("stored", res.data)
        assertEquals(201, res.statusCode)
        val last = progress.last as OnProgressUpdateResult
        assertEquals(100, last.progress)
        // The last progress event reports 100, with every byte sent.
        assertEquals(last.totalBytesExpectedToSend, last.totalBytesSent)
        val req = server.takeRequest()
        assertEquals("1", req.getHeader("X-Up"))
        val body = req.body.readUtf8()
        assertTrue(body.contains("name=\"user\"") && body.contains("u1"))
        assertTrue(body.contains("name=\"doc\"; filename=\"a.txt\"") && body.contains("alpha".repeat(2000)))
        assertTrue(body.contains("name=\"extra\"; filename=\"b.bin\""))

        val missing = Recorder()
        // A missing file fails with FILE_NOT_FOUND instead of sending.
        Bridge.call("_uni-network", 1, opts("url" to url(), "filePath" to "/no/such/file", "fail" to missing))
        assertEquals(NetworkErrorCode.FILE_NOT_FOUND, (missing.await().last as UploadFileFail).errCode)
    }

    @Test
    fun downloadWritesFileWithProgress() {
        val content = "0123456789".repeat(3000)
        server.enqueue(MockResponse().setBody(content))
        val success = Recorder()
        val progress = Recorder()
        // Without filePath, the temp file is named after the last segment of the URL path.
        val handle = Bridge.call("_uni-network", 2, opts("url" to url("/files/report.txt"), "success" to success))
        Bridge.call("_uni-network", 4, task(handle), progress)
        success.await()
        val res = success.last as DownloadFileSuccess
        assertEquals(200, res.statusCode)
        assertTrue(res.tempFilePath.endsWith("report.txt"))
        assertEquals(content, File(res.tempFilePath).readText())
        val last = progress.last as OnProgressDownloadResult
        assertEquals(100, last.progress)
        // The body is 30000 bytes and its length is known in advance, so the expected size is
        // reported.
        assertEquals(30000L, last.totalBytesExpectedToWrite)

        server.enqueue(MockResponse().setBody("to path"))
        val target = File(RuntimeEnvironment.getApplication().filesDir, "d/out.txt")
        val toPath = Recorder()
        Bridge.call("_uni-network", 2, opts("url" to url(), "filePath" to "file://${target.path}", "success" to toPath))
        assertEquals(target.absolutePath, (toPath.await().last as DownloadFileSuccess).tempFilePath)
        assertEquals("to path", target.readText())
    }

    @Test
    fun uploadAndDownloadAbortEndInFail() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "up.txt").apply { writeText("x") }
        server.enqueue(MockResponse().setHeadersDelay(2, TimeUnit.SECONDS))
        val upFail = Recorder()
        // Index 10 aborts the upload while the server is still holding its response headers.
        Bridge.call("_uni-network", 10, task(Bridge.call("_uni-network", 1, opts("url" to url(), "filePath" to file.path, "fail" to upFail))))
        assertEquals("abort", (upFail.await().last as UploadFileFail).errMsg)

        // 100000 bytes at 1000 per 100 ms take about 10 s, which leaves time to abort
        // mid-download.
        server.enqueue(MockResponse().setBody("x".repeat(100000)).throttleBody(1000, 100, TimeUnit.MILLISECONDS))
        val downFail = Recorder()
        val handle = Bridge.call("_uni-network", 2, opts("url" to url(), "fail" to downFail))
        // Gives the download 300 ms to get under way before index 3 aborts it.
        Bridge.settle(300)
        Bridge.call("_uni-network", 3, task(handle))
        assertEquals("abort", (downFail.await().last as DownloadFileFail).errMsg)
    }
}
