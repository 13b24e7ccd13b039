/*
 * Exposes getProvider and getProviderSync to the UTS bridge under the module name
 * "_uni-getProvider" and picks the target by a numeric method id. Each call arrives as an array of
 * untyped parameters, and its single UTSJSONObject is converted into a typed options object before
 * the Kotlin function runs. For the asynchronous form, the success, fail and complete entries
 * become Kotlin function values, and each wrapper is stored back on its UTSCallback so that later
 * conversions reuse it.
 */
package uts.sdk.modules.DCloudUniGetProvider

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    
    companion object {
        
            /**
             * Reads service and the three callbacks from the script-side object. Service must be
             * present as a string or the cast throws, while a callback key that is absent or null
             * becomes a null field.
             */
            fun createUTSGetProviderOptions(options: UTSJSONObject): GetProviderOptions {
                return GetProviderOptions(
                    service = options.get("service") as String,
                    success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                        // A callback that was converted before carries its Kotlin function in
                        // fnJS, so that same function object is returned instead of a new wrapper.
                        val fnJS = (options.get("success") as UTSCallback).fnJS;
                        if (fnJS != null) fnJS as (result: GetProviderSuccess) -> Unit else {
                            // The wrapper looks the callback up in options when it runs and
                            // forwards the result through invoke. Caching it in fnJS makes
                            // repeated conversions of one callback yield one function.
                            val fn = fun (result: GetProviderSuccess){
                                (options.get("success") as UTSCallback).invoke(result)
                            };
                            (options.get("success") as UTSCallback).fnJS = fn;
                            fn
                        }
                    } else {
                        null
                    },
                    fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                        val fnJS = (options.get("fail") as UTSCallback).fnJS;
                        if (fnJS != null) fnJS as (err: IGetProviderFail) -> Unit else {
                            val fn = fun (err: IGetProviderFail){
                                (options.get("fail") as UTSCallback).invoke(err)
                            };
                            (options.get("fail") as UTSCallback).fnJS = fn;
                            fn
                        }
                    } else {
                        null
                    },
                    complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                        val fnJS = (options.get("complete") as UTSCallback).fnJS;
                        if (fnJS != null) fnJS as (result: Any) -> Unit else {
                            val fn = fun (result: Any){
                                (options.get("complete") as UTSCallback).invoke(result)
                            };
                            (options.get("complete") as UTSCallback).fnJS = fn;
                            fn
                        }
                    } else {
                        null
                    }
                )
            }
        
            /**
             * Only service is read, because the sync options carry no callbacks.
             */
            fun createUTSGetProviderSyncOptions(options: UTSJSONObject): GetProviderSyncOptions {
                return GetProviderSyncOptions(
                    service = options.get("service") as String
                )
            }
        fun registerUTSMethod(){
            
                // Id 0 routes to getProvider and id 1 to getProviderSync. Each expects exactly one
                // parameter, so a call with zero or two parameters fails with a UTSError that
                // names the count.
                UTSBridge.registerUTSMethod("_uni-getProvider", fun(methodId: Number, parameters: Array<Any?>): Any? {
                    if (numberEquals(methodId, 0)) {
                        if(parameters.size != 1){
                            throw UTSError("getProvider parameters length error, got " + parameters.size + " parameters")
                        }
                        var opts = parameters.get(0) as UTSJSONObject;
                        return getProvider(createUTSGetProviderOptions(opts));
                    }
            
                    if (numberEquals(methodId, 1)) {
                        if(parameters.size != 1){
                            throw UTSError("getProviderSync parameters length error, got " + parameters.size + " parameters")
                        }
                        var opts = parameters.get(0) as UTSJSONObject;
                        return getProviderSync(createUTSGetProviderSyncOptions(opts));
                    }
                    // Any other id, for example 2, falls through both checks and throws, with the
                    // id written in base 10.
                    throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getProvider")
                })
            
            
        }
    }
    
}
