/*
 * Registers a dispatcher for module _uni-exit whose only method id, 0, calls exit with zero or one
 * argument. A single non-null argument must be a UTSJSONObject, which createUTSExitOptions turns
 * into ExitOptions by wrapping each present success, fail or complete UTSCallback as a typed
 * Kotlin function. Keys that are absent or null stay null. Each wrapper is stored in the
 * callback's fnJS, so later conversions of the same callback reuse it.
 */
package uts.sdk.modules.DCloudUniExit

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
  companion object {
    fun registerUTSMethod() = UTSBridge.registerUTSMethod("_uni-exit") {
        methodId: Number, params: Array<Any?> ->
        when {
          numberEquals(methodId, 0) -> {
            when (params.size) {
              0 -> exit(null)
              1 -> {
                var options: ExitOptions? = null
                // A null first argument is treated like no argument, so exit receives null
                // options.
                if(params[0] != null) {
                   options = createUTSExitOptions(params[0] as UTSJSONObject)
                }
                exit(options)
              }
              else ->  throw UTSError("exit parameters length error, got ${params.size} parameters")
            }
          }
          else -> throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-exit")
        }
    }

    /**
     * Each callback key is handled on its own, so an object holding only complete yields
     * ExitOptions with success and fail null.
     */
    fun createUTSExitOptions(options: UTSJSONObject): ExitOptions {
      var successCallback: ((ExitSuccess) -> Unit)? = null
      var failCallback: ((IExitError) -> Unit)? = null
      var completeCallback: ((Any) -> Unit)? = null
      if(options.hasOwnProperty("success") && options.get("success") != null) {
        // Reuse the cached native wrapper of the JS callback, creating it on first use
        var successFn = (options.get("success") as UTSCallback).fnJS
        if (successFn == null) {
          // The wrapper looks up options.get("success") each time it runs rather than capturing
          // the callback, so it invokes whatever that key holds at call time.
          successFn = fun(result: ExitSuccess) { (options.get("success") as UTSCallback).invoke(result) }
          (options.get("success") as UTSCallback).fnJS = successFn
        }
        successCallback = successFn as (ExitSuccess) -> Unit
      }
      if(options.hasOwnProperty("fail") && options.get("fail") != null) {
        var failFn = (options.get("fail") as UTSCallback).fnJS
        if (failFn == null) {
          failFn = fun(result: IExitError) { (options.get("fail") as UTSCallback).invoke(result) }
          (options.get("fail") as UTSCallback).fnJS = failFn
        }
        failCallback = failFn as (IExitError) -> Unit
      }
      if(options.hasOwnProperty("complete") && options.get("complete") != null) {
        var completeFn = (options.get("complete") as UTSCallback).fnJS
        if (completeFn == null) {
          completeFn = fun(result: Any) { (options.get("complete") as UTSCallback).invoke(result) }
          (options.get("complete") as UTSCallback).fnJS = completeFn
        }
        completeCallback = completeFn as (Any) -> Unit
      }
      return ExitOptions(
        success = successCallback,
        fail = failCallback,
        complete = completeCallback
      )
    }
  }
}
