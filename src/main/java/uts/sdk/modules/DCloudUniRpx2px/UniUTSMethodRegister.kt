/*
 * Registers a bridge handler for "_uni-rpx2px". Method id 0 forwards its single argument to
 * rpx2px, and any other id or argument count throws a UTSError.
 */
package uts.sdk.modules.DCloudUniRpx2px

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-rpx2px") { methodId, params ->
                if (numberEquals(methodId, 0)) {
                    if (params.size != 1) {
                        throw UTSError("rpx2px parameters length error, got ${params.size} parameters")
                    }
                    // If the argument is not a number, this cast throws before rpx2px is called.
                    rpx2px(params[0] as Number)
                } else {
                    throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-rpx2px")
                }
            }
        }
    }
}
