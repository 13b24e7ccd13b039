/*
 * Registers the _uni-getAccessibilityInfo dispatcher, whose method id 0 takes no parameters and
 * returns the result of getAccessibilityInfo. Passing any parameter, or any other id, raises a
 * UTSError that names the count or the id.
 */
package uts.sdk.modules.DCloudUniGetAccessibilityInfo

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
  companion object {
    fun registerUTSMethod() = UTSBridge.registerUTSMethod("_uni-getAccessibilityInfo") {
        methodId: Number, params: Array<Any?> ->
      when {
        // methodId arrives as a Number, so numberEquals is used to compare it with 0.
        numberEquals(methodId, 0) -> {
          if (params.size != 0) {
            throw UTSError("getAccessibilityInfo parameters length error, got ${params.size} parameters")
          }
          getAccessibilityInfo()
        }
        else -> throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-getAccessibilityInfo")
      }
    }
  }
}
