/*
 * Exposes getSystemInfo, getSystemInfoSync and getWindowInfo to the UTS bridge under
 * "_uni-getSystemInfo" and chooses among them by method ids 0, 1 and 2. Only id 0 takes an
 * argument, a UTSJSONObject whose success, fail and complete callbacks are converted to Kotlin
 * functions. Each wrapper is cached on its UTSCallback so it can be reused. The other two ids take
 * no parameters and return the called function's result directly.
 */
package uts.sdk.modules.DCloudUniGetSystemInfo

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    
    companion object {
        
            /**
             * No field is required here, so an object with none of the three keys yields options
             * whose callbacks are all null.
             */
            fun createUTSGetSystemInfoOptions(options: UTSJSONObject): GetSystemInfoOptions {
                return GetSystemInfoOptions(
                    success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                        // A non-null fnJS means this callback was converted before, so its
                        // existing function is reused rather than wrapped again.
                        val fnJS = (options.get("success") as UTSCallback).fnJS;
                        if (fnJS != null) fnJS as (result: GetSystemInfoResult) -> Unit else {
                            val fn = fun (result: GetSystemInfoResult){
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
                        if (fnJS != null) fnJS as (err: UniError) -> Unit else {
                            // The fail wrapper receives a UniError and passes it unchanged to
                            // invoke on the callback, which it fetches from options at call time.
                            val fn = fun (err: UniError){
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
        fun registerUTSMethod(){
            
                UTSBridge.registerUTSMethod("_uni-getSystemInfo", fun(methodId: Number, parameters: Array<Any?>): Any? {
                    if (numberEquals(methodId, 0)) {
                        if(parameters.size != 1){
                            throw UTSError("getSystemInfo parameters length error, got " + parameters.size + " parameters")
                        }
                        // A first parameter that is not a UTSJSONObject makes this cast throw,
                        // instead of raising the UTSError used for a wrong count.
                        var opts = parameters.get(0) as UTSJSONObject;
                        return getSystemInfo(createUTSGetSystemInfoOptions(opts));
                    }
            
                    if (numberEquals(methodId, 1)) {
                        // Both sync and window queries must receive an empty array. Passing even
                        // one argument, such as an options object, raises a UTSError reporting 1
                        // parameter.
                        if(parameters.size != 0){
                            throw UTSError("getSystemInfoSync parameters length error, got " + parameters.size + " parameters")
                        }
                        return getSystemInfoSync();
                    }
            
                    if (numberEquals(methodId, 2)) {
                        if(parameters.size != 0){
                            throw UTSError("getWindowInfo parameters length error, got " + parameters.size + " parameters")
                        }
                        return getWindowInfo();
                    }
                    // An id such as 3 matches none of the three branches and ends here, with the
                    // id written in base 10.
                    throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getSystemInfo")
                })
            
            
        }
    }
    
}
