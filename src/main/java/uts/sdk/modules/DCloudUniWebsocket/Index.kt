/*
 * WebSocket API built on OkHttp. connectSocket builds a request from the url, header and
 * protocols, starts a SocketTask, and makes it the socket that the task-less functions act on.
 * Each SocketTask turns OkHttp listener events, which arrive on OkHttp's threads, into UI-thread
 * calls to its own listeners. While it is still lastSocket, it also calls the matching global
 * listener list. Every result, including success and fail of connect, send and close, is delivered
 * through ThreadManager.runOnUI. Each listener list is guarded by its own monitor for adding and
 * copying.
 */
package uts.sdk.modules.DCloudUniWebsocket

import io.dcloud.uniapp.UniError
import io.dcloud.uniappxv.utils.ThreadManager
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import uts.sdk.modules.DCloudUniNetwork.NetworkErrorCode
import uts.sdk.modules.DCloudUniNetwork.headerObject
import uts.sdk.modules.DCloudUniNetwork.headersOf

// Constructor parameters keep the names UniUTSMethodRegister passes.

open class ConnectSocketOptions(
    var url: String,
    var header: UTSJSONObject?,
    var protocols: UTSArray<String>?,
    var success: ((ConnectSocketSuccess) -> Unit)?,
    var fail: ((ConnectSocketFail) -> Unit)?,
    var complete: ((Any?) -> Unit)?
)

open class SendSocketMessageOptions(
    var data: Any,
    var success: ((GeneralCallbackResult) -> Unit)?,
    var fail: ((SendSocketMessageFail) -> Unit)?,
    var complete: ((Any?) -> Unit)?
)

open class CloseSocketOptions(
    var code: Number?,
    var reason: String?,
    var success: ((GeneralCallbackResult) -> Unit)?,
    var fail: ((GeneralCallbackResult) -> Unit)?,
    var complete: ((GeneralCallbackResult) -> Unit)?
)

open class GeneralCallbackResult(var errMsg: String)

open class ConnectSocketSuccess(var errMsg: String)

open class ConnectSocketFail(errCode: Number, errMsg: String) : UniError("uni-connectSocket", errCode, errMsg)

open class SendSocketMessageFail(errCode: Number, errMsg: String) : UniError("uni-sendSocketMessage", errCode, errMsg)

open class OnSocketOpenCallbackResult(var header: Any)

open class OnSocketMessageCallbackResult(var data: Any)

open class OnSocketCloseCallbackResult(var code: Number, var reason: String)

open class OnSocketErrorCallbackResult(var errMsg: String)

/**
 * One client serves all sockets and is created on first use.
 */
private val client: OkHttpClient by lazy { OkHttpClient() }

private fun onUI(block: () -> Unit) = ThreadManager.runOnUI(block)

/** The socket the task-less API (sendSocketMessage, closeSocket, onSocket*) acts on: the last one connectSocket made. */
@Volatile
private var lastSocket: SocketTask? = null
/**
 * Global listeners only hear events from the socket that is lastSocket when the event is
 * delivered.
 */
private val globalOpen = mutableListOf<(OnSocketOpenCallbackResult) -> Unit>()
private val globalMessage = mutableListOf<(OnSocketMessageCallbackResult) -> Unit>()
private val globalClose = mutableListOf<(OnSocketCloseCallbackResult) -> Unit>()
private val globalError = mutableListOf<(OnSocketErrorCallbackResult) -> Unit>()

/**
 * The list is copied under its lock and the copy is called outside it. A listener that adds
 * another listener therefore causes no concurrent modification, and the new one hears only later
 * events.
 */
private fun <T> List<(T) -> Unit>.emit(result: T) = synchronized(this) { toList() }.forEach { it(result) }

private fun <T> MutableList<T>.addSync(item: T) = synchronized(this) { add(item) }

open class SocketTask internal constructor() {
    @Volatile private var webSocket: WebSocket? = null
    @Volatile private var open = false
    private val openListeners = mutableListOf<(OnSocketOpenCallbackResult) -> Unit>()
    private val messageListeners = mutableListOf<(OnSocketMessageCallbackResult) -> Unit>()
    private val closeListeners = mutableListOf<(Any?) -> Unit>()
    private val errorListeners = mutableListOf<(GeneralCallbackResult) -> Unit>()

    internal fun connect(request: Request) {
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                open = true
                val header = headerObject(response.headers)
                onUI {
                    val result = OnSocketOpenCallbackResult(header)
                    openListeners.emit(result)
                    // This is checked when the UI block runs, so a socket replaced meanwhile by a
                    // newer connectSocket no longer reaches the global listeners.
                    if (lastSocket === this@SocketTask) globalOpen.emit(result)
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) = message(text)

            // Binary frames reach listeners as an ArrayBuffer, and text frames as the String.
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) = message(ArrayBuffer(bytes.toByteArray()))

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answering the peer's close frame with the same code and reason completes the
                // closing handshake, after which onClosed follows.
                webSocket.close(code, reason)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                open = false
                onUI {
                    val result = OnSocketCloseCallbackResult(code, reason)
                    closeListeners.emit(result)
                    if (lastSocket === this@SocketTask) globalClose.emit(result)
                }
            }

            // Failure ends the socket without onClosed, so close listeners are not called.
            // Per-task error listeners get a GeneralCallbackResult, while global ones get an
            // OnSocketErrorCallbackResult with the same message.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                open = false
                val msg = t.message ?: t.javaClass.simpleName
                onUI {
                    errorListeners.emit(GeneralCallbackResult(msg))
                    if (lastSocket === this@SocketTask) globalError.emit(OnSocketErrorCallbackResult(msg))
                }
            }
        })
    }

    private fun message(data: Any) = onUI {
        val result = OnSocketMessageCallbackResult(data)
        messageListeners.emit(result)
        if (lastSocket === this) globalMessage.emit(result)
    }

    fun send(options: SendSocketMessageOptions) {
        val ws = webSocket
        // Sending fails in three cases: the socket has not opened yet, it has closed or failed, or
        // OkHttp refuses the frame. OkHttp's send returns false once the socket is closing or its
        // outgoing queue is full. An ArrayBuffer goes as a binary frame; anything else goes as its
        // toString text.
        val sent = open && ws != null && when (val data = options.data) {
            is ArrayBuffer -> ws.send(data.bytes.toByteString())
            else -> ws.send(data.toString())
        }
        onUI {
            if (sent) {
                val result = GeneralCallbackResult("sendSocketMessage:ok")
                options.success?.invoke(result)
                options.complete?.invoke(result)
            } else {
                val result = SendSocketMessageFail(10002, "sendSocketMessage:fail socket is not open")
                options.fail?.invoke(result)
                options.complete?.invoke(result)
            }
        }
    }

    fun close(options: CloseSocketOptions) {
        val ws = webSocket
        // The code defaults to 1000. OkHttp throws IllegalArgumentException for a code it rejects,
        // and that message is reported as fail. close returns false when closing has already
        // started.
        val error = if (ws == null) "socket is not connected" else try {
            if (ws.close(options.code?.toInt() ?: 1000, options.reason)) null else "socket is already closing"
        } catch (e: IllegalArgumentException) {
            e.message
        }
        onUI {
            val result = GeneralCallbackResult(if (error == null) "closeSocket:ok" else "closeSocket:fail $error")
            if (error == null) options.success?.invoke(result) else options.fail?.invoke(result)
            options.complete?.invoke(result)
        }
    }

    fun onOpen(callback: (OnSocketOpenCallbackResult) -> Unit) {
        openListeners.addSync(callback)
    }

    fun onClose(callback: (Any?) -> Unit) {
        closeListeners.addSync(callback)
    }

    fun onError(callback: (GeneralCallbackResult) -> Unit) {
        errorListeners.addSync(callback)
    }

    fun onMessage(callback: (OnSocketMessageCallbackResult) -> Unit) {
        messageListeners.addSync(callback)
    }
}

/**
 * If building the request throws IllegalArgumentException, the task is still returned but never
 * connects, and lastSocket keeps the previous socket. success only means the connection was
 * started; onOpen or onError tells how it turns out.
 */
fun connectSocket(options: ConnectSocketOptions): SocketTask {
    val task = SocketTask()
    val request = try {
        val headers = headersOf(options.header).newBuilder()
        // All protocols go in one header, joined as "chat, json".
        options.protocols?.takeIf { it.isNotEmpty() }?.let { headers.add("Sec-WebSocket-Protocol", it.joinToString(", ")) }
        Request.Builder().url(options.url).headers(headers.build()).build()
    } catch (e: IllegalArgumentException) {
        onUI {
            val result = ConnectSocketFail(NetworkErrorCode.INVALID_URL, "connectSocket:fail invalid url: ${e.message}")
            options.fail?.invoke(result)
            options.complete?.invoke(result)
        }
        return task
    }
    // lastSocket is replaced before connecting, so the older socket's events stop reaching the
    // global listeners.
    lastSocket = task
    task.connect(request)
    onUI {
        val result = ConnectSocketSuccess("connectSocket:ok")
        options.success?.invoke(result)
        options.complete?.invoke(result)
    }
    return task
}

fun sendSocketMessage(options: SendSocketMessageOptions) {
    val socket = lastSocket
    // Delegates to lastSocket even after it has closed, in which case send fails with "socket is
    // not open".
    if (socket != null) return socket.send(options)
    onUI {
        val result = SendSocketMessageFail(10002, "sendSocketMessage:fail no socket is open")
        options.fail?.invoke(result)
        options.complete?.invoke(result)
    }
}

fun closeSocket(options: CloseSocketOptions) {
    val socket = lastSocket
    if (socket != null) return socket.close(options)
    onUI {
        val result = GeneralCallbackResult("closeSocket:fail no socket is open")
        options.fail?.invoke(result)
        options.complete?.invoke(result)
    }
}

fun onSocketOpen(callback: (OnSocketOpenCallbackResult) -> Unit) {
    globalOpen.addSync(callback)
}

fun onSocketMessage(callback: (OnSocketMessageCallbackResult) -> Unit) {
    globalMessage.addSync(callback)
}

fun onSocketClose(callback: (OnSocketCloseCallbackResult) -> Unit) {
    globalClose.addSync(callback)
}

fun onSocketError(callback: (OnSocketErrorCallbackResult) -> Unit) {
    globalError.addSync(callback)
}
