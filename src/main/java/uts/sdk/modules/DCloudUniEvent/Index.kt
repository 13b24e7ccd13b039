/*
 * Thin wrappers forward subscribe, one-time subscribe, unsubscribe and emit calls for a named
 * event to the shared emitter.
 */
package uts.sdk.modules.DCloudUniEvent

import io.dcloud.uniapp.extapi.emitter
import io.dcloud.uts.UTSArray

val `$on`: (String, Function<*>) -> Number = { eventName, callback ->
  emitter.on(eventName, callback)
}

val `$off`: (String, Any?) -> Unit = { eventName, callback ->
  emitter.off(eventName, callback)
}

val `$once`: (String, Function<*>) -> Number = { eventName, callback ->
  emitter.once(eventName, callback)
}

fun `$emit`(eventName: String, vararg spreadArgs: Any?) {
  // The varargs are packed into a UTSArray and then spread back out, so each becomes a separate
  // emitter argument.
  val args = UTSArray(*spreadArgs)
  emitter.emit(eventName, *args.toTypedArray())
}
