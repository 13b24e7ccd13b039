/*
 * Routes calls from the JavaScript side of the "_uni-websocket" module to native Kotlin websocket
 * functions. registerUTSMethod installs one dispatcher keyed by a numeric methodId. For each call,
 * the dispatcher checks the argument count, turns UTSJSONObject option bags into typed option
 * objects through the createUTS* factories, and wraps each UTSCallback in a Kotlin function value
 * that it caches on the callback's fnJS field. Ids 0 to 6 call module-level functions. Ids 7 to 12
 * cast their first argument to SocketTask and call that task's methods. Id 0 passes
 * connectSocket's result to registerJavaScriptClassInstance before returning it.
 */
package uts.sdk.modules.DCloudUniWebsocket

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds only a companion object of static helpers, so there is no per-instance state and nothing
 * to construct before calling registerUTSMethod.
 */
open class UniUTSMethodRegister {
    companion object {
        /**
         * Builds CloseSocketOptions from a loose JSON bag. code and reason use nullable casts, so
         * a missing or null key gives null, but a value of another type throws ClassCastException.
         * Each of success, fail and complete is set only when its key exists and is non-null;
         * otherwise that field is null.
         */
        fun createUTSCloseSocketOptions(options: UTSJSONObject): CloseSocketOptions {
            return CloseSocketOptions(code = options.get("code") as Number?, reason = options.get("reason") as String?, success = if (options.hasOwnProperty("success") && options.get("success") != null) run {
                val fn = options.get("success") as UTSCallback
                // Reuses the wrapper already stored on the callback, so converting the same JS
                // callback twice yields the same Kotlin function object instead of a new one each
                // time.
                var f = fn.fnJS
                if (f == null) {
                    // The wrapper looks up options.get("success") again when it runs instead of
                    // capturing fn, so it invokes whatever the options object holds at call time.
                    f = fun(result: GeneralCallbackResult) {
                        (options.get("success") as UTSCallback).invoke(result)
                    }
                    // Caches the new wrapper on the callback so the next conversion of this
                    // callback takes the reuse path above.
                    fn.fnJS = f
                }
                // fnJS holds an untyped value, so the cast restores the function type that the
                // options constructor expects.
                f as (GeneralCallbackResult) -> Unit
            } else null, fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) run {
                // Same lookup, wrap and cache steps as success, applied to the fail key.
                val fn = options.get("fail") as UTSCallback
                var f = fn.fnJS
                if (f == null) {
                    f = fun(result: GeneralCallbackResult) {
                        (options.get("fail") as UTSCallback).invoke(result)
                    }
                    fn.fnJS = f
                }
                f as (GeneralCallbackResult) -> Unit
            } else null, complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) run {
                // Same steps again for complete, which shares the GeneralCallbackResult parameter
                // type with success and fail in the close options.
                val fn = options.get("complete") as UTSCallback
                var f = fn.fnJS
                if (f == null) {
                    f = fun(result: GeneralCallbackResult) {
                        (options.get("complete") as UTSCallback).invoke(result)
                    }
                    fn.fnJS = f
                }
                f as (GeneralCallbackResult) -> Unit
            } else null)
        }

        /**
         * url is cast to a non-null String, so a missing or null url throws here before any socket
         * work starts. header and protocols are nullable and become null when absent. The
         * protocols cast is unchecked, so element types are not verified at this point.
         */
        fun createUTSConnectSocketOptions(options: UTSJSONObject): ConnectSocketOptions {
            return ConnectSocketOptions(url = options.get("url") as String, header = options.get("header") as UTSJSONObject?, protocols = options.get("protocols") as UTSArray<String>?, success = if (options.hasOwnProperty("success") && options.get("success") != null) run {
                val fn = options.get("success") as UTSCallback
                var f = fn.fnJS
                if (f == null) {
                    // The success wrapper takes ConnectSocketSuccess and fail takes
                    // ConnectSocketFail, so each callback receives its own result type.
                    f = fun(success: ConnectSocketSuccess) {
                        (options.get("success") as UTSCallback).invoke(success)
                    }
                    fn.fnJS = f
                }
                f as (ConnectSocketSuccess) -> Unit
            } else null, fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) run {
                val fn = options.get("fail") as UTSCallback
                var f = fn.fnJS
                if (f == null) {
                    f = fun(fail: ConnectSocketFail) {
                        (options.get("fail") as UTSCallback).invoke(fail)
                    }
                    fn.fnJS = f
                }
                f as (ConnectSocketFail) -> Unit
            } else null, complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) run {
                val fn = options.get("complete") as UTSCallback
                var f = fn.fnJS
                if (f == null) {
                    // complete takes Any?, so the value handed to the JS callback is untyped here.
                    f = fun(complete: Any?) {
                        (options.get("complete") as UTSCallback).invoke(complete)
                    }
                    fn.fnJS = f
                }
                f as (Any?) -> Unit
            } else null)
        }

        fun createUTSSendSocketMessageOptions(options: UTSJSONObject): SendSocketMessageOptions {
            // data is cast to non-null Any, so any payload type is accepted, but a missing or null
            // data key throws.
            return SendSocketMessageOptions(data = options.get("data") as Any, success = if (options.hasOwnProperty("success") && options.get("success") != null) run {
                val fn = options.get("success") as UTSCallback
                var f = fn.fnJS
                if (f == null) {
                    f = fun(success: GeneralCallbackResult) {
                        (options.get("success") as UTSCallback).invoke(success)
                    }
                    fn.fnJS = f
                }
                f as (GeneralCallbackResult) -> Unit
            } else null, fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) run {
                val fn = options.get("fail") as UTSCallback
                var f = fn.fnJS
                if (f == null) {
                    // Only fail has its own result type here; success uses GeneralCallbackResult
                    // and complete uses Any?.
                    f = fun(fail: SendSocketMessageFail) {
                        (options.get("fail") as UTSCallback).invoke(fail)
                    }
                    fn.fnJS = f
                }
                f as (SendSocketMessageFail) -> Unit
            } else null, complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) run {
                val fn = options.get("complete") as UTSCallback
                var f = fn.fnJS
                if (f == null) {
                    f = fun(complete: Any?) {
                        (options.get("complete") as UTSCallback).invoke(complete)
                    }
                    fn.fnJS = f
                }
                f as (Any?) -> Unit
            } else null)
        }

        /**
         * Must run before JavaScript invokes any method of the module, since the dispatcher below
         * is the only path from the bridge into connectSocket, sendSocketMessage and the other
         * calls.
         */
        fun registerUTSMethod() {
            // Receives a method id and a positional argument array from the bridge and returns the
            // call's result, or Unit for calls with no value.
            UTSBridge.registerUTSMethod("_uni-websocket", fun(methodId: Number, params: Array<Any?>): Any? {
                // numberEquals compares by numeric value, so an id arriving as a non-integer
                // Number type with value 0 still selects this branch.
                if (numberEquals(methodId, 0)) {
                    // Each branch requires an exact argument count. For example, calling
                    // connectSocket with two arguments throws "got 2 parameters" before any cast
                    // runs.
                    if (params.size != 1) {
                        throw UTSError("connectSocket parameters length error, got " + params.size + " parameters")
                    }
                    // The only branch that returns a value. The task from connectSocket goes
                    // through registerJavaScriptClassInstance, and its return value is what the
                    // dispatcher returns.
                    return UTSBridge.registerJavaScriptClassInstance(connectSocket(createUTSConnectSocketOptions(params[0] as UTSJSONObject)))
                } else if (numberEquals(methodId, 1)) {
                    if (params.size != 1) {
                        throw UTSError("sendSocketMessage parameters length error, got " + params.size + " parameters")
                    }
                    sendSocketMessage(createUTSSendSocketMessageOptions(params[0] as UTSJSONObject))
                    // Returns Unit rather than null for calls without a result, like every other
                    // void branch below.
                    return Unit
                } else if (numberEquals(methodId, 2)) {
                    if (params.size != 1) {
                        throw UTSError("closeSocket parameters length error, got " + params.size + " parameters")
                    }
                    closeSocket(createUTSCloseSocketOptions(params[0] as UTSJSONObject))
                    return Unit
                } else if (numberEquals(methodId, 3)) {
                    if (params.size != 1) {
                        throw UTSError("onSocketOpen parameters length error, got " + params.size + " parameters")
                    }
                    // For listener registration the single argument is the callback itself, not an
                    // options object, so no factory is involved.
                    val fn = params[0] as UTSCallback
                    var f = fn.fnJS
                    if (f == null) {
                        // The wrapper captures the params array and reads params[0] when it fires,
                        // rather than capturing fn.
                        f = fun(result: OnSocketOpenCallbackResult) {
                            (params[0] as UTSCallback).invoke(result)
                        }
                        fn.fnJS = f
                    }
                    // Hands the cached or new wrapper to the module-level listener registration.
                    onSocketOpen(f as (OnSocketOpenCallbackResult) -> Unit)
                    return Unit
                } else if (numberEquals(methodId, 4)) {
                    if (params.size != 1) {
                        throw UTSError("onSocketMessage parameters length error, got " + params.size + " parameters")
                    }
                    val fn = params[0] as UTSCallback
                    var f = fn.fnJS
                    if (f == null) {
                        f = fun(result: OnSocketMessageCallbackResult) {
                            (params[0] as UTSCallback).invoke(result)
                        }
                        fn.fnJS = f
                    }
                    onSocketMessage(f as (OnSocketMessageCallbackResult) -> Unit)
                    return Unit
                } else if (numberEquals(methodId, 5)) {
                    if (params.size != 1) {
                        throw UTSError("onSocketClose parameters length error, got " + params.size + " parameters")
                    }
                    val fn = params[0] as UTSCallback
                    var f = fn.fnJS
                    if (f == null) {
                        f = fun(result: OnSocketCloseCallbackResult) {
                            (params[0] as UTSCallback).invoke(result)
                        }
                        fn.fnJS = f
                    }
                    onSocketClose(f as (OnSocketCloseCallbackResult) -> Unit)
                    return Unit
                } else if (numberEquals(methodId, 6)) {
                    if (params.size != 1) {
                        throw UTSError("onSocketError parameters length error, got " + params.size + " parameters")
                    }
                    val fn = params[0] as UTSCallback
                    var f = fn.fnJS
                    if (f == null) {
                        f = fun(result: OnSocketErrorCallbackResult) {
                            (params[0] as UTSCallback).invoke(result)
                        }
                        fn.fnJS = f
                    }
                    onSocketError(f as (OnSocketErrorCallbackResult) -> Unit)
                    return Unit
                } else if (numberEquals(methodId, 7)) {
                    if (params.size != 2) {
                        // The reported count subtracts one because params[0] is the task, not a
                        // caller argument. For example, three params report "got 2 parameters".
                        throw UTSError("SocketTask.send parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as SocketTask).send(createUTSSendSocketMessageOptions(params[1] as UTSJSONObject))
                    return Unit
                } else if (numberEquals(methodId, 8)) {
                    if (params.size != 2) {
                        throw UTSError("SocketTask.close parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as SocketTask).close(createUTSCloseSocketOptions(params[1] as UTSJSONObject))
                    return Unit
                } else if (numberEquals(methodId, 9)) {
                    if (params.size != 2) {
                        throw UTSError("SocketTask.onOpen parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // In ids 9 to 12, params[0] is the task and params[1] is the callback, so the
                    // wrapper reads params[1] when it fires.
                    val task = params[0] as SocketTask
                    val fn = params[1] as UTSCallback
                    var f = fn.fnJS
                    if (f == null) {
                        f = fun(result: OnSocketOpenCallbackResult) {
                            (params[1] as UTSCallback).invoke(result)
                        }
                        fn.fnJS = f
                    }
                    task.onOpen(f as (OnSocketOpenCallbackResult) -> Unit)
                    return Unit
                } else if (numberEquals(methodId, 10)) {
                    if (params.size != 2) {
                        throw UTSError("SocketTask.onClose parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    val task = params[0] as SocketTask
                    val fn = params[1] as UTSCallback
                    var f = fn.fnJS
                    if (f == null) {
                        // Unlike the other task listeners, onClose takes an untyped Any? argument.
                        f = fun(result: Any?) {
                            (params[1] as UTSCallback).invoke(result)
                        }
                        fn.fnJS = f
                    }
                    task.onClose(f as (Any?) -> Unit)
                    return Unit
                } else if (numberEquals(methodId, 11)) {
                    if (params.size != 2) {
                        throw UTSError("SocketTask.onError parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    val task = params[0] as SocketTask
                    val fn = params[1] as UTSCallback
                    var f = fn.fnJS
                    if (f == null) {
                        // The task's onError receives GeneralCallbackResult, while the
                        // module-level onSocketError uses OnSocketErrorCallbackResult.
                        f = fun(result: GeneralCallbackResult) {
                            (params[1] as UTSCallback).invoke(result)
                        }
                        fn.fnJS = f
                    }
                    task.onError(f as (GeneralCallbackResult) -> Unit)
                    return Unit
                } else if (numberEquals(methodId, 12)) {
                    if (params.size != 2) {
                        throw UTSError("SocketTask.onMessage parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    val task = params[0] as SocketTask
                    val fn = params[1] as UTSCallback
                    var f = fn.fnJS
                    if (f == null) {
                        f = fun(result: OnSocketMessageCallbackResult) {
                            (params[1] as UTSCallback).invoke(result)
                        }
                        fn.fnJS = f
                    }
                    task.onMessage(f as (OnSocketMessageCallbackResult) -> Unit)
                    return Unit
                }
                // Reached by any id outside 0 to 12. For example, id 13 throws "methodId 13 not
                // found in module _uni-websocket", with the id formatted in base 10.
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-websocket")
            })
        }
    }
}
