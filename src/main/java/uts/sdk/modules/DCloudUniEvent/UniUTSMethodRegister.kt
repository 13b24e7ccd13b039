/*
 * Registers a dispatcher under the module name _uni-event that maps method ids 0 to 3 onto $on,
 * $off, $once and $emit. It checks the argument count and casts each raw parameter before
 * forwarding. An unknown id or a wrong count raises a UTSError.
 */
package uts.sdk.modules.DCloudUniEvent

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
  companion object {
    fun registerUTSMethod() = UTSBridge.registerUTSMethod("_uni-event") {
        methodId: Number, params: Array<Any?> ->
      when {
        numberEquals(methodId, 0) -> {
          if (params.size != 2) {
            throw UTSError("\$on parameters length error, got ${params.size} parameters")
          }
          `$on`(params[0] as String, params[1] as Function<*>)
        }
        numberEquals(methodId, 1) -> {
          when (params.size) {
            // With only the event name, $off is passed null as the callback.
            1 -> `$off`(params[0] as String, null)
            2 -> `$off`(params[0] as String, params[1])
            else -> throw UTSError("\$off parameters length error, got ${params.size} parameters")
          }
        }
        numberEquals(methodId, 2) -> {
          if (params.size != 2) {
            throw UTSError("\$once parameters length error, got ${params.size} parameters")
          }
          `$once`(params[0] as String, params[1] as Function<*>)
        }
        numberEquals(methodId, 3) -> {
          if (params.size != 2) {
            throw UTSError("\$emit parameters length error, got ${params.size} parameters")
          }
          // The second parameter must be a UTSArray, and its elements are spread so each one
          // becomes a separate emitted argument.
          `$emit`(params[0] as String, *(params[1] as UTSArray<Any?>).toTypedArray())
        }
        else -> throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-event")
      }
    }
  }
}
