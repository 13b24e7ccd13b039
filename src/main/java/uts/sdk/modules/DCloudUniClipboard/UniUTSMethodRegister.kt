/*
 * Exposes two clipboard operations to script code under the _uni-clipboard module name, with
 * method id 0 calling setClipboardData and id 1 calling getClipboardData. Each call must carry
 * exactly one UTSJSONObject, which the matching options converter turns into a typed options
 * object before the native function runs. Both converters handle success, fail and complete the
 * same way. A present, non-null UTSCallback is wrapped in a Kotlin function that forwards its
 * argument through invoke, and the wrapper is cached on the callback's fnJS so later conversions
 * of the same callback return the identical function value. registerUTSMethod has to run for the
 * bridge to route these ids here.
 */
package uts.sdk.modules.DCloudUniClipboard

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
    companion object {
        /**
         * The get options carry only callbacks, and no data field is read from the object.
         */
        fun createUTSGetClipboardDataOptions(options: UTSJSONObject): GetClipboardDataOptions {
            return GetClipboardDataOptions(
                success = if (options.hasOwnProperty("success") && options["success"] != null) {
                    // Reuse the cached native wrapper, creating it on first use
                    var fn = (options["success"] as UTSCallback).fnJS
                    if (fn == null) {
                        // Forwards the native result unchanged to the script callback, which is
                        // fetched from options at call time.
                        fn = fun(res: GetClipboardDataSuccess) {
                            (options["success"] as UTSCallback).invoke(res)
                        }
                        (options["success"] as UTSCallback).fnJS = fn
                    }
                    fn as (res: GetClipboardDataSuccess) -> Unit
                } else {
                    // An absent or null success leaves the field null, so getClipboardData gets no
                    // success handler.
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options["fail"] != null) {
                    var fn = (options["fail"] as UTSCallback).fnJS
                    if (fn == null) {
                        fn = fun(error: IClipBoardError) {
                            (options["fail"] as UTSCallback).invoke(error)
                        }
                        (options["fail"] as UTSCallback).fnJS = fn
                    }
                    fn as (error: IClipBoardError) -> Unit
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options["complete"] != null) {
                    var fn = (options["complete"] as UTSCallback).fnJS
                    if (fn == null) {
                        // complete takes Any, so the same wrapper shape serves whatever value is
                        // passed on completion.
                        fn = fun(res: Any) {
                            (options["complete"] as UTSCallback).invoke(res)
                        }
                        (options["complete"] as UTSCallback).fnJS = fn
                    }
                    fn as (res: Any) -> Unit
                } else {
                    null
                }
            )
        }
        fun createUTSSetClipboardDataOptions(options: UTSJSONObject): SetClipboardDataOptions {
            // Unlike the other fields, data is cast to a non-null String. A missing or null data
            // key therefore makes the conversion throw, and setClipboardData never runs, while
            // showToast may be absent.
            return SetClipboardDataOptions(
                data = options["data"] as String,
                showToast = options["showToast"] as Boolean?,
                success = if (options.hasOwnProperty("success") && options["success"] != null) {
                    var fn = (options["success"] as UTSCallback).fnJS
                    if (fn == null) {
                        fn = fun(res: SetClipboardDataSuccess) {
                            (options["success"] as UTSCallback).invoke(res)
                        }
                        (options["success"] as UTSCallback).fnJS = fn
                    }
                    fn as (res: SetClipboardDataSuccess) -> Unit
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options["fail"] != null) {
                    var fn = (options["fail"] as UTSCallback).fnJS
                    if (fn == null) {
                        // Failures are delivered as IClipBoardError, the same error type the get
                        // path uses.
                        fn = fun(error: IClipBoardError) {
                            (options["fail"] as UTSCallback).invoke(error)
                        }
                        (options["fail"] as UTSCallback).fnJS = fn
                    }
                    fn as (error: IClipBoardError) -> Unit
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options["complete"] != null) {
                    var fn = (options["complete"] as UTSCallback).fnJS
                    if (fn == null) {
                        fn = fun(res: Any) {
                            (options["complete"] as UTSCallback).invoke(res)
                        }
                        (options["complete"] as UTSCallback).fnJS = fn
                    }
                    fn as (res: Any) -> Unit
                } else {
                    null
                }
            )
        }
        fun registerUTSMethod() {
            // Ids map by position, with 0 for set and 1 for get; any other id throws, for example
            // id 5 gives "methodId 5 not found in module _uni-clipboard".
            UTSBridge.registerUTSMethod("_uni-clipboard") { methodId, args ->
                when {
                    numberEquals(methodId, 0) -> {
                        // The count is checked before args[0] is read, so a call with no arguments
                        // reports this length error instead of an index failure.
                        if (args.size != 1) {
                            throw UTSError("setClipboardData parameters length error, got ${args.size} parameters")
                        }
                        setClipboardData(UniUTSMethodRegister.createUTSSetClipboardDataOptions(args[0] as UTSJSONObject))
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 1) -> {
                        if (args.size != 1) {
                            throw UTSError("getClipboardData parameters length error, got ${args.size} parameters")
                        }
                        // Any return value of getClipboardData is dropped, and the bridge receives
                        // Unit.
                        getClipboardData(UniUTSMethodRegister.createUTSGetClipboardDataOptions(args[0] as UTSJSONObject))
                        return@registerUTSMethod Unit
                    }
                    else -> {
                        throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-clipboard")
                    }
                }
            }
        }
    }
}
