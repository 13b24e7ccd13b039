/*
 * Registers a dispatcher with UTSBridge under the name "_uni-prompt". Id 0 calls showToast with
 * options built by createUTSShowToastOptions, and id 1 calls hideToast. The options builder caches
 * one wrapper per success, fail or complete callback in its fnJS field. It then copies the toast
 * fields from the JSON object by plain casts.
 */
package uts.sdk.modules.DCloudUniPrompt

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * Only title is cast to a non-null String, so a missing or null title throws. The other
         * fields use nullable casts: an absent field becomes null, but a wrong type throws, for
         * example a duration given as the string "1500".
         */
        fun createUTSShowToastOptions(options: UTSJSONObject): ShowToastOptions {
            var successResult: ((ShowToastSuccess) -> Unit)? = null
            if (options.hasOwnProperty("success") && options.get("success") != null) {
                // Reuse the wrapper already cached on the callback, create it only once
                if ((options.get("success") as UTSCallback).fnJS == null) {
                    (options.get("success") as UTSCallback).fnJS = fun(result: ShowToastSuccess){
                        (options.get("success") as UTSCallback).invoke(result)
                    }
                }
                successResult = (options.get("success") as UTSCallback).fnJS as (ShowToastSuccess) -> Unit
            }
            // The fail wrapper is typed to IPromptError, while complete accepts Any?. Both forward
            // their value to invoke unchanged.
            var failResult: ((IPromptError) -> Unit)? = null
            if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                if ((options.get("fail") as UTSCallback).fnJS == null) {
                    (options.get("fail") as UTSCallback).fnJS = fun(result: IPromptError){
                        (options.get("fail") as UTSCallback).invoke(result)
                    }
                }
                failResult = (options.get("fail") as UTSCallback).fnJS as (IPromptError) -> Unit
            }
            var completeResult: ((Any?) -> Unit)? = null
            if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                if ((options.get("complete") as UTSCallback).fnJS == null) {
                    (options.get("complete") as UTSCallback).fnJS = fun(result: Any?){
                        (options.get("complete") as UTSCallback).invoke(result)
                    }
                }
                completeResult = (options.get("complete") as UTSCallback).fnJS as (Any?) -> Unit
            }
            // The callbacks are resolved above before these field casts run, so a bad field still
            // throws after any new wrappers have already been stored on the callbacks.
            return ShowToastOptions(title = options.get("title") as String, icon = options.get("icon") as String?, image = options.get("image") as String?, mask = options.get("mask") as Boolean?, duration = options.get("duration") as Number?, position = options.get("position") as String?, success = successResult, fail = failResult, complete = completeResult)
        }

        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-prompt", fun(methodId: Number, args: Array<Any?>): Any? {
                if (methodId numberEquals 0) {
                    // Both ids check the argument count before use. For example, showToast called
                    // with two arguments throws "showToast parameters length error, got 2
                    // parameters".
                    if (args.size != 1) {
                        throw UTSError("showToast parameters length error, got ${args.size} parameters")
                    }
                    return showToast(createUTSShowToastOptions(args[0] as UTSJSONObject))
                }
                if (methodId numberEquals 1) {
                    if (args.size != 0) {
                        throw UTSError("hideToast parameters length error, got ${args.size} parameters")
                    }
                    return hideToast()
                }
                // Any id other than 0 or 1 ends here. For example, id 5 produces "methodId 5 not
                // found in module _uni-prompt".
                throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-prompt")
            }
            )
        }
    }
}
