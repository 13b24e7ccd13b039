/*
 * Registers the ixvanor-accessibility bridge dispatcher, which routes a numeric methodId to one of
 * five handlers. Each branch checks the exact argument count, casts the positional arguments to
 * the expected types and then calls the module function. Methods 0 to 2 take a (res, err) callback
 * in args[0], start a promise and return null at once, answering later through that callback.
 * Methods 3 and 4 take no callback and return the function's value directly.
 */
package uts.sdk.modules.ixvanorAccessibility

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            // Whatever the when-branch yields is what the bridge hands back synchronously, so the
            // promise-based branches yield null.
            UTSBridge.registerUTSMethod("ixvanor-accessibility", { methodId, args -> when {
                    numberEquals(methodId, 0) -> {
                        // Seven slots are the callback plus six parameters, so the message
                        // subtracts one: 8 slots reports "got 7 parameters".
                        if (args.size != 7) {
                            throw UTSError("bindNativeControl parameters length error, got ${args.size - 1} parameters")
                        }
                        // Each "as" cast throws ClassCastException on a type mismatch, so the
                        // caller's argument order must match these indices exactly.
                        val element = args[1] as UniElement
                        val label = args[2] as String
                        val role = args[3] as String
                        val enabled = args[4] as Boolean
                        val selected = args[5] as Boolean
                        val checked = args[6] as Boolean
                        // args[0] 是前端传入的 (res, err) 回调
                        bindNativeControl(element, label, role, enabled, selected, checked).then { res -> (args[0] as (res: Any?, err: Any?) -> Unit)(res, null) }.`catch` { err -> (args[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        // Null returns right away; later, success calls back as (res, null) and
                        // rejection as (null, err), so exactly one side is set.
                        null
                    }
                    numberEquals(methodId, 1) -> {
                        // Six slots here are the callback plus five parameters; unlike method 0
                        // there is no checked flag.
                        if (args.size != 6) {
                            throw UTSError("bindNativeSemantics parameters length error, got ${args.size - 1} parameters")
                        }
                        val element = args[1] as UniElement
                        val label = args[2] as String
                        val role = args[3] as String
                        val enabled = args[4] as Boolean
                        val selected = args[5] as Boolean
                        bindNativeSemantics(element, label, role, enabled, selected).then { res -> (args[0] as (res: Any?, err: Any?) -> Unit)(res, null) }.`catch` { err -> (args[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        null
                    }
                    numberEquals(methodId, 2) -> {
                        if (args.size != 6) {
                            throw UTSError("updateNativeControl parameters length error, got ${args.size - 1} parameters")
                        }
                        // After binding, a control is addressed by a token string instead of the
                        // element, and role is no longer passed.
                        val token = args[1] as String
                        val label = args[2] as String
                        val enabled = args[3] as Boolean
                        val selected = args[4] as Boolean
                        val checked = args[5] as Boolean
                        updateNativeControl(token, label, enabled, selected, checked).then { res -> (args[0] as (res: Any?, err: Any?) -> Unit)(res, null) }.`catch` { err -> (args[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        null
                    }
                    numberEquals(methodId, 3) -> {
                        // With no callback slot, arguments start at args[0] and the message
                        // reports args.size unchanged.
                        if (args.size != 4) {
                            throw UTSError("updateNativeSemantics parameters length error, got ${args.size} parameters")
                        }
                        val token = args[0] as String
                        val label = args[1] as String
                        val enabled = args[2] as Boolean
                        val selected = args[3] as Boolean
                        // The value of updateNativeSemantics becomes the bridge's synchronous
                        // return value.
                        updateNativeSemantics(token, label, enabled, selected)
                    }
                    numberEquals(methodId, 4) -> {
                        if (args.size != 1) {
                            throw UTSError("unbindNativeSemantics parameters length error, got ${args.size} parameters")
                        }
                        val token = args[0] as String
                        // The token is the only input, and the result is returned directly like
                        // method 3.
                        unbindNativeSemantics(token)
                    }
                    else ->
                        throw UTSError("methodId ${methodId.toString(10)} not found in module ixvanor-accessibility")
                }
             })
        }
    }
}
