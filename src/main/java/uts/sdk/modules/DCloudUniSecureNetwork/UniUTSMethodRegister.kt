/*
 * Routes calls from the JavaScript side of the "_uni-secure-network" module to Kotlin through one
 * dispatcher that branches on a numeric method id. Id 0 returns a bridge-registered manager from
 * __getSecureNetworkManager. Ids 1 to 5 expect a SecureNetworkManager as the first argument and a
 * JSON options object as the second. Each of those ids turns the object into a typed options class
 * through the matching create function and calls the corresponding manager method. The create
 * functions read fields by key with unchecked casts, and they turn optional success and fail
 * callbacks into Kotlin function values that are cached on each UTSCallback.
 */
package uts.sdk.modules.DCloudUniSecureNetwork

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Has no instance members; all behavior lives in companion functions, so callers use
 * UniUTSMethodRegister.registerUTSMethod() without constructing an object.
 */
open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            // For ids 1 to 5, args[0] is the target manager rather than a user parameter, so error
            // messages report args.size - 1. For example, three args produce "got 2 parameters".
            UTSBridge.registerUTSMethod("_uni-secure-network", fun(methodId: Number, args: Array<Any?>): Any? {
                if (numberEquals(methodId, 0)) {
                    if (args.size != 0) {
                        throw UTSError("__getSecureNetworkManager parameters length error, got " + args.size + " parameters")
                    }
                    // Id 0 takes no parameters. The manager is passed through
                    // registerJavaScriptClassInstance, and that result is returned instead of the
                    // bare object.
                    return UTSBridge.registerJavaScriptClassInstance(__getSecureNetworkManager())
                } else if (numberEquals(methodId, 1)) {
                    if (args.size != 2) {
                        throw UTSError("SecureNetworkManager.hasClientKey parameters length error, got " + (args.size - 1) + " parameters")
                    }
                    // Both casts are unchecked. A first argument that is not a
                    // SecureNetworkManager, or a second that is not a UTSJSONObject, throws a cast
                    // exception before the manager is called.
                    val target = args[0] as SecureNetworkManager
                    target.hasClientKey(createUTSHasClientKeyOptions(args[1] as UTSJSONObject))
                    // The manager method's own return value is discarded. Results reach JavaScript
                    // only through the success or fail callbacks carried in the options.
                    return Unit
                } else if (numberEquals(methodId, 2)) {
                    if (args.size != 2) {
                        throw UTSError("SecureNetworkManager.encryptGetClientKeyPayload parameters length error, got " + (args.size - 1) + " parameters")
                    }
                    val target = args[0] as SecureNetworkManager
                    target.encryptGetClientKeyPayload(createUTSEncryptGetClientKeyPayloadOptions(args[1] as UTSJSONObject))
                    return Unit
                } else if (numberEquals(methodId, 3)) {
                    if (args.size != 2) {
                        throw UTSError("SecureNetworkManager.setClientKey parameters length error, got " + (args.size - 1) + " parameters")
                    }
                    val target = args[0] as SecureNetworkManager
                    target.setClientKey(createUTSSetClientKeyOptions(args[1] as UTSJSONObject))
                    return Unit
                } else if (numberEquals(methodId, 4)) {
                    if (args.size != 2) {
                        throw UTSError("SecureNetworkManager.encrypt parameters length error, got " + (args.size - 1) + " parameters")
                    }
                    val target = args[0] as SecureNetworkManager
                    target.encrypt(createUTSEncryptOptions(args[1] as UTSJSONObject))
                    return Unit
                } else if (numberEquals(methodId, 5)) {
                    if (args.size != 2) {
                        throw UTSError("SecureNetworkManager.decrypt parameters length error, got " + (args.size - 1) + " parameters")
                    }
                    val target = args[0] as SecureNetworkManager
                    target.decrypt(createUTSDecryptOptions(args[1] as UTSJSONObject))
                    return Unit
                }
                // Any id outside 0 to 5 ends here. toString(10) writes the id in base 10 in the
                // message.
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-secure-network")
            })
        }
        /**
         * Reads data, key, spaceId and provider in that positional order. Each is cast with as
         * String, so a missing or null field throws instead of reaching DecryptOptions as null.
         */
        fun createUTSDecryptOptions(options: UTSJSONObject): DecryptOptions {
            // A success callback is wrapped only when the key is present and non-null. Otherwise
            // null is passed, and DecryptOptions gets no success handler.
            return DecryptOptions(options["data"] as String, options["key"] as String, options["spaceId"] as String, options["provider"] as String, if (options.hasOwnProperty("success") && options["success"] != null) {
                // reuse the wrapper cached on the callback, creating it on first use
                var fnJS = (options["success"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: UTSJSONObject) {
                        (options["success"] as UTSCallback).invoke(res)
                    }
                    (options["success"] as UTSCallback).fnJS = fnJS
                }
                // fnJS is read back from the callback as a general value, so this cast restores
                // the function type the constructor expects.
                fnJS as (res: UTSJSONObject) -> Unit
            } else null, if (options.hasOwnProperty("fail") && options["fail"] != null) {
                var fnJS = (options["fail"] as UTSCallback).fnJS
                // Fail handling mirrors success: the wrapper forwards the SecureNetworkFail
                // unchanged to the JavaScript callback's invoke.
                if (fnJS == null) {
                    fnJS = fun(fail: SecureNetworkFail) {
                        (options["fail"] as UTSCallback).invoke(fail)
                    }
                    (options["fail"] as UTSCallback).fnJS = fnJS
                }
                fnJS as (fail: SecureNetworkFail) -> Unit
            } else null)
        }
        /**
         * Unlike the other builders, the only data field is itself a UTSJSONObject, cast and
         * handed to the options class directly.
         */
        fun createUTSEncryptGetClientKeyPayloadOptions(options: UTSJSONObject): EncryptGetClientKeyPayloadOptions {
            return EncryptGetClientKeyPayloadOptions(options["data"] as UTSJSONObject, if (options.hasOwnProperty("success") && options["success"] != null) {
                // The wrapper is stored on the UTSCallback itself. Passing the same callback
                // again, here or to any other create function, reuses that first wrapper instead
                // of building a new one.
                var fnJS = (options["success"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: UTSJSONObject) {
                        (options["success"] as UTSCallback).invoke(res)
                    }
                    (options["success"] as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: UTSJSONObject) -> Unit
            } else null, if (options.hasOwnProperty("fail") && options["fail"] != null) {
                var fnJS = (options["fail"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(fail: SecureNetworkFail) {
                        (options["fail"] as UTSCallback).invoke(fail)
                    }
                    (options["fail"] as UTSCallback).fnJS = fnJS
                }
                fnJS as (fail: SecureNetworkFail) -> Unit
            } else null)
        }
        /**
         * Takes data, spaceId and provider but no key, unlike the decrypt builder. Its success
         * wrapper still forwards a UTSJSONObject result.
         */
        fun createUTSEncryptOptions(options: UTSJSONObject): EncryptOptions {
            return EncryptOptions(options["data"] as String, options["spaceId"] as String, options["provider"] as String, if (options.hasOwnProperty("success") && options["success"] != null) {
                var fnJS = (options["success"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: UTSJSONObject) {
                        (options["success"] as UTSCallback).invoke(res)
                    }
                    (options["success"] as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: UTSJSONObject) -> Unit
            } else null, if (options.hasOwnProperty("fail") && options["fail"] != null) {
                var fnJS = (options["fail"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(fail: SecureNetworkFail) {
                        (options["fail"] as UTSCallback).invoke(fail)
                    }
                    (options["fail"] as UTSCallback).fnJS = fnJS
                }
                fnJS as (fail: SecureNetworkFail) -> Unit
            } else null)
        }
        /**
         * Needs only spaceId and provider. Its success callback carries a Boolean rather than a
         * JSON object.
         */
        fun createUTSHasClientKeyOptions(options: UTSJSONObject): HasClientKeyOptions {
            return HasClientKeyOptions(options["spaceId"] as String, options["provider"] as String, if (options.hasOwnProperty("success") && options["success"] != null) {
                var fnJS = (options["success"] as UTSCallback).fnJS
                if (fnJS == null) {
                    // The wrapper accepts the Boolean result and forwards it as the single
                    // argument of the JavaScript callback.
                    fnJS = fun(res: Boolean) {
                        (options["success"] as UTSCallback).invoke(res)
                    }
                    (options["success"] as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: Boolean) -> Unit
            } else null, if (options.hasOwnProperty("fail") && options["fail"] != null) {
                var fnJS = (options["fail"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(fail: SecureNetworkFail) {
                        (options["fail"] as UTSCallback).invoke(fail)
                    }
                    (options["fail"] as UTSCallback).fnJS = fnJS
                }
                fnJS as (fail: SecureNetworkFail) -> Unit
            } else null)
        }
        /**
         * Reads four strings in the order spaceId, provider, clientKey, key. Because they are
         * positional, reordering them here would silently swap fields in SetClientKeyOptions.
         */
        fun createUTSSetClientKeyOptions(options: UTSJSONObject): SetClientKeyOptions {
            return SetClientKeyOptions(options["spaceId"] as String, options["provider"] as String, options["clientKey"] as String, options["key"] as String, if (options.hasOwnProperty("success") && options["success"] != null) {
                var fnJS = (options["success"] as UTSCallback).fnJS
                if (fnJS == null) {
                    // As with hasClientKey, success receives a Boolean. Any earlier wrapper
                    // already cached on the same callback is used as is.
                    fnJS = fun(res: Boolean) {
                        (options["success"] as UTSCallback).invoke(res)
                    }
                    (options["success"] as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: Boolean) -> Unit
            } else null, if (options.hasOwnProperty("fail") && options["fail"] != null) {
                // A fail entry that is absent or null yields a null handler, the same rule every
                // builder applies to both callbacks.
                var fnJS = (options["fail"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(fail: SecureNetworkFail) {
                        (options["fail"] as UTSCallback).invoke(fail)
                    }
                    (options["fail"] as UTSCallback).fnJS = fnJS
                }
                fnJS as (fail: SecureNetworkFail) -> Unit
            } else null)
        }
    }
}
