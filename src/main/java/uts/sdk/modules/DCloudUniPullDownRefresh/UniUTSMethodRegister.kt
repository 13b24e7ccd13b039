/*
 * Connects calls made from script under the module name "_uni-pullDownRefresh" to
 * startPullDownRefresh and stopPullDownRefresh. registerUTSMethod installs one handler that picks
 * the function by methodId and checks the argument count. For start,
 * createUTSStartPullDownRefreshOptions turns the incoming JSON object into typed options by
 * wrapping each callback it holds. An unknown methodId or a wrong number of arguments throws
 * UTSError instead of calling either function.
 */
package uts.sdk.modules.DCloudUniPullDownRefresh

import io.dcloud.uniapp.extapi.AsyncApiSuccessResult
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject

internal open class UniUTSMethodRegister {

  internal companion object {
    /**
     * A callback whose key is missing or null stays null, so startPullDownRefresh skips it.
     */
    fun createUTSStartPullDownRefreshOptions(options: UTSJSONObject): StartPullDownRefreshOptions {
      var success: ((result: AsyncApiSuccessResult) -> Unit)? = null;
      if (options.hasOwnProperty("success") && options["success"] != null) {
        // the wrapper is cached on the callback so repeated calls reuse it
        var fnJS = (options["success"] as UTSCallback).fnJS
        if (fnJS == null) {
          // The wrapper only forwards the typed result to the script callback's invoke.
          fnJS = fun(result: AsyncApiSuccessResult) { (options["success"] as UTSCallback).invoke(result) }
          (options["success"] as UTSCallback).fnJS = fnJS
        }
        success = fnJS as (result: AsyncApiSuccessResult) -> Unit
      }
      var fail: ((result: StartPullDownRefreshFail) -> Unit)? = null;
      if (options.hasOwnProperty("fail") && options["fail"] != null) {
        var fnJS = (options["fail"] as UTSCallback).fnJS
        if (fnJS == null) {
          // Same caching as for success, keyed on the fail callback.
          fnJS = fun(result: StartPullDownRefreshFail) { (options["fail"] as UTSCallback).invoke(result) }
          (options["fail"] as UTSCallback).fnJS = fnJS
        }
        fail = fnJS as (result: StartPullDownRefreshFail) -> Unit
      }
      var complete: ((result: Any?) -> Unit)? = null;
      if (options.hasOwnProperty("complete") && options["complete"] != null) {
        var fnJS = (options["complete"] as UTSCallback).fnJS
        if (fnJS == null) {
          // complete takes Any? because it receives either the success result or the fail error.
          fnJS = fun(result: Any?) { (options["complete"] as UTSCallback).invoke(result) }
          (options["complete"] as UTSCallback).fnJS = fnJS
        }
        complete = fnJS as (result: Any?) -> Unit
      }
      return StartPullDownRefreshOptions(success = success, fail = fail, complete = complete)
    }
    fun registerUTSMethod(){ 
      UTSBridge.registerUTSMethod("_uni-pullDownRefresh") {
          methodId, args ->
          when { 
            // methodId 0 selects startPullDownRefresh, with zero or one argument.
            numberEquals(methodId, 0) -> {
              when(args.size) { 
                0 -> {
                  startPullDownRefresh(null)
                  // Unit is returned because the handler yields no value to the caller.
                  Unit
                }
                1 -> {
                  var options: StartPullDownRefreshOptions? = null
                  // A null first argument is treated like no options.
                  if (args[0] != null) {
                    options = createUTSStartPullDownRefreshOptions(args[0] as UTSJSONObject)
                  }
                  startPullDownRefresh(options)
                  Unit
                }
                else -> {
                  // For example, two arguments throw "got 2 parameters".
                  throw UTSError("startPullDownRefresh parameters length error, got ${args.size} parameters")
                }
              }
            }
            // methodId 1 selects stopPullDownRefresh, which takes no arguments.
            numberEquals(methodId, 1) -> {
              when(args.size) { 
                0 -> {
                  stopPullDownRefresh()
                  Unit
                }
                else -> {
                  // Any argument at all is rejected, even a null one.
                  throw UTSError("stopPullDownRefresh parameters length error, got ${args.size} parameters")
                }
              }
            }
            else -> throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-pullDownRefresh")
          }
      }
    }
  }
}
