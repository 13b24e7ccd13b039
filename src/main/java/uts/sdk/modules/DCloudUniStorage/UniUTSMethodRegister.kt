/*
 * Registers one bridge handler under the module name "_uni-storage" that maps numeric method ids 0
 * to 9 onto the storage functions, checks each call's argument count and throws UTSError when the
 * count is wrong or the id is unknown. Async calls receive a single options object. The create
 * helpers turn it into typed options whose success, fail and complete fields wrap the JS callbacks
 * through callbackFunction. That function caches each wrapper on its callback, so later calls
 * reuse it. Sync calls pass their positional arguments straight through. registerUTSMethod must
 * run before the bridge can dispatch any of these calls.
 */
package uts.sdk.modules.DCloudUniStorage

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * All members live in the companion object, so the bridge registration and the option builders are
 * used without creating an instance.
 */
open class UniUTSMethodRegister {
    companion object {
        // Reuses the callback's cached function, or caches a new one that forwards to the callback.
        @Suppress("UNCHECKED_CAST")
        private fun <T> callbackFunction(options: UTSJSONObject, name: String): (T) -> Unit {
            // The cast assumes the value under name is a UTSCallback, and a different type throws
            // a cast exception. Every caller first checks that the property exists and is
            // non-null, so a missing callback never reaches this point.
            var fnJS = (options.get(name) as UTSCallback).fnJS
            if (fnJS == null) {
                // The lambda looks up options.get(name) again on each call instead of capturing
                // the callback object. It therefore forwards to whatever callback is stored under
                // that name when it runs.
                val function: (T) -> Unit = { res -> (options.get(name) as UTSCallback).invoke(res) }
                fnJS = function
                (options.get(name) as UTSCallback).fnJS = fnJS
            }
            // The cast is unchecked, so T is never verified. If the cached fnJS was stored with a
            // different parameter type, the mismatch only shows up when the function is invoked.
            return fnJS as (T) -> Unit
        }

        /**
         * A callback key that is absent or explicitly null becomes a null field. For example,
         * {success: f} yields a success wrapper and null for both fail and complete.
         */
        fun createUTSClearStorageOptions(options: UTSJSONObject): ClearStorageOptions {
            return ClearStorageOptions(
                success = if (options.hasOwnProperty("success") && options.get("success") != null) callbackFunction<ClearStorageSuccess>(options, "success") else null,
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) callbackFunction<UniError>(options, "fail") else null,
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) callbackFunction<Any>(options, "complete") else null
            )
        }

        fun createUTSGetStorageInfoOptions(options: UTSJSONObject): GetStorageInfoOptions {
            return GetStorageInfoOptions(
                success = if (options.hasOwnProperty("success") && options.get("success") != null) callbackFunction<GetStorageInfoSuccess>(options, "success") else null,
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) callbackFunction<UniError>(options, "fail") else null,
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) callbackFunction<Any>(options, "complete") else null
            )
        }

        /**
         * The key is cast straight to String, so a missing or non-string key fails with a cast
         * exception rather than a UTSError.
         */
        fun createUTSGetStorageOptions(options: UTSJSONObject): GetStorageOptions {
            return GetStorageOptions(
                key = options.get("key") as String,
                success = if (options.hasOwnProperty("success") && options.get("success") != null) callbackFunction<GetStorageSuccess>(options, "success") else null,
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) callbackFunction<UniError>(options, "fail") else null,
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) callbackFunction<Any>(options, "complete") else null
            )
        }

        fun createUTSRemoveStorageOptions(options: UTSJSONObject): RemoveStorageOptions {
            return RemoveStorageOptions(
                key = options.get("key") as String,
                success = if (options.hasOwnProperty("success") && options.get("success") != null) callbackFunction<RemoveStorageSuccess>(options, "success") else null,
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) callbackFunction<UniError>(options, "fail") else null,
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) callbackFunction<Any>(options, "complete") else null
            )
        }

        fun createUTSSetStorageOptions(options: UTSJSONObject): SetStorageOptions {
            return SetStorageOptions(
                key = options.get("key") as String,
                data = options.get("data") as Any,
                success = if (options.hasOwnProperty("success") && options.get("success") != null) callbackFunction<SetStorageSuccess>(options, "success") else null,
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) callbackFunction<UniError>(options, "fail") else null,
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) callbackFunction<Any>(options, "complete") else null
            )
        }

        fun registerUTSMethod() {
            // The lambda's methodId is compared with numberEquals rather than ==. Numeric ids that
            // arrive from the bridge as different number types still match their branch.
            UTSBridge.registerUTSMethod("_uni-storage", { methodId, parameters ->
                when {
                    numberEquals(methodId, 0) -> {
                        if (parameters.count() != 1) {
                            throw UTSError("setStorage parameters length error, got ${parameters.count()} parameters")
                        }
                        // The setStorage options object is built before the call, so a malformed
                        // options object fails here, before setStorage runs.
                        return@registerUTSMethod (setStorage)(createUTSSetStorageOptions(parameters[0] as UTSJSONObject))
                    }

                    numberEquals(methodId, 1) -> {
                        if (parameters.count() != 2) {
                            throw UTSError("setStorageSync parameters length error, got ${parameters.count()} parameters")
                        }
                        // The key and the value arrive as two separate positional parameters
                        // instead of inside an options object. A non-string key throws a cast
                        // exception.
                        return@registerUTSMethod (setStorageSync)(parameters[0] as String, parameters[1] as Any)
                    }

                    numberEquals(methodId, 2) -> {
                        if (parameters.count() != 1) {
                            throw UTSError("getStorage parameters length error, got ${parameters.count()} parameters")
                        }
                        return@registerUTSMethod (getStorage)(createUTSGetStorageOptions(parameters[0] as UTSJSONObject))
                    }

                    numberEquals(methodId, 3) -> {
                        if (parameters.count() != 1) {
                            throw UTSError("getStorageSync parameters length error, got ${parameters.count()} parameters")
                        }
                        return@registerUTSMethod (getStorageSync)(parameters[0] as String)
                    }

                    numberEquals(methodId, 4) -> {
                        if (parameters.count() != 1) {
                            throw UTSError("getStorageInfo parameters length error, got ${parameters.count()} parameters")
                        }
                        return@registerUTSMethod (getStorageInfo)(createUTSGetStorageInfoOptions(parameters[0] as UTSJSONObject))
                    }

                    numberEquals(methodId, 5) -> {
                        if (parameters.count() != 0) {
                            throw UTSError("getStorageInfoSync parameters length error, got ${parameters.count()} parameters")
                        }
                        // The no-argument sync call returns its result directly to the bridge. Any
                        // extra argument is rejected above rather than ignored.
                        return@registerUTSMethod (getStorageInfoSync)()
                    }

                    numberEquals(methodId, 6) -> {
                        if (parameters.count() != 1) {
                            throw UTSError("removeStorage parameters length error, got ${parameters.count()} parameters")
                        }
                        return@registerUTSMethod (removeStorage)(createUTSRemoveStorageOptions(parameters[0] as UTSJSONObject))
                    }

                    numberEquals(methodId, 7) -> {
                        if (parameters.count() != 1) {
                            throw UTSError("removeStorageSync parameters length error, got ${parameters.count()} parameters")
                        }
                        return@registerUTSMethod (removeStorageSync)(parameters[0] as String)
                    }

                    // clearStorage is the only method with optional arguments. Zero parameters and
                    // a single null parameter both call it with null options, and two or more
                    // parameters throw.
                    numberEquals(methodId, 8) -> when {
                        parameters.count() == 0 -> {
                            return@registerUTSMethod (clearStorage)(null)
                        }

                        parameters.count() == 1 -> {
                            // The null check comes before the cast, so an explicit null from the
                            // caller means "no options" instead of failing the cast to
                            // UTSJSONObject.
                            return@registerUTSMethod (clearStorage)(if (parameters[0] != null) createUTSClearStorageOptions(parameters[0] as UTSJSONObject) else null)
                        }

                        else -> {
                            throw UTSError("clearStorage parameters length error, got ${parameters.count()} parameters")
                        }
                    }

                    numberEquals(methodId, 9) -> {
                        if (parameters.count() != 0) {
                            throw UTSError("clearStorageSync parameters length error, got ${parameters.count()} parameters")
                        }
                        return@registerUTSMethod (clearStorageSync)()
                    }

                    else -> {
                        // The id is formatted in base 10 in the message. An id of 12, for example,
                        // reports "methodId 12 not found in module _uni-storage".
                        throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-storage")
                    }

                }
            })
        }
    }
}
