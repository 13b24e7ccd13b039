/*
 * Registers one dispatcher with UTSBridge under the name "_uni-privacy". It maps numeric method
 * ids 0 to 4 onto the module's privacy functions, and it checks the argument count for each id
 * before any argument is cast. Script callbacks arrive as UTSCallback objects. Each one is wrapped
 * in a Kotlin function, and that function is stored in the callback's fnJS field, so the wrapper
 * is built once and reused on later calls. For id 0, createUTSGetPrivacySettingOptions uses this
 * wrapping to turn a JSON options object into GetPrivacySettingOptions.
 */
package uts.sdk.modules.DCloudUniPrivacy

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * A callback that is missing or null leaves its parameter null. A present value that is
         * not a UTSCallback makes the cast throw a ClassCastException.
         */
        fun createUTSGetPrivacySettingOptions(options: UTSJSONObject): GetPrivacySettingOptions {
            var successCallback: ((GetPrivacySettingSuccessResult) -> Unit)? = null
            if (options.hasOwnProperty("success") && options.get("success") != null) {
                // Reuse the wrapper already cached on the callback, create it only once
                if ((options.get("success") as UTSCallback).fnJS == null) {
                    (options.get("success") as UTSCallback).fnJS = fun(result: GetPrivacySettingSuccessResult){
                        (options.get("success") as UTSCallback).invoke(result)
                    }
                }
                // The wrapper is stored on the callback object, so passing the same callback again
                // yields the identical function instance.
                successCallback = (options.get("success") as UTSCallback).fnJS as (GetPrivacySettingSuccessResult) -> Unit
            }
            // The fail and complete wrappers take Any?, so whatever value they receive is passed
            // to invoke unchanged.
            var failCallback: ((Any?) -> Unit)? = null
            if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                if ((options.get("fail") as UTSCallback).fnJS == null) {
                    (options.get("fail") as UTSCallback).fnJS = fun(result: Any?){
                        (options.get("fail") as UTSCallback).invoke(result)
                    }
                }
                failCallback = (options.get("fail") as UTSCallback).fnJS as (Any?) -> Unit
            }
            var completeCallback: ((Any?) -> Unit)? = null
            if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                if ((options.get("complete") as UTSCallback).fnJS == null) {
                    (options.get("complete") as UTSCallback).fnJS = fun(result: Any?){
                        (options.get("complete") as UTSCallback).invoke(result)
                    }
                }
                completeCallback = (options.get("complete") as UTSCallback).fnJS as (Any?) -> Unit
            }
            return GetPrivacySettingOptions(success = successCallback, fail = failCallback, complete = completeCallback)
        }

        fun registerUTSMethod() {
            // Ids are tested in order from 0 to 4. An id that matches none of them falls through
            // to the final throw. For example, id 7 produces "methodId 7 not found in module
            // _uni-privacy".
            UTSBridge.registerUTSMethod("_uni-privacy", fun(methodId: Number, args: Array<Any?>): Any? {
                if (methodId numberEquals 0) {
                    // The count check runs before args[0] is cast. A call with zero or two
                    // arguments therefore gets a UTSError rather than an index or cast failure.
                    if (args.size != 1) {
                        throw UTSError("getPrivacySetting parameters length error, got ${args.size} parameters")
                    }
                    return getPrivacySetting(createUTSGetPrivacySettingOptions(args[0] as UTSJSONObject))
                }
                if (methodId numberEquals 1) {
                    if (args.size != 0) {
                        throw UTSError("resetPrivacyAuthorization parameters length error, got ${args.size} parameters")
                    }
                    return resetPrivacyAuthorization()
                }
                if (methodId numberEquals 2) {
                    if (args.size != 1) {
                        throw UTSError("onPrivacyAuthorizationChange parameters length error, got ${args.size} parameters")
                    }
                    // The listener is cached on the callback in the same way as the option
                    // callbacks, so registering the same callback twice passes the same function.
                    if ((args[0] as UTSCallback).fnJS == null) {
                        (args[0] as UTSCallback).fnJS = fun(result: PrivacyChangeResult){
                            (args[0] as UTSCallback).invoke(result)
                        }
                    }
                    return onPrivacyAuthorizationChange((args[0] as UTSCallback).fnJS as (PrivacyChangeResult) -> Unit)
                }
                if (methodId numberEquals 3) {
                    if (args.size != 1) {
                        throw UTSError("offPrivacyAuthorizationChange parameters length error, got ${args.size} parameters")
                    }
                    // Unregistration takes a Number rather than a function, so passing a callback
                    // here throws a ClassCastException.
                    return offPrivacyAuthorizationChange(args[0] as Number)
                }
                if (methodId numberEquals 4) {
                    if (args.size != 0) {
                        throw UTSError("agreePrivacyAuthorization parameters length error, got ${args.size} parameters")
                    }
                    return agreePrivacyAuthorization()
                }
                throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-privacy")
            }
            )
        }
    }
}
