/*
 * Connects the "_uni-openAppAuthorizeSetting" bridge module to the openAppAuthorizeSetting
 * function. registerUTSMethod installs a handler that accepts only method id 0 with exactly one
 * argument. It converts that UTSJSONObject into OpenAppAuthorizeSettingOptions and returns the
 * function's result to the bridge. The converter carries only the three callbacks, each wrapped
 * once and kept in the callback's fnJS.
 */
package uts.sdk.modules.DCloudUniOpenAppAuthorizeSetting

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * Keys other than success, fail and complete are ignored; a present key whose value is not
         * a UTSCallback makes the cast throw.
         */
        fun createUTSOpenAppAuthorizeSettingOptions(options: UTSJSONObject): OpenAppAuthorizeSettingOptions {
            return OpenAppAuthorizeSettingOptions(
                // Reuse the callback's cached wrapper, creating it on first use
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    val callback = (options.get("success") as UTSCallback)
                    if (callback.fnJS == null) {
                        // The wrapper reads "success" from options again when it runs, so it calls
                        // the callback that the object holds at that moment.
                        callback.fnJS = { result: OpenAppAuthorizeSettingSuccess ->
                            ((options.get("success") as UTSCallback)).invoke(result)
                        }
                    }
                    callback.fnJS as (result: OpenAppAuthorizeSettingSuccess) -> Unit
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    val callback = (options.get("fail") as UTSCallback)
                    if (callback.fnJS == null) {
                        callback.fnJS = { err: OpenAppAuthorizeSettingFail ->
                            ((options.get("fail") as UTSCallback)).invoke(err)
                        }
                    }
                    callback.fnJS as (result: OpenAppAuthorizeSettingFail) -> Unit
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    val callback = (options.get("complete") as UTSCallback)
                    if (callback.fnJS == null) {
                        // complete takes an OpenAppAuthorizeSettingComplete value, so this wrapper
                        // is typed to that and not to Any.
                        callback.fnJS = { res: OpenAppAuthorizeSettingComplete ->
                            ((options.get("complete") as UTSCallback)).invoke(res)
                        }
                    }
                    callback.fnJS as (result: OpenAppAuthorizeSettingComplete) -> Unit
                } else {
                    null
                }
            )
        }
    
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-openAppAuthorizeSetting") { methodId: Number, args: Array<Any?> ->
                try {
                    // Id 0 is the only one recognized; any other id, such as 1, skips this block
                    // and throws "methodId 1 not found in module _uni-openAppAuthorizeSetting".
                    when (numberEquals(methodId, 0)) {
                    true -> run {
                        // A call with no arguments fails here with "got 0 parameters" before any
                        // conversion happens.
                        if (args.size != 1) {
                            throw UTSError("openAppAuthorizeSetting parameters length error, got " + args.size + " parameters")
                        }
                        return@registerUTSMethod openAppAuthorizeSetting(createUTSOpenAppAuthorizeSettingOptions(args[0] as UTSJSONObject))
                    }
                    else -> {}
                }
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-openAppAuthorizeSetting")
                } catch (e: Throwable) {
                    throw e
                }
            }
        }
    }
}
