/*
 * Registers one dispatcher with UTSBridge under the module name "ixvanor-secure-session" that maps
 * operation IDs 0 to 3 onto createGuestId, readSession, writeSession and removeSession. Each call
 * carries a callback at index 0, followed by the method's string arguments. The promise outcome is
 * delivered through that callback, while the dispatcher returns null at once. Argument counts are
 * checked before dispatch, and an unknown ID throws a UTSError.
 */
package uts.sdk.modules.ixvanorSecureSession

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

public open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("ixvanor-secure-session", { _operationID, _args ->
                if (numberEquals(_operationID, 0)) {
                    if (_args.size != 1) {
                        // The reported count leaves out the callback slot, so three arguments for
                        // createGuestId produce "got 2 parameters".
                        throw UTSError("createGuestId parameters length error, got ${_args.size - 1} parameters")
                    }
                    // On success the callback gets (result, null) and on failure (null, error), so
                    // the caller tells the outcome apart by which slot is non-null.
                    createGuestId().then({ _res -> (_args.getOrNull(0) as (result: Any?, error: Any?) -> Unit)(_res, null) }).`catch`{ _err -> (_args.getOrNull(0) as (result: Any?, error: Any?) -> Unit)(null, _err) }
                    return@registerUTSMethod null
                }
                if (numberEquals(_operationID, 1)) {
                    if (_args.size != 2) {
                        throw UTSError("readSession parameters length error, got ${_args.size - 1} parameters")
                    }
                    // If index 1 is not a String, the cast throws synchronously before any promise
                    // exists, so the callback is not invoked.
                    readSession(_args[1] as String).then({ _res -> (_args.getOrNull(0) as (result: Any?, error: Any?) -> Unit)(_res, null) }).`catch`{ _err -> (_args.getOrNull(0) as (result: Any?, error: Any?) -> Unit)(null, _err) }
                    return@registerUTSMethod null
                }
                if (numberEquals(_operationID, 2)) {
                    if (_args.size != 3) {
                        throw UTSError("writeSession parameters length error, got ${_args.size - 1} parameters")
                    }
                    // Indices 1 and 2 are passed positionally, in that order.
                    writeSession(_args[1] as String, _args[2] as String).then({ _res -> (_args.getOrNull(0) as (result: Any?, error: Any?) -> Unit)(_res, null) }).`catch`{ _err -> (_args.getOrNull(0) as (result: Any?, error: Any?) -> Unit)(null, _err) }
                    return@registerUTSMethod null
                }
                if (numberEquals(_operationID, 3)) {
                    if (_args.size != 2) {
                        throw UTSError("removeSession parameters length error, got ${_args.size - 1} parameters")
                    }
                    removeSession(_args[1] as String).then({ _res -> (_args.getOrNull(0) as (result: Any?, error: Any?) -> Unit)(_res, null) }).`catch`{ _err -> (_args.getOrNull(0) as (result: Any?, error: Any?) -> Unit)(null, _err) }
                    return@registerUTSMethod null
                }
                // The ID is formatted in base 10 for the message.
                throw UTSError("methodId ${_operationID.toString(10)} not found in module ixvanor-secure-session")
            })
        }
    }
}
