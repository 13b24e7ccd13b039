/*
 * Exposes the loading-indicator module to the JavaScript side through one bridge entry point,
 * registered under "_uni-showLoading", that picks an action by numeric methodId. Ids 0–11 read
 * fields of, write fields of, or construct the four result classes, and ids 12 and 13 run
 * showLoading and hideLoading. The two create*Options helpers turn a JS options object into typed
 * option classes. They wrap each JS callback in a Kotlin function and cache that wrapper on the
 * callback itself. Any unknown id or argument count ends in a UTSError.
 */
package uts.sdk.modules.DCloudUniShowLoading

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
	companion object {
		@Suppress("UNUSED")
		fun registerUTSMethod() {
			// The ids form groups of three per result class: a field read, a field write that
			// returns true, and a constructor chosen by argument count. Each `as` cast throws
			// ClassCastException when the JS side sends the wrong type.
			UTSBridge.registerUTSMethod("_uni-showLoading") { methodId: Number, args: Array<Any?> ->
				if (methodId.numberEquals(0)) {
					return@registerUTSMethod (args.get(0) as ShowLoadingSuccessImpl).errMsg;
				}
				if (methodId.numberEquals(1)) {
					(args.get(0) as ShowLoadingSuccessImpl).errMsg = args.get(1) as String;
					return@registerUTSMethod true;
				}
				if (methodId.numberEquals(2)) {
					// Construction goes by argument count: zero arguments use the no-argument
					// constructor and one argument is taken as a String. The result of
					// registerJavaScriptClassInstance is returned to the caller.
					if (args.size == 0) {
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
							ShowLoadingSuccessImpl()
						);
					} else if (args.size == 1) {
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
							ShowLoadingSuccessImpl(args.get(0) as String)
						);
					} else {
						throw UTSError("ShowLoadingSuccessImpl.constructor parameters length error, got " + args.size + " parameters");
					}
				}
				if (methodId.numberEquals(3)) {
					return@registerUTSMethod (args.get(0) as ShowLoadingFailImpl).errCode;
				}
				if (methodId.numberEquals(4)) {
					(args.get(0) as ShowLoadingFailImpl).errCode = args.get(1) as Number;
					return@registerUTSMethod true;
				}
				if (methodId.numberEquals(5)) {
					// The Fail classes also accept a second argument cast to Number, so args ["x",
					// 3] build ShowLoadingFailImpl("x", 3), and three or more arguments reach the
					// error branch.
					if (args.size == 0) {
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
							ShowLoadingFailImpl()
						);
					} else if (args.size == 1) {
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
							ShowLoadingFailImpl(args.get(0) as String)
						);
					} else if (args.size == 2) {
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
							ShowLoadingFailImpl(args.get(0) as String, args.get(1) as Number)
						);
					} else {
						throw UTSError("ShowLoadingFailImpl.constructor parameters length error, got " + args.size + " parameters");
					}
				}
				// Ids 6–8 repeat the pattern of ids 0–2 for HideLoadingSuccessImpl, and ids 9–11
				// repeat ids 3–5 for HideLoadingFailImpl.
				if (methodId.numberEquals(6)) {
					return@registerUTSMethod (args.get(0) as HideLoadingSuccessImpl).errMsg;
				}
				if (methodId.numberEquals(7)) {
					(args.get(0) as HideLoadingSuccessImpl).errMsg = args.get(1) as String;
					return@registerUTSMethod true;
				}
				if (methodId.numberEquals(8)) {
					if (args.size == 0) {
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
							HideLoadingSuccessImpl()
						);
					} else if (args.size == 1) {
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
							HideLoadingSuccessImpl(args.get(0) as String)
						);
					} else {
						throw UTSError("HideLoadingSuccessImpl.constructor parameters length error, got " + args.size + " parameters");
					}
				}
				if (methodId.numberEquals(9)) {
					return@registerUTSMethod (args.get(0) as HideLoadingFailImpl).errCode;
				}
				if (methodId.numberEquals(10)) {
					(args.get(0) as HideLoadingFailImpl).errCode = args.get(1) as Number;
					return@registerUTSMethod true;
				}
				if (methodId.numberEquals(11)) {
					if (args.size == 0) {
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
							HideLoadingFailImpl()
						);
					} else if (args.size == 1) {
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
							HideLoadingFailImpl(args.get(0) as String)
						);
					} else if (args.size == 2) {
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
							HideLoadingFailImpl(args.get(0) as String, args.get(1) as Number)
						);
					} else {
						throw UTSError("HideLoadingFailImpl.constructor parameters length error, got " + args.size + " parameters");
					}
				}
				// Both a missing argument and an explicit null argument call showLoading with null
				// options. Only a non-null argument is converted, and it must be a UTSJSONObject.
				if (methodId.numberEquals(12)) {
					if (args.size == 0) {
						return@registerUTSMethod showLoading(null);
					} else if (args.size == 1) {
						return@registerUTSMethod showLoading(if (args.get(0) !== null) {
								createUTSShowLoadingOptions(args.get(0) as UTSJSONObject)
							} else {
								null
							});
					} else {
						throw UTSError("showLoading parameters length error, got " + args.size + " parameters");
					}
				}
				// hideLoading's own result is not passed back: Unit is returned after the call
				// instead.
				if (methodId.numberEquals(13)) {
					if (args.size == 0) {
						hideLoading(null);
						return@registerUTSMethod Unit;
					} else if (args.size == 1) {
						hideLoading(if (args.get(0) !== null) {
								createUTSHideLoadingOptions(args.get(0) as UTSJSONObject)
							} else {
								null
							});
						return@registerUTSMethod Unit;
					} else {
						throw UTSError("hideLoading parameters length error, got " + args.size + " parameters");
					}
				}
				// An unhandled id ends up here. For example, methodId 14 gives "methodId 14 not
				// found in module _uni-showLoading", with the id printed in base 10.
				throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-showLoading");
			}
		}

		/**
		 * Builds the options positionally as loadingPage, success, fail, complete. A callback
		 * whose key is absent or whose value is null becomes null instead of a wrapper.
		 */
		fun createUTSHideLoadingOptions(options: UTSJSONObject): HideLoadingOptions {
			return HideLoadingOptions(
				options.get("loadingPage") as UniPage?,
				// reuse the Kotlin wrapper cached on the JS callback, creating it on first use
				if (options.hasOwnProperty("success") && options.get("success") != null) {
					var fnJS = (options.get("success") as UTSCallback).fnJS
					// The wrapper is stored in fnJS on first use, so passing the same JS callback
					// again gives back the same Kotlin function instance instead of a new lambda.
					if (fnJS == null) {
						// The wrapper looks up options.get("success") again on every call and
						// forwards the HideLoadingSuccess to it through UTSCallback.invoke.
						val body: (HideLoadingSuccess) -> Unit = { success: HideLoadingSuccess ->
							(options.get("success") as UTSCallback).invoke(success)
						}
						(options.get("success") as UTSCallback).fnJS = body
						fnJS = body
					}
					fnJS as (HideLoadingSuccess) -> Unit
				} else { null },
				if (options.hasOwnProperty("fail") && options.get("fail") != null) {
					var fnJS = (options.get("fail") as UTSCallback).fnJS
					if (fnJS == null) {
						val body: (HideLoadingFail) -> Unit = { fail: HideLoadingFail ->
							(options.get("fail") as UTSCallback).invoke(fail)
						}
						(options.get("fail") as UTSCallback).fnJS = body
						fnJS = body
					}
					fnJS as (HideLoadingFail) -> Unit
				} else { null },
				if (options.hasOwnProperty("complete") && options.get("complete") != null) {
					var fnJS = (options.get("complete") as UTSCallback).fnJS
					if (fnJS == null) {
						// The complete wrapper takes Any and forwards whatever value it is called
						// with unchanged.
						val body: (Any) -> Unit = { res: Any ->
							(options.get("complete") as UTSCallback).invoke(res)
						}
						(options.get("complete") as UTSCallback).fnJS = body
						fnJS = body
					}
					// The unchecked cast trusts that a cached fnJS has the expected function type.
					// A callback first cached with a different signature would fail only when it
					// is called.
					fnJS as (Any) -> Unit
				} else { null }
			)
		}

		/**
		 * title, mask and iosSpinner are cast to nullable types, so a null value passes through. A
		 * value of another type throws ClassCastException. The three callbacks follow the same
		 * caching scheme as createUTSHideLoadingOptions.
		 */
		fun createUTSShowLoadingOptions(options: UTSJSONObject): ShowLoadingOptions {
			return ShowLoadingOptions(
				options.get("title") as String?,
				options.get("mask") as Boolean?,
				options.get("iosSpinner") as Boolean?,
				// reuse the Kotlin wrapper cached on the JS callback, creating it on first use
				if (options.hasOwnProperty("success") && options.get("success") != null) {
					var fnJS = (options.get("success") as UTSCallback).fnJS
					if (fnJS == null) {
						val body: (ShowLoadingSuccess) -> Unit = { success: ShowLoadingSuccess ->
							(options.get("success") as UTSCallback).invoke(success)
						}
						(options.get("success") as UTSCallback).fnJS = body
						fnJS = body
					}
					fnJS as (ShowLoadingSuccess) -> Unit
				} else { null },
				if (options.hasOwnProperty("fail") && options.get("fail") != null) {
					var fnJS = (options.get("fail") as UTSCallback).fnJS
					if (fnJS == null) {
						val body: (ShowLoadingFail) -> Unit = { fail: ShowLoadingFail ->
							(options.get("fail") as UTSCallback).invoke(fail)
						}
						(options.get("fail") as UTSCallback).fnJS = body
						fnJS = body
					}
					// As with success, this fail wrapper is cached on the callback's fnJS, so
					// later conversions of the same callback reuse it.
					fnJS as (ShowLoadingFail) -> Unit
				} else { null },
				if (options.hasOwnProperty("complete") && options.get("complete") != null) {
					var fnJS = (options.get("complete") as UTSCallback).fnJS
					if (fnJS == null) {
						val body: (Any) -> Unit = { res: Any ->
							(options.get("complete") as UTSCallback).invoke(res)
						}
						(options.get("complete") as UTSCallback).fnJS = body
						fnJS = body
					}
					fnJS as (Any) -> Unit
				} else { null }
			)
		}
	}
}
