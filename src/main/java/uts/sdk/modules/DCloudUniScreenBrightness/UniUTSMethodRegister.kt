/*
 * Routes calls that arrive from the JavaScript side to the screen brightness functions.
 * registerUTSMethod installs one handler under the module name "_uni-screenBrightness". That
 * handler picks a function by a numeric methodId, checks that exactly one argument arrived, and
 * converts it with one of the create...Options factories. Each factory reads its plain values from
 * the JSON object and wraps the success, fail and complete entries as Kotlin function values.
 * registerUTSMethod must run before script calls can reach these functions.
 */
package uts.sdk.modules.DCloudUniScreenBrightness

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		/**
		 * Builds GetScreenBrightnessOptions holding only callbacks. A key that is absent or maps
		 * to null leaves that callback null, so an empty object yields options with all three
		 * callbacks null.
		 */
		fun createUTSGetScreenBrightnessOptions(options: UTSJSONObject): GetScreenBrightnessOptions {
			var success: ((result: GetScreenBrightnessSuccess) -> Unit)? = null;
			if (options.hasOwnProperty("success") && options.get("success") != null) {
				// The wrapper is cached in the callback's fnJS. Passing the same callback object
				// again therefore reuses one function value instead of creating a new one per
				// call.
				var successFn: Any? = (options.get("success") as UTSCallback).fnJS;
				if (successFn == null) {
					// Looks the callback up in options on each invocation and forwards the result
					// through UTSCallback.invoke.
					successFn = fun(result: GetScreenBrightnessSuccess): Unit {
						(options.get("success") as UTSCallback).invoke(result);
					}
					(options.get("success") as UTSCallback).fnJS = successFn;
				}
				// Because of JVM type erasure, this cast checks only that fnJS is a one-argument
				// function. The parameter type is not verified at this point.
				success = successFn as (result: GetScreenBrightnessSuccess) -> Unit;
			}
			var fail: ((result: GetScreenBrightnessFail) -> Unit)? = null;
			if (options.hasOwnProperty("fail") && options.get("fail") != null) {
				var failFn: Any? = (options.get("fail") as UTSCallback).fnJS;
				if (failFn == null) {
					failFn = fun(result: GetScreenBrightnessFail): Unit {
						(options.get("fail") as UTSCallback).invoke(result);
					}
					(options.get("fail") as UTSCallback).fnJS = failFn;
				}
				fail = failFn as (result: GetScreenBrightnessFail) -> Unit;
			}
			var complete: ((result: Any) -> Unit)? = null;
			if (options.hasOwnProperty("complete") && options.get("complete") != null) {
				var completeFn: Any? = (options.get("complete") as UTSCallback).fnJS;
				if (completeFn == null) {
					completeFn = fun(result: Any): Unit {
						(options.get("complete") as UTSCallback).invoke(result);
					}
					(options.get("complete") as UTSCallback).fnJS = completeFn;
				}
				complete = completeFn as (result: Any) -> Unit;
			}
			return GetScreenBrightnessOptions(success = success, fail = fail, complete = complete);
		}
		fun createUTSSetKeepScreenOnOptions(options: UTSJSONObject): SetKeepScreenOnOptions {
			// keepScreenOn is required. If it is missing, null or not a Boolean, the cast throws
			// before any callback is wrapped, so no callback runs.
			val keepScreenOn = options.get("keepScreenOn") as kotlin.Boolean;
			var success: ((result: SetKeepScreenOnSuccess) -> Unit)? = null;
			if (options.hasOwnProperty("success") && options.get("success") != null) {
				var successFn: Any? = (options.get("success") as UTSCallback).fnJS;
				if (successFn == null) {
					successFn = fun(result: SetKeepScreenOnSuccess): Unit {
						(options.get("success") as UTSCallback).invoke(result);
					}
					(options.get("success") as UTSCallback).fnJS = successFn;
				}
				success = successFn as (result: SetKeepScreenOnSuccess) -> Unit;
			}
			var fail: ((result: SetKeepScreenOnFail) -> Unit)? = null;
			if (options.hasOwnProperty("fail") && options.get("fail") != null) {
				var failFn: Any? = (options.get("fail") as UTSCallback).fnJS;
				if (failFn == null) {
					failFn = fun(result: SetKeepScreenOnFail): Unit {
						(options.get("fail") as UTSCallback).invoke(result);
					}
					(options.get("fail") as UTSCallback).fnJS = failFn;
				}
				fail = failFn as (result: SetKeepScreenOnFail) -> Unit;
			}
			var complete: ((result: Any) -> Unit)? = null;
			if (options.hasOwnProperty("complete") && options.get("complete") != null) {
				var completeFn: Any? = (options.get("complete") as UTSCallback).fnJS;
				if (completeFn == null) {
					completeFn = fun(result: Any): Unit {
						(options.get("complete") as UTSCallback).invoke(result);
					}
					(options.get("complete") as UTSCallback).fnJS = completeFn;
				}
				complete = completeFn as (result: Any) -> Unit;
			}
			return SetKeepScreenOnOptions(keepScreenOn = keepScreenOn, success = success, fail = fail, complete = complete);
		}
		fun createUTSSetScreenBrightnessOptions(options: UTSJSONObject): SetScreenBrightnessOptions {
			// value must be present and numeric. Any Number subtype, for example Int 1 or Double
			// 0.5, passes through unchanged, with no range check here.
			val value = options.get("value") as kotlin.Number;
			var success: ((result: SetScreenBrightnessSuccess) -> Unit)? = null;
			if (options.hasOwnProperty("success") && options.get("success") != null) {
				var successFn: Any? = (options.get("success") as UTSCallback).fnJS;
				if (successFn == null) {
					successFn = fun(result: SetScreenBrightnessSuccess): Unit {
						(options.get("success") as UTSCallback).invoke(result);
					}
					(options.get("success") as UTSCallback).fnJS = successFn;
				}
				success = successFn as (result: SetScreenBrightnessSuccess) -> Unit;
			}
			var fail: ((result: SetScreenBrightnessFail) -> Unit)? = null;
			if (options.hasOwnProperty("fail") && options.get("fail") != null) {
				var failFn: Any? = (options.get("fail") as UTSCallback).fnJS;
				if (failFn == null) {
					failFn = fun(result: SetScreenBrightnessFail): Unit {
						(options.get("fail") as UTSCallback).invoke(result);
					}
					(options.get("fail") as UTSCallback).fnJS = failFn;
				}
				fail = failFn as (result: SetScreenBrightnessFail) -> Unit;
			}
			var complete: ((result: Any) -> Unit)? = null;
			if (options.hasOwnProperty("complete") && options.get("complete") != null) {
				var completeFn: Any? = (options.get("complete") as UTSCallback).fnJS;
				if (completeFn == null) {
					completeFn = fun(result: Any): Unit {
						(options.get("complete") as UTSCallback).invoke(result);
					}
					(options.get("complete") as UTSCallback).fnJS = completeFn;
				}
				complete = completeFn as (result: Any) -> Unit;
			}
			return SetScreenBrightnessOptions(value = value, success = success, fail = fail, complete = complete);
		}
		fun registerUTSMethod() {
			// The lambda returns Unit for every handled methodId and throws UTSError for any
			// other.
			UTSBridge.registerUTSMethod("_uni-screenBrightness") { methodId, args ->
				if (numberEquals(methodId, 0)) {
					// Exactly one argument, the options object, is accepted. Zero or two arguments
					// raise UTSError naming the count, for example "got 2 parameters".
					if (args.size != 1) {
						throw UTSError("setScreenBrightness parameters length error, got ${args.size} parameters");
					}
					// A first argument that is not a UTSJSONObject fails this cast with
					// ClassCastException rather than UTSError.
					setScreenBrightness(createUTSSetScreenBrightnessOptions(args[0] as UTSJSONObject));
					return@registerUTSMethod Unit;
				}
				if (numberEquals(methodId, 1)) {
					if (args.size != 1) {
						throw UTSError("getScreenBrightness parameters length error, got ${args.size} parameters");
					}
					getScreenBrightness(createUTSGetScreenBrightnessOptions(args[0] as UTSJSONObject));
					return@registerUTSMethod Unit;
				}
				if (numberEquals(methodId, 2)) {
					if (args.size != 1) {
						throw UTSError("setKeepScreenOn parameters length error, got ${args.size} parameters");
					}
					setKeepScreenOn(createUTSSetKeepScreenOnOptions(args[0] as UTSJSONObject));
					return@registerUTSMethod Unit;
				}
				// Any other id, such as 3, falls through to this error, which shows the id in base
				// 10.
				throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-screenBrightness");
			}
		}
	}
}
