/*
 * Registers a bridge handler for the module "_uni-requestSystemPermission" that routes calls by
 * numeric method id. Only id 0 is handled: it takes one options object, converts it to
 * RequestSystemPermissionOptions and passes the result to requestSystemPermission. The conversion
 * reads the permissions array and turns the optional success, fail and complete callbacks into
 * typed Kotlin functions. The bridge can route calls to this module only after registerUTSMethod
 * has run.
 */
package uts.sdk.modules.DCloudUniRequestSystemPermission

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            // Any method id other than 0 throws; for example, methodId 1 produces "methodId 1 not
            // found in module _uni-requestSystemPermission".
            UTSBridge.registerUTSMethod("_uni-requestSystemPermission") { methodId, params ->
                if (numberEquals(methodId, 0)) {
                    // Exactly one argument is accepted, so zero or two arguments throw a UTSError
                    // that reports the count received.
                    if (params.size != 1) {
                        throw UTSError(
                            "requestSystemPermission parameters length error, got ${params.size} parameters",
                        )
                    }
                    // If params[0] is not a JSON object, the cast fails with a cast exception
                    // instead of a UTSError.
                    requestSystemPermission(
                        createUTSRequestSystemPermissionOptions(params[0] as UTSJSONObject),
                    )
                } else {
                    throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-requestSystemPermission")
                }
            }
        }

        // Each JS callback is wrapped once and the wrapper is cached on the callback as fnJS.
        fun createUTSRequestSystemPermissionOptions(options: UTSJSONObject): RequestSystemPermissionOptions {
            // The permissions value is cast unchecked to UTSArray<String>, so a missing key fails
            // at this cast.
            return RequestSystemPermissionOptions(
                options.get("permissions") as UTSArray<String>,
                if (options.hasOwnProperty("success") && options.get("success") != null) {
                    val successFnJS = (options.get("success") as UTSCallback).fnJS
                    // Returning the cached wrapper means repeated calls with the same JS callback
                    // get the same Kotlin function object.
                    if (successFnJS != null) {
                        successFnJS as ((success: RequestSystemPermissionSuccess) -> Unit)
                    } else {
                        val newSuccessFnJS: ((success: RequestSystemPermissionSuccess) -> Unit) = { success: RequestSystemPermissionSuccess ->
                            (options.get("success") as UTSCallback)(success)
                        }
                        (options.get("success") as UTSCallback).fnJS = newSuccessFnJS
                        newSuccessFnJS
                    }
                } else {
                    null
                },
                if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    // Fail follows the same absent-or-null check and caching as success, but its
                    // wrapper is stored on the fail callback.
                    val failFnJS = (options.get("fail") as UTSCallback).fnJS
                    if (failFnJS != null) {
                        failFnJS as ((fail: RequestSystemPermissionFail) -> Unit)
                    } else {
                        val newFailFnJS: ((fail: RequestSystemPermissionFail) -> Unit) = { fail: RequestSystemPermissionFail ->
                            (options.get("fail") as UTSCallback)(fail)
                        }
                        (options.get("fail") as UTSCallback).fnJS = newFailFnJS
                        newFailFnJS
                    }
                } else {
                    null
                },
                if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    // Complete's wrapper accepts Any, so it forwards whatever result value it is
                    // given.
                    val completeFnJS = (options.get("complete") as UTSCallback).fnJS
                    if (completeFnJS != null) {
                        completeFnJS as ((result: Any) -> Unit)
                    } else {
                        val newCompleteFnJS: ((result: Any) -> Unit) = { result: Any ->
                            (options.get("complete") as UTSCallback)(result)
                        }
                        (options.get("complete") as UTSCallback).fnJS = newCompleteFnJS
                        newCompleteFnJS
                    }
                } else {
                    null
                },
            )
        }
    }
}
