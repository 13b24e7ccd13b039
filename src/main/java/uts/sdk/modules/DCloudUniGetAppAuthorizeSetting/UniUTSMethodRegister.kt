/*
 * Registers the _uni-getAppAuthorizeSetting bridge module, so calls that arrive through UTSBridge
 * with method id 0 are routed to getAppAuthorizeSetting, and any other id raises a UTSError.
 */
package uts.sdk.modules.DCloudUniGetAppAuthorizeSetting

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

@Suppress("UNCHECKED_CAST", "USELESS_CAST", "INAPPLICABLE_JVM_NAME", "UNUSED_ANONYMOUS_PARAMETER")
public open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-getAppAuthorizeSetting") {methodId, args ->return@registerUTSMethod when {
                numberEquals(methodId, 0) -> {
                    // Method 0 takes no arguments, so even one argument is rejected before the
                    // call is made.
                    if (args.size > 0) {
                        throw UTSError("getAppAuthorizeSetting parameters length error, got " + args.size + " parameters")
                    }
                    return@registerUTSMethod getAppAuthorizeSetting()
                }
                else -> throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getAppAuthorizeSetting")
            } }
        }
    }
}
