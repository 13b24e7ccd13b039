/*
 * Tests the websocket module against a MockWebServer that upgrades to an echoing socket. Id 0
 * connects and returns a task instance, and the task's own listeners, send and close (ids 7 to 12)
 * act on that socket alone. The task-less ids 1 to 6 send, close and listen on the socket opened
 * last. Each test enqueues the upgrade response before connecting and registers listeners. It then
 * awaits recorders or settles on a condition, since open, message, close and error events arrive
 * asynchronously.
 */
package uts.sdk.modules.DCloudUniWebsocket

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSJSONObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.ByteString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebsocketTest {
    /**
     * Started before and shut down after each test, so each test talks to its own server.
     */
    private val server = MockWebServer()
    /** Echoes every message and answers a close with the same code and reason. */
    private val echo = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) { webSocket.send(text) }
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) { webSocket.send(bytes) }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, reason) }
    }

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

    private fun opts(vararg pairs: Pair<String, Any?>) = UTSJSONObject(mapOf(*pairs))

    private fun wsUrl() = "ws://${server.hostName}:${server.port}/"

    @Test
    fun socketTaskOpensEchoesAndCloses() {
        server.enqueue(MockResponse().withWebSocketUpgrade(echo))
        val connected = Recorder()
        // Bridge returns an instance id string, which UTSBridge.instance turns into the task
        // object that later calls pass along.
        val task = UTSBridge.instance(Bridge.call("_uni-websocket", 0, opts("url" to wsUrl(), "protocols" to UTSArray("chat"), "success" to connected)) as String)
        val opened = Recorder()
        val messages = Recorder()
        val closed = Recorder()
        Bridge.call("_uni-websocket", 9, task, opened)
        Bridge.call("_uni-websocket", 12, task, messages)
        Bridge.call("_uni-websocket", 10, task, closed)
        assertEquals("connectSocket:ok", (connected.await().last as ConnectSocketSuccess).errMsg)
        assertTrue(opened.await().last is OnSocketOpenCallbackResult)
        // The protocols option reaches the handshake as the Sec-WebSocket-Protocol header.
        assertEquals("chat", server.takeRequest().getHeader("Sec-WebSocket-Protocol"))

        val sent = Recorder()
        Bridge.call("_uni-websocket", 7, task, opts("data" to "hello", "success" to sent))
        Bridge.call("_uni-websocket", 7, task, opts("data" to ArrayBuffer(byteArrayOf(1, 2))))
        // Waits until both echoes have reached the message listener, bounded by 3000.
        Bridge.settle(3000) { messages.calls.size == 2 }
        assertEquals("sendSocketMessage:ok", (sent.last as GeneralCallbackResult).errMsg)
        assertEquals("hello", (messages.calls[0][0] as OnSocketMessageCallbackResult).data)
        val bytes = (messages.calls[1][0] as OnSocketMessageCallbackResult).data as ArrayBuffer
        // The binary frame comes back as an ArrayBuffer holding the same bytes.
        assertEquals(listOf<Byte>(1, 2), bytes.bytes.toList())

        val closeDone = Recorder()
        Bridge.call("_uni-websocket", 8, task, opts("code" to 4000, "reason" to "bye", "success" to closeDone))
        assertEquals("closeSocket:ok", (closeDone.await().last as GeneralCallbackResult).errMsg)
        val result = closed.await().last as OnSocketCloseCallbackResult
        // The echo listener answers the close with the same code and reason, so the close event
        // reports 4000 and bye.
        assertEquals(4000, result.code)
        assertEquals("bye", result.reason)
    }

    @Test
    fun tasklessApiActsOnLastOpenedSocket() {
        val noSocketFail = Recorder()
        // Sent before any socket exists, so it has nothing to act on; its fail is checked once the
        // socket is open.
        Bridge.call("_uni-websocket", 1, opts("data" to "early", "fail" to noSocketFail))
        server.enqueue(MockResponse().withWebSocketUpgrade(echo))
        val opened = Recorder()
        val messages = Recorder()
        val closed = Recorder()
        // Task-less listeners registered before the connect still hear the socket it opens.
        Bridge.call("_uni-websocket", 3, opened)
        Bridge.call("_uni-websocket", 4, messages)
        Bridge.call("_uni-websocket", 5, closed)
        // The header option arrives at the server as a request header.
        Bridge.call("_uni-websocket", 0, opts("url" to wsUrl(), "header" to opts("X-Client" to "t")))
        assertTrue(opened.await().last is OnSocketOpenCallbackResult)
        assertTrue(noSocketFail.calls.isNotEmpty())
        assertEquals("t", server.takeRequest().getHeader("X-Client"))

        Bridge.call("_uni-websocket", 1, opts("data" to "ping"))
        assertEquals("ping", (messages.await().last as OnSocketMessageCallbackResult).data)
        Bridge.call("_uni-websocket", 2, opts())
        // Closing with no code gives the close event the normal code 1000.
        assertEquals(1000, (closed.await().last as OnSocketCloseCallbackResult).code)
    }

    @Test
    fun failuresReachFailAndErrorListeners() {
        val badUrl = Recorder()
        // A URL such as nowhere reaches the connect fail callback.
        Bridge.call("_uni-websocket", 0, opts("url" to "nowhere", "fail" to badUrl))
        assertTrue(badUrl.await().last is ConnectSocketFail)

        val globalError = Recorder()
        Bridge.call("_uni-websocket", 6, globalError)
        // Nothing is listening on port 1 here, so the connection is refused and reported as an
        // error.
        val refused = UTSBridge.instance(Bridge.call("_uni-websocket", 0, opts("url" to "ws://127.0.0.1:1/")) as String)
        val taskError = Recorder()
        Bridge.call("_uni-websocket", 11, refused, taskError)
        // The task's own error listener gets a GeneralCallbackResult, while the global listener
        // gets an OnSocketErrorCallbackResult for the same failure.
        assertTrue(taskError.await().last is GeneralCallbackResult)
        assertTrue(globalError.last is OnSocketErrorCallbackResult)
        val sendFail = Recorder()
        Bridge.call("_uni-websocket", 7, refused, opts("data" to "x", "fail" to sendFail))
        // Sending on the refused task reaches its fail callback.
        assertTrue(sendFail.await().last is SendSocketMessageFail)

        // the task-less listener hears only the socket made last, with its own payload type
        server.enqueue(MockResponse().withWebSocketUpgrade(echo))
        val opened = Recorder()
        val task = UTSBridge.instance(Bridge.call("_uni-websocket", 0, opts("url" to wsUrl())) as String)
        Bridge.call("_uni-websocket", 9, task, opened)
        opened.await()
        // Shutting the server down drops the open socket, which raises a second error for the
        // task-less listener.
        server.shutdown()
        Bridge.settle(3000) { globalError.calls.size > 1 }
        // Exactly two errors are recorded: one from the refused socket and one from this dropped
        // one.
        assertEquals(2, globalError.calls.size)

        val badCode = Recorder()
        // Close code 1 is below 1000 and so not a valid WebSocket close code, and closing fails
        // with a closeSocket:fail message.
        Bridge.call("_uni-websocket", 8, task, opts("code" to 1, "fail" to badCode))
        assertTrue((badCode.await().last as GeneralCallbackResult).errMsg.startsWith("closeSocket:fail"))
    }
}
