/*
 * Connects method id 0 of the "_uni-payment" bridge module to requestPayment. registerUTSMethod
 * installs a dispatcher on UTSBridge that checks the method id and the argument count.
 * createUTSRequestPaymentOptions then turns the single JSON argument into RequestPaymentOptions.
 * Each optional callback is wrapped in a Kotlin function that forwards to its UTSCallback. That
 * wrapper is stored on the callback's fnJS, so passing the same callback again reuses it.
 */
package uts.sdk.modules.DCloudUniPayment

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		fun createUTSRequestPaymentOptions(options: UTSJSONObject): RequestPaymentOptions {
			// provider and orderInfo are required. A missing, null or non-string value makes the
			// cast throw before any callback is read.
			val provider: String = options.get("provider") as String
			val orderInfo: String = options.get("orderInfo") as String
			// A key that is present but holds null is treated as absent, so the option gets no
			// success handler.
			val success: ((result: RequestPaymentSuccess) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
				// Reuse the wrapper cached on the callback, creating it on first use
				var fnJS = (options.get("success") as UTSCallback).fnJS
				if (fnJS == null) {
					fnJS = fun(result: RequestPaymentSuccess): Unit {
						(options.get("success") as UTSCallback).invoke(result)
					}
					(options.get("success") as UTSCallback).fnJS = fnJS
				}
				// fnJS is stored untyped, so the cached or new wrapper is cast back to the handler
				// type that RequestPaymentOptions expects.
				fnJS as (result: RequestPaymentSuccess) -> Unit
			} else {
				null
			}
			val fail: ((result: IRequestPaymentFail) -> Unit)? = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
				var fnJS = (options.get("fail") as UTSCallback).fnJS
				if (fnJS == null) {
					fnJS = fun(result: IRequestPaymentFail): Unit {
						(options.get("fail") as UTSCallback).invoke(result)
					}
					(options.get("fail") as UTSCallback).fnJS = fnJS
				}
				fnJS as (result: IRequestPaymentFail) -> Unit
			} else {
				null
			}
			val complete: ((result: Any) -> Unit)? = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
				var fnJS = (options.get("complete") as UTSCallback).fnJS
				if (fnJS == null) {
					fnJS = fun(result: Any): Unit {
						(options.get("complete") as UTSCallback).invoke(result)
					}
					(options.get("complete") as UTSCallback).fnJS = fnJS
				}
				fnJS as (result: Any) -> Unit
			} else {
				null
			}
			return RequestPaymentOptions(provider, orderInfo, success, fail, complete)
		}

		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("_uni-payment", fun(methodId: Number, args: Array<out Any?>): Any? {
				// Only id 0 (requestPayment) exists. For example, methodId 3 throws "methodId 3
				// not found in module _uni-payment".
				if (!numberEquals(methodId, 0)) {
					throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-payment")
				}
				if (args.size != 1) {
					throw UTSError("requestPayment parameters length error, got " + args.size + " parameters")
				}
				// The bridge call returns Unit because results reach the caller only through the
				// success, fail and complete callbacks.
				requestPayment(createUTSRequestPaymentOptions(args[0] as UTSJSONObject))
				return Unit
			})
		}
	}
}
