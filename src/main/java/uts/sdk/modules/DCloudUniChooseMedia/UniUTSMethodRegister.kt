/*
 * Bridges script calls made to the _uni-chooseMedia module into the native chooseMedia function.
 * registerUTSMethod installs a handler on UTSBridge that dispatches by numeric method id. For id
 * 0, the handler converts the single UTSJSONObject argument into ChooseMediaOptions through
 * createUTSChooseMediaOptions. Script callbacks arrive as UTSCallback objects and are adapted into
 * Kotlin function values that pass their argument back through invoke. Each adapter is stored on
 * the callback's fnJS, so a callback passed again reuses the same function value.
 */
package uts.sdk.modules.DCloudUniChooseMedia

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
    companion object {
        /**
         * Plain fields use nullable casts, so a missing key gives null, while a present value of
         * another type makes the cast throw ClassCastException.
         */
        fun createUTSChooseMediaOptions(options: UTSJSONObject): ChooseMediaOptions {
            return ChooseMediaOptions(
                pageOrientation = options["pageOrientation"] as String?,
                count = options["count"] as Number?,
                mediaType = options["mediaType"] as UTSArray<String>?,
                sourceType = options["sourceType"] as UTSArray<String>?,
                maxDuration = options["maxDuration"] as Number?,
                camera = options["camera"] as String?,
                success = if (options.hasOwnProperty("success") && options["success"] != null) {
                    // Reuse the cached native wrapper, creating it on first use
                    var fn = (options["success"] as UTSCallback).fnJS
                    if (fn == null) {
                        // The adapter reads options["success"] again on every call instead of
                        // holding the UTSCallback it was built from.
                        fn = fun(res: ChooseMediaSuccess) {
                            (options["success"] as UTSCallback).invoke(res)
                        }
                        (options["success"] as UTSCallback).fnJS = fn
                    }
                    fn as (res: ChooseMediaSuccess) -> Unit
                } else {
                    // A missing key and an explicit null both leave the callback unset.
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options["fail"] != null) {
                    var fn = (options["fail"] as UTSCallback).fnJS
                    if (fn == null) {
                        fn = fun(err: IChooseMediaError) {
                            (options["fail"] as UTSCallback).invoke(err)
                        }
                        (options["fail"] as UTSCallback).fnJS = fn
                    }
                    fn as (err: IChooseMediaError) -> Unit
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
            // Only method id 0 is served; any other id throws, for example id 2 gives "methodId 2
            // not found in module _uni-chooseMedia".
            UTSBridge.registerUTSMethod("_uni-chooseMedia") { methodId, args ->
                when {
                    numberEquals(methodId, 0) -> {
                        // Exactly one argument, the options object, is accepted, and calls with
                        // zero or two arguments throw before any conversion.
                        if (args.size != 1) {
                            throw UTSError("chooseMedia parameters length error, got ${args.size} parameters")
                        }
                        chooseMedia(UniUTSMethodRegister.createUTSChooseMediaOptions(args[0] as UTSJSONObject))
                        // Any return value of chooseMedia is dropped, and the bridge receives
                        // Unit.
                        return@registerUTSMethod Unit
                    }
                    else -> {
                        throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-chooseMedia")
                    }
                }
            }
        }
    }
}
