/*
 * Routes calls from the JavaScript side of the "_uni-theme" module to native theme functions,
 * chosen by a numeric method id. registerUTSMethod installs a single handler with UTSBridge. For
 * each call the handler checks that exactly one argument arrived, converts it, calls the matching
 * on, off or set function, and returns that function's result or Unit. Callback arguments are
 * wrapped in typed Kotlin functions that forward to UTSCallback.invoke. Each wrapper is stored on
 * the callback's fnJS field so that later calls reuse it. createUTSSetAppThemeOptions converts the
 * setAppTheme options object using the same wrapping, and any id without a branch throws a
 * UTSError.
 */
package uts.sdk.modules.DCloudUniTheme

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * Reads "theme" as a String and turns success, fail and complete into Kotlin functions.
         * Each of the three becomes a function only when the key is present and its value is
         * non-null; otherwise that slot is null. Any value of another type makes its cast throw.
         */
        fun createUTSSetAppThemeOptions(options: UTSJSONObject): SetAppThemeOptions {
            return SetAppThemeOptions(
              options.get("theme") as String, 
              if (options.hasOwnProperty("success") && options.get("success") != null) {
                // The wrapper is cached on the callback so the same JS function maps to the same native function
                var fnJS = (options.get("success") as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(result: SetAppThemeSuccessResult) {
                        (options.get("success") as UTSCallback).invoke(result)
                    }
                    (options.get("success") as UTSCallback).fnJS = fnJS
                }
                fnJS as (result: SetAppThemeSuccessResult) -> Unit
                } else {
                    null
                }, 
              if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail") as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(result: IAppThemeFail) {
                        (options.get("fail") as UTSCallback).invoke(result)
                    }
                    (options.get("fail") as UTSCallback).fnJS = fnJS
                }
                fnJS as (result: IAppThemeFail) -> Unit
                } else {
                    null
                }, 
              if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete") as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(result: Any) {
                        (options.get("complete") as UTSCallback).invoke(result)
                    }
                    (options.get("complete") as UTSCallback).fnJS = fnJS
                }
                fnJS as (result: Any) -> Unit
                } else {
                    null
                }
            )
        }

        /**
         * Ids come in pairs: 0 and 1 subscribe and unsubscribe for the OS theme, 3 and 4 for the
         * app theme, and 5 and 6 for the host theme. Id 2 sets the app theme.
         */
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-theme") {
                methodId: Number, 
                args: Array<Any?> ->
                if (numberEquals(methodId, 0)) {
                    // Every branch demands exactly one argument; two arguments, for example, throw
                    // "got 2 parameters" before anything else runs.
                    if (args.size != 1) {
                        throw UTSError("onOsThemeChange parameters length error, got ${args.size} parameters")
                    }
                    // Reusing the cached fnJS means the same JavaScript callback registered twice
                    // reaches onOsThemeChange as the same Kotlin function object.
                    var fnJS = (args[0] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(result: OsThemeChangeResult) {
                            (args[0] as UTSCallback).invoke(result)
                        }
                        (args[0] as UTSCallback).fnJS = fnJS
                    }
                    // Whatever onOsThemeChange returns goes back to the caller unchanged, unlike
                    // the off branches, which return Unit.
                    return@registerUTSMethod onOsThemeChange(fnJS as (res: OsThemeChangeResult) -> Unit)
                } else if (numberEquals(methodId, 1)) {
                    if (args.size != 1) {
                        throw UTSError("offOsThemeChange parameters length error, got ${args.size} parameters")
                    }
                    // The argument is cast to Number and passed on unchanged; any other type
                    // throws here.
                    offOsThemeChange(args[0] as Number)
                    return@registerUTSMethod Unit
                } else if (numberEquals(methodId, 2)) {
                    if (args.size != 1) {
                        throw UTSError("setAppTheme parameters length error, got ${args.size} parameters")
                    }
                    // The options are fully converted first, so a bad theme or callback type
                    // throws before setAppTheme is ever called.
                    setAppTheme(createUTSSetAppThemeOptions(args[0] as UTSJSONObject))
                    return@registerUTSMethod Unit
                } else if (numberEquals(methodId, 3)) {
                    if (args.size != 1) {
                        throw UTSError("onAppThemeChange parameters length error, got ${args.size} parameters")
                    }
                    // This uses the same wrapper reuse as id 0, but the wrapper is typed for
                    // AppThemeChangeResult.
                    var fnJS = (args[0] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(result: AppThemeChangeResult) {
                            (args[0] as UTSCallback).invoke(result)
                        }
                        (args[0] as UTSCallback).fnJS = fnJS
                    }
                    return@registerUTSMethod onAppThemeChange(fnJS as (res: AppThemeChangeResult) -> Unit)
                } else if (numberEquals(methodId, 4)) {
                    if (args.size != 1) {
                        throw UTSError("offAppThemeChange parameters length error, got ${args.size} parameters")
                    }
                    offAppThemeChange(args[0] as Number)
                    return@registerUTSMethod Unit
                } else if (numberEquals(methodId, 5)) {
                    if (args.size != 1) {
                        throw UTSError("onHostThemeChange parameters length error, got ${args.size} parameters")
                    }
                    // The host branch wraps the callback with OnHostThemeChangeCallbackResult and
                    // otherwise mirrors ids 0 and 3.
                    var fnJS = (args[0] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(result: OnHostThemeChangeCallbackResult) {
                            (args[0] as UTSCallback).invoke(result)
                        }
                        (args[0] as UTSCallback).fnJS = fnJS
                    }
                    return@registerUTSMethod onHostThemeChange(fnJS as (result: OnHostThemeChangeCallbackResult) -> Unit)
                } else if (numberEquals(methodId, 6)) {
                    if (args.size != 1) {
                        throw UTSError("offHostThemeChange parameters length error, got ${args.size} parameters")
                    }
                    offHostThemeChange(args[0] as Number)
                    return@registerUTSMethod Unit
                }
                // This line is reached only when no branch returned, so an id such as 7 throws a
                // UTSError that names the id and the module.
                throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-theme")
            }
        }
    }
}
