/*
 * Registers the "_uni-keyboard" bridge handler, which checks argument counts and then sends method
 * ids to hideKeyboard (0), onKeyboardHeightChange (1) and offKeyboardHeightChange (2). Raw bridge
 * arguments arrive as UTSJSONObject or UTSCallback values. createUTSHideKeyboardOptions turns an
 * options object into typed callbacks for hideKeyboard. Each Kotlin wrapper is cached in the
 * UTSCallback's fnJS field, so the same UTSCallback object gives back the same function on later
 * calls. Wrong argument counts and unknown ids throw UTSError.
 */
package uts.sdk.modules.DCloudUniKeyboard

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		/**
		 * Keys that are absent or null leave the matching callback null. A present key must hold a
		 * UTSCallback, or the cast throws.
		 */
		fun createUTSHideKeyboardOptions(options: UTSJSONObject): HideKeyboardOptions {
			// success
			var successFn: ((HideKeyboardSuccess) -> Unit)? = null
			if (options.hasOwnProperty("success") && options["success"] != null) {
				// A wrapper is created only once per UTSCallback, and reusing fnJS keeps the
				// function identity the same across calls.
				if ((options["success"] as UTSCallback).fnJS == null) {
					(options["success"] as UTSCallback).fnJS = fun (success: HideKeyboardSuccess) {
						(options["success"] as UTSCallback).invoke(success);
					}
				}
				successFn = (options["success"] as UTSCallback).fnJS as (HideKeyboardSuccess) -> Unit
			}
			// fail
			var failFn: ((HideKeyboardFail) -> Unit)? = null
			if (options.hasOwnProperty("fail") && options["fail"] != null) {
				if ((options["fail"] as UTSCallback).fnJS == null) {
					(options["fail"] as UTSCallback).fnJS = fun (fail: HideKeyboardFail) {
						(options["fail"] as UTSCallback).invoke(fail);
					}
				}
				failFn = (options["fail"] as UTSCallback).fnJS as (HideKeyboardFail) -> Unit
			}
			// complete
			var completeFn: ((Any) -> Unit)? = null
			if (options.hasOwnProperty("complete") && options["complete"] != null) {
				if ((options["complete"] as UTSCallback).fnJS == null) {
					(options["complete"] as UTSCallback).fnJS = fun (result: Any) {
						(options["complete"] as UTSCallback).invoke(result);
					}
				}
				completeFn = (options["complete"] as UTSCallback).fnJS as (Any) -> Unit
			}
			return HideKeyboardOptions(success = successFn, fail = failFn, complete = completeFn)
		}

		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("_uni-keyboard", fun(methodId: Number, args: Array<Any?>): Any? {
				if (numberEquals(methodId, 0)) {// hideKeyboard
					when (args.size) {
						0 -> {
							// fun hideKeyboard()
							return hideKeyboard(null)
						}
						1 -> {
							// fun hideKeyboard(options: HideKeyboardOptions | null)
							var options: HideKeyboardOptions? = null
							// A null first argument is treated the same as calling with no
							// arguments.
							if (args[0] != null) {
								options = createUTSHideKeyboardOptions(args[0] as UTSJSONObject)
							}
							return hideKeyboard(options)
						}
						else -> {
							throw UTSError("hideKeyboard parameters length error, got " + args.size + " parameters");
						}
					}
				} else if (numberEquals(methodId, 1)) {// onKeyboardHeightChange
					if (args.size != 1) {
						throw UTSError("onKeyboardHeightChange parameters length error, got " + args.size + " parameters");
					}
					// fun onKeyboardHeightChange(callback: ((res: OnKeyboardHeightChangeCallbackResult) => void))
					if ((args[0] as UTSCallback).fnJS == null) {
						(args[0] as UTSCallback).fnJS = fun (res: OnKeyboardHeightChangeCallbackResult) {
							(args[0] as UTSCallback).invoke(res);
						}
					}
					val callbackFn = (args[0] as UTSCallback).fnJS as (OnKeyboardHeightChangeCallbackResult) -> Unit
					return onKeyboardHeightChange(callbackFn)
				} else if (numberEquals(methodId, 2)) {// offKeyboardHeightChange
					when (args.size) {
						0 -> {
							// fun offKeyboardHeightChange()
							return offKeyboardHeightChange(null)
						}
						1 -> {
							// fun offKeyboardHeightChange(Number | null)
							return offKeyboardHeightChange(args[0] as Number?)
						}
						else -> {
							throw UTSError("offKeyboardHeightChange parameters length error, got " + args.size + " parameters");
						}
					}
				} else {
					throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-keyboard");
				}
			})
		}
	}
}
