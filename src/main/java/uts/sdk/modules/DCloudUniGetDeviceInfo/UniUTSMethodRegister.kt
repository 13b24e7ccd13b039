/*
 * Routes bridge calls for _uni-getDeviceInfo to two functions by method id. Id 0 goes to
 * getDeviceInfo, with an optional options object converted by createUTSGetDeviceInfoOptions, and
 * id 1 goes to isSimulator, which takes no arguments. Any other id, and any call with too many
 * arguments, ends in a UTSError.
 */
package uts.sdk.modules.DCloudUniGetDeviceInfo

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

@Suppress("UNCHECKED_CAST", "USELESS_CAST", "INAPPLICABLE_JVM_NAME", "UNUSED_ANONYMOUS_PARAMETER")
public open class UniUTSMethodRegister {
    companion object {
        fun createUTSGetDeviceInfoOptions(options: UTSJSONObject): GetDeviceInfoOptions {
            // The cast is unchecked for element types because of erasure, so items are not
            // verified to be Strings here, while a null or non-array filter value throws at this
            // line.
            val filter = options.get("filter") as UTSArray<String>
            
            return GetDeviceInfoOptions(
                filter = filter 
            )
        }
        
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-getDeviceInfo") {methodId, args ->return@registerUTSMethod when {
                numberEquals(methodId, 0) -> {
                    // Method 0 accepts zero or one argument, and a missing or null argument
                    // becomes null options rather than an empty object.
                    if (args.size > 1) {
                        throw UTSError("getDeviceInfo parameters length error, got " + args.size + " parameters")
                    }
                    return@registerUTSMethod getDeviceInfo(if (args.size > 0) {
                        if (args[0] != null) {
                            createUTSGetDeviceInfoOptions(args[0] as UTSJSONObject)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    )
                }
                numberEquals(methodId, 1) -> {
                    if (args.size > 0) {
                        throw UTSError("isSimulator parameters length error, got " + args.size + " parameters")
                    }
                    return@registerUTSMethod isSimulator()
                }
                else -> throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getDeviceInfo")
            } }
        }
    }
}
