/*
 * Exposes getAppBaseInfo to the bridge under _uni-getAppBaseInfo. registerUTSMethod dispatches on
 * the method id. createUTSGetAppBaseInfoOptions converts the optional first argument from a
 * UTSJSONObject into GetAppBaseInfoOptions, and null is passed when no options are given.
 */
package uts.sdk.modules.DCloudUniGetAppBaseInfo

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

@Suppress("UNCHECKED_CAST", "USELESS_CAST", "INAPPLICABLE_JVM_NAME", "UNUSED_ANONYMOUS_PARAMETER")
public open class UniUTSMethodRegister {
    companion object {
        fun createUTSGetAppBaseInfoOptions(options: UTSJSONObject): GetAppBaseInfoOptions {
            // Only filter is read. A null or non-array value makes this cast throw, and the String
            // element type is not checked at runtime because of generic erasure.
            val filter = options.get("filter") as UTSArray<String>
            
            return GetAppBaseInfoOptions(
                filter = filter 
            )
        }
        
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-getAppBaseInfo") {methodId, args ->return@registerUTSMethod when {
                numberEquals(methodId, 0) -> {
                    if (args.size > 1) {
                        throw UTSError("getAppBaseInfo parameters length error, got " + args.size + " parameters")
                    }
                    // Zero arguments and an explicit null first argument both end up as a null
                    // options value, not an empty options object.
                    return@registerUTSMethod getAppBaseInfo(if (args.size > 0) {
                        if (args[0] != null) {
                            createUTSGetAppBaseInfoOptions(args[0] as UTSJSONObject)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    )
                }
                else -> throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getAppBaseInfo")
            } }
        }
    }
}
