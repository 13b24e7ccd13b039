/*
 * Registers one dispatcher with UTSBridge under the module name "ixvanor-original-media". The
 * dispatcher maps a numeric method id and a positional parameter array onto the module's
 * functions. Each branch first checks the argument count, then casts the parameters and calls the
 * target. Synchronous targets return their value or Unit directly. Promise-returning targets get a
 * completion callback in params[0], and their outcome is delivered through it. JS callbacks arrive
 * as UTSCallback and are wrapped once into Kotlin lambdas cached in fnJS, so repeated calls with
 * the same callback pass the same function object.
 */
package uts.sdk.modules.ixvanorOriginalMedia

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds only a companion object, so registration runs without creating an instance.
 */
class UniUTSMethodRegister {
    companion object {
        /**
         * Until this runs, the bridge has no handler for this module name, so it must run before
         * any of the ids below are invoked.
         */
        fun registerUTSMethod() {
            // The lambda's result is returned to the caller as the value of the call: the
            // function's return value, Unit for void calls, or null for asynchronous ones.
            UTSBridge.registerUTSMethod("ixvanor-original-media") { methodId, params ->
                val parameterLength = params.size
                // Ids are matched with numberEquals rather than ==, because the bridge passes
                // methodId as a Number and its boxed type is not fixed.
                when {
                    numberEquals(methodId, 0) -> {
                        if (parameterLength != 1) {
                            throw UTSError("beginMediaTransfer parameters length error, got $parameterLength parameters")
                        }
                        // On the first call, a no-argument lambda that invokes the UTSCallback is
                        // built and stored in fnJS. Later calls with the same callback reuse that
                        // stored lambda, so beginMediaTransfer always receives the same function
                        // object for one callback.
                        return@registerUTSMethod beginMediaTransfer(((params[0] as UTSCallback).fnJS ?: (fun() {
                            (params[0] as UTSCallback).invoke()
                        }).also{(params[0] as UTSCallback).fnJS = it}) as () -> Unit)
                    }
                    numberEquals(methodId, 1) -> {
                        if (parameterLength != 1) {
                            throw UTSError("endMediaTransfer parameters length error, got $parameterLength parameters")
                        }
                        // A synchronous void call, so the branch answers with Unit once
                        // endMediaTransfer returns.
                        endMediaTransfer(params[0] as String)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 2) -> {
                        if (parameterLength != 2) {
                            // For promise-based ids, params[0] is the completion callback, so the
                            // reported count leaves it out. For example, 3 received parameters are
                            // reported as 2.
                            throw UTSError("chooseOriginalImages parameters length error, got ${parameterLength - 1} parameters")
                        }
                        // The dispatcher returns null at once, and the result arrives later only
                        // through params[0]. On success the callback gets (res, null), and on
                        // rejection it gets (null, err).
                        chooseOriginalImages(params[1] as Number).then({res -> (params[0] as (res: Any?, err: Any?) -> Unit)(res, null) }).`catch`{err -> (params[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 3) -> {
                        if (parameterLength != 3) {
                            throw UTSError("chooseOriginalFiles parameters length error, got ${parameterLength - 1} parameters")
                        }
                        // Because of the leading completion callback, the real arguments start at
                        // params[1]: a String at params[1] and a Number at params[2].
                        chooseOriginalFiles(params[1] as String, params[2] as Number).then({res -> (params[0] as (res: Any?, err: Any?) -> Unit)(res, null) }).`catch`{err -> (params[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 4) -> {
                        // This id takes no arguments and no completion callback, and its result
                        // goes straight back through the bridge.
                        if (parameterLength != 0) {
                            throw UTSError("nativeEditorAvailable parameters length error, got $parameterLength parameters")
                        }
                        return@registerUTSMethod nativeEditorAvailable()
                    }
                    numberEquals(methodId, 5) -> {
                        if (parameterLength != 3) {
                            throw UTSError("createEditorSession parameters length error, got ${parameterLength - 1} parameters")
                        }
                        // The payload callback at params[2] is wrapped and cached in fnJS the same
                        // way as in id 0, but it takes a String argument. The completion callback
                        // at params[0] still receives the promise outcome.
                        createEditorSession(params[1] as String, ((params[2] as UTSCallback).fnJS ?: (fun(payload: String) {
                            (params[2] as UTSCallback).invoke(payload)
                        }).also{(params[2] as UTSCallback).fnJS = it}) as (payload: String) -> Unit).then({res -> (params[0] as (res: Any?, err: Any?) -> Unit)(res, null) }).`catch`{err -> (params[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 6) -> {
                        if (parameterLength != 3) {
                            throw UTSError("updateEditorSession parameters length error, got ${parameterLength - 1} parameters")
                        }
                        // The promise outcome goes to the callback at params[0], while the two
                        // String arguments come from params[1] and params[2].
                        updateEditorSession(params[1] as String, params[2] as String).then({res -> (params[0] as (res: Any?, err: Any?) -> Unit)(res, null) }).`catch`{err -> (params[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 7) -> {
                        if (parameterLength != 2) {
                            throw UTSError("attachEditorSurface parameters length error, got $parameterLength parameters")
                        }
                        // Synchronous ids carry no completion callback, so their arguments start
                        // at params[0]. Here params[1] must be a UniNativeViewElement, or the cast
                        // throws.
                        attachEditorSurface(params[0] as String, params[1] as UniNativeViewElement)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 8) -> {
                        if (parameterLength != 1) {
                            throw UTSError("playEditorSession parameters length error, got $parameterLength parameters")
                        }
                        // Ids 8 and 9 each take only the String at params[0] and return Unit.
                        playEditorSession(params[0] as String)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 9) -> {
                        if (parameterLength != 1) {
                            throw UTSError("pauseEditorSession parameters length error, got $parameterLength parameters")
                        }
                        pauseEditorSession(params[0] as String)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 10) -> {
                        if (parameterLength != 2) {
                            throw UTSError("seekEditorSession parameters length error, got $parameterLength parameters")
                        }
                        // The second argument is passed on as a Number, with no conversion here.
                        seekEditorSession(params[0] as String, params[1] as Number)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 11) -> {
                        if (parameterLength != 3) {
                            throw UTSError("renderEditorSession parameters length error, got ${parameterLength - 1} parameters")
                        }
                        // The progress callback at params[2] is wrapped once and cached in fnJS.
                        // After that, each progress value is forwarded through the same
                        // UTSCallback until the promise settles at params[0].
                        renderEditorSession(params[1] as String, ((params[2] as UTSCallback).fnJS ?: (fun(progress: Number) {
                            (params[2] as UTSCallback).invoke(progress)
                        }).also{(params[2] as UTSCallback).fnJS = it}) as (progress: Number) -> Unit).then({res -> (params[0] as (res: Any?, err: Any?) -> Unit)(res, null) }).`catch`{err -> (params[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 12) -> {
                        if (parameterLength != 4) {
                            throw UTSError("renderEditorAudioSession parameters length error, got ${parameterLength - 1} parameters")
                        }
                        // This id expects four parameters: the completion callback, two Strings,
                        // and a progress callback at params[3], wrapped the same way as in id 11.
                        renderEditorAudioSession(params[1] as String, params[2] as String, ((params[3] as UTSCallback).fnJS ?: (fun(progress: Number) {
                            (params[3] as UTSCallback).invoke(progress)
                        }).also{(params[3] as UTSCallback).fnJS = it}) as (progress: Number) -> Unit).then({res -> (params[0] as (res: Any?, err: Any?) -> Unit)(res, null) }).`catch`{err -> (params[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 13) -> {
                        if (parameterLength != 1) {
                            throw UTSError("cancelEditorRender parameters length error, got $parameterLength parameters")
                        }
                        // Ids 13, 14 and 15 share one shape: a single String at params[0] and a
                        // Unit result.
                        cancelEditorRender(params[0] as String)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 14) -> {
                        if (parameterLength != 1) {
                            throw UTSError("disposeEditorSession parameters length error, got $parameterLength parameters")
                        }
                        disposeEditorSession(params[0] as String)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 15) -> {
                        if (parameterLength != 1) {
                            throw UTSError("releaseEditorOutput parameters length error, got $parameterLength parameters")
                        }
                        releaseEditorOutput(params[0] as String)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 16) -> {
                        if (parameterLength != 2) {
                            throw UTSError("inspectEditorAudio parameters length error, got ${parameterLength - 1} parameters")
                        }
                        // Ids 16 and 17 each take one String at params[1], and their promise
                        // outcome is routed to params[0].
                        inspectEditorAudio(params[1] as String).then({res -> (params[0] as (res: Any?, err: Any?) -> Unit)(res, null) }).`catch`{err -> (params[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 17) -> {
                        if (parameterLength != 2) {
                            throw UTSError("exportEditorDocuments parameters length error, got ${parameterLength - 1} parameters")
                        }
                        exportEditorDocuments(params[1] as String).then({res -> (params[0] as (res: Any?, err: Any?) -> Unit)(res, null) }).`catch`{err -> (params[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 18) -> {
                        if (parameterLength != 3) {
                            throw UTSError("exportMediaFile parameters length error, got ${parameterLength - 1} parameters")
                        }
                        // Two Strings at params[1] and params[2] make three parameters in total,
                        // counting the completion callback.
                        exportMediaFile(params[1] as String, params[2] as String).then({res -> (params[0] as (res: Any?, err: Any?) -> Unit)(res, null) }).`catch`{err -> (params[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 19) -> {
                        if (parameterLength != 1) {
                            // The only parameter is the completion callback. A wrong count is
                            // reported as parameterLength - 1, so receiving 2 parameters gives
                            // "got 1".
                            throw UTSError("getEditorExportProfiles parameters length error, got ${parameterLength - 1} parameters")
                        }
                        // getEditorExportProfiles takes no arguments, and its result or error is
                        // delivered only through params[0].
                        getEditorExportProfiles().then({res -> (params[0] as (res: Any?, err: Any?) -> Unit)(res, null) }).`catch`{err -> (params[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 20) -> {
                        if (parameterLength != 1) {
                            throw UTSError("selectedMediaByteSize parameters length error, got $parameterLength parameters")
                        }
                        // Unlike the promise-based ids, this id returns selectedMediaByteSize's
                        // value directly to the caller.
                        return@registerUTSMethod selectedMediaByteSize(params[0] as String)
                    }
                    else -> {
                        // Any id outside 0 to 20 throws. The id is printed in base 10, so an id of
                        // 21 reads "methodId 21 not found".
                        throw UTSError("methodId ${methodId.toString(10)} not found in module ixvanor-original-media")
                    }
                }
            }
        }
    }
}
