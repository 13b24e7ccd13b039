/*
 * Bridges the network-type API. Method 0 turns an options object into GetNetworkTypeOptions and
 * calls getNetworkType, method 1 registers a status-change listener, and method 2 calls
 * offNetworkStatusChange with a callback, a number or no argument. JS callbacks cross the bridge
 * as UTSCallback objects, and every path that needs a Kotlin function uses the wrapper cached in
 * fnJS, building and storing it on first use. Because of that cache, one UTSCallback passed to
 * onNetworkStatusChange and later to offNetworkStatusChange reaches both as the same function
 * object.
 */
package uts.sdk.modules.DCloudUniGetNetworkType

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

@Suppress("UNCHECKED_CAST", "USELESS_CAST", "INAPPLICABLE_JVM_NAME", "UNUSED_ANONYMOUS_PARAMETER")
public open class UniUTSMethodRegister {
    companion object {
        // Each JS callback is wrapped once; the wrapper is cached on the callback as fnJS
        fun createUTSGetNetworkTypeOptions(options: UTSJSONObject): GetNetworkTypeOptions {
            // A key that is absent or holds null leaves success null; otherwise the value must be
            // a UTSCallback, or the cast throws.
            val success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success") as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(result: GetNetworkTypeSuccess) {
                        (options.get("success") as UTSCallback).invoke(result)
                    }
                    (options.get("success") as UTSCallback).fnJS = fnJS
                }
                fnJS as ((result: GetNetworkTypeSuccess) -> Unit)
            } else {
                null
            }
            // fail follows the same rule as success, with UniError as its result type.
            val fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail") as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(result: UniError) {
                        (options.get("fail") as UTSCallback).invoke(result)
                    }
                    (options.get("fail") as UTSCallback).fnJS = fnJS
                }
                fnJS as ((result: UniError) -> Unit)
            } else {
                null
            }
            val complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete") as UTSCallback).fnJS
                if (fnJS == null) {
                    // complete takes Any, so its wrapper forwards whatever result it is given
                    // without conversion.
                    fnJS = fun(result: Any) {
                        (options.get("complete") as UTSCallback).invoke(result)
                    }
                    (options.get("complete") as UTSCallback).fnJS = fnJS
                }
                fnJS as ((result: Any) -> Unit)
            } else {
                null
            }
            
            return GetNetworkTypeOptions(
                success = success, fail = fail, complete = complete
            )
        }
        
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-getNetworkType") {methodId, args ->return@registerUTSMethod when {
                numberEquals(methodId, 0) -> {
                    // getNetworkType needs exactly one argument, the options object, so both zero
                    // and two arguments are rejected.
                    if (args.size != 1) {
                        throw UTSError("getNetworkType parameters length error, got " + args.size + " parameters")
                    }
                    return@registerUTSMethod getNetworkType(createUTSGetNetworkTypeOptions(args[0] as UTSJSONObject))
                }
                numberEquals(methodId, 1) -> {
                    if (args.size != 1) {
                        throw UTSError("onNetworkStatusChange parameters length error, got " + args.size + " parameters")
                    }
                    // The single argument is used directly as a UTSCallback, and its cached
                    // wrapper, not the callback itself, is what gets registered.
                    var fnJS = (args[0] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(result: OnNetworkStatusChangeCallbackResult) {
                            (args[0] as UTSCallback).invoke(result)
                        }
                        (args[0] as UTSCallback).fnJS = fnJS
                    }
                    return@registerUTSMethod onNetworkStatusChange(fnJS as ((result: OnNetworkStatusChangeCallbackResult) -> Unit))
                }
                numberEquals(methodId, 2) -> {
                    if (args.size > 1) {
                        throw UTSError("offNetworkStatusChange parameters length error, got " + args.size + " parameters")
                    }
                    return@registerUTSMethod offNetworkStatusChange(if (args.size > 0) {
                        if (args[0] != null) {
                            // A UTSCallback is replaced by its cached wrapper, any other non-null
                            // value is passed on as a Number, and a missing or null argument
                            // becomes null.
                            if ((args[0] is UTSCallback)) {
                                var fnJS = (args[0] as UTSCallback).fnJS
                                if (fnJS == null) {
                                    fnJS = fun(result: OnNetworkStatusChangeCallbackResult) {
                                        (args[0] as UTSCallback).invoke(result)
                                    }
                                    (args[0] as UTSCallback).fnJS = fnJS
                                }
                                fnJS as ((result: OnNetworkStatusChangeCallbackResult) -> Unit)
                            } else {
                                args[0] as Number
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    )
                }
                else -> throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getNetworkType")
            } }
        }
    }
}
