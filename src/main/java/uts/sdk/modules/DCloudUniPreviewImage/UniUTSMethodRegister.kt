/*
 * Connects the "_uni-previewImage" bridge module to previewImage (method id 0) and
 * closePreviewImage (method id 1). The dispatcher in registerUTSMethod picks the native call by
 * id, checks that exactly one argument was passed, and builds the options object from that JSON
 * argument. createUTSPreviewImageOptions calls createUTSLongPressActionsOptions for the nested
 * longPressActions object. Callbacks are wrapped in forwarding functions cached on each
 * UTSCallback's fnJS. The exception is the complete callback of the close options, which gets a
 * new wrapper on every call.
 */
package uts.sdk.modules.DCloudUniPreviewImage

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		fun createUTSClosePreviewImageOptions(options: UTSJSONObject): ClosePreviewImageOptions {
			// The key must exist and hold a non-null value; otherwise success stays null.
			val success: ((result: ClosePreviewImageSuccess) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
				// Reuse the wrapper cached on the callback, creating it on first use
				var fnJS = (options.get("success") as UTSCallback).fnJS
				if (fnJS == null) {
					fnJS = fun(result: ClosePreviewImageSuccess): Unit {
						(options.get("success") as UTSCallback).invoke(result)
					}
					(options.get("success") as UTSCallback).fnJS = fnJS
				}
				// Casting the untyped fnJS back gives the typed handler, whether it was just
				// created or reused from an earlier call with the same callback.
				fnJS as (result: ClosePreviewImageSuccess) -> Unit
			} else {
				null
			}
			val fail: ((result: IPreviewImageError) -> Unit)? = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
				var fnJS = (options.get("fail") as UTSCallback).fnJS
				if (fnJS == null) {
					// The fail wrapper passes the error object through unchanged to the callback.
					fnJS = fun(e: IPreviewImageError): Unit {
						(options.get("fail") as UTSCallback).invoke(e)
					}
					(options.get("fail") as UTSCallback).fnJS = fnJS
				}
				fnJS as (result: IPreviewImageError) -> Unit
			} else {
				null
			}
			// Unlike the other handlers, this one uses a nullable cast, so a missing or null
			// complete yields null. It also builds a new wrapper each time without storing it on
			// fnJS, so repeated calls never share the same function object.
			val complete: ((result: Any) -> Unit)? = (options.get("complete") as UTSCallback?)?.let { callback -> fun(res: Any) { callback.invoke(res) } }
			return ClosePreviewImageOptions(success, fail, complete)
		}

		fun createUTSLongPressActionsOptions(options: UTSJSONObject): LongPressActionsOptions {
			// itemList is required. A missing or null value makes the cast throw, while itemColor
			// below may be absent and becomes null.
			val itemList: UTSArray<String> = options.get("itemList") as UTSArray<String>
			val itemColor: String? = options.get("itemColor") as String?
			val success: ((result: LongPressActionsSuccessResult) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
				var fnJS = (options.get("success") as UTSCallback).fnJS
				if (fnJS == null) {
					fnJS = fun(result: LongPressActionsSuccessResult): Unit {
						(options.get("success") as UTSCallback).invoke(result)
					}
					(options.get("success") as UTSCallback).fnJS = fnJS
				}
				fnJS as (result: LongPressActionsSuccessResult) -> Unit
			} else {
				null
			}
			val fail: ((result: IPreviewImageError) -> Unit)? = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
				var fnJS = (options.get("fail") as UTSCallback).fnJS
				if (fnJS == null) {
					fnJS = fun(e: IPreviewImageError): Unit {
						(options.get("fail") as UTSCallback).invoke(e)
					}
					(options.get("fail") as UTSCallback).fnJS = fnJS
				}
				fnJS as (result: IPreviewImageError) -> Unit
			} else {
				null
			}
			val complete: ((result: Any) -> Unit)? = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
				var fnJS = (options.get("complete") as UTSCallback).fnJS
				if (fnJS == null) {
					fnJS = fun(res: Any): Unit {
						(options.get("complete") as UTSCallback).invoke(res)
					}
					(options.get("complete") as UTSCallback).fnJS = fnJS
				}
				fnJS as (result: Any) -> Unit
			} else {
				null
			}
			return LongPressActionsOptions(itemList, itemColor, success, fail, complete)
		}

		fun createUTSPreviewImageOptions(options: UTSJSONObject): PreviewImageOptions {
			// current is passed on untyped and unchecked, so any value the caller supplied reaches
			// PreviewImageOptions as it is.
			val current: Any? = options.get("current")
			val urls: UTSArray<String> = options.get("urls") as UTSArray<String>
			// The optional fields are null when absent, but a present value of the wrong type
			// still makes its cast throw.
			val showmenu: Boolean? = options.get("showmenu") as Boolean?
			val indicator: String? = options.get("indicator") as String?
			val loop: Boolean? = options.get("loop") as Boolean?
			val longPressActions: LongPressActionsOptions? = if (options.hasOwnProperty("longPressActions") && options.get("longPressActions") != null) {
				// The nested object goes through the same builder, so its callbacks are wrapped
				// and cached on fnJS just like the top-level ones.
				createUTSLongPressActionsOptions(options.get("longPressActions") as UTSJSONObject)
			} else {
				null
			}
			// success, fail and complete follow the same pattern: present and non-null means a
			// cached forwarding wrapper, anything else means null.
			val success: ((result: PreviewImageSuccess) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
				var fnJS = (options.get("success") as UTSCallback).fnJS
				if (fnJS == null) {
					fnJS = fun(res: PreviewImageSuccess): Unit {
						(options.get("success") as UTSCallback).invoke(res)
					}
					(options.get("success") as UTSCallback).fnJS = fnJS
				}
				fnJS as (result: PreviewImageSuccess) -> Unit
			} else {
				null
			}
			val fail: ((result: IPreviewImageError) -> Unit)? = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
				var fnJS = (options.get("fail") as UTSCallback).fnJS
				if (fnJS == null) {
					fnJS = fun(e: IPreviewImageError): Unit {
						(options.get("fail") as UTSCallback).invoke(e)
					}
					(options.get("fail") as UTSCallback).fnJS = fnJS
				}
				fnJS as (result: IPreviewImageError) -> Unit
			} else {
				null
			}
			val complete: ((result: Any) -> Unit)? = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
				var fnJS = (options.get("complete") as UTSCallback).fnJS
				if (fnJS == null) {
					fnJS = fun(res: Any): Unit {
						(options.get("complete") as UTSCallback).invoke(res)
					}
					(options.get("complete") as UTSCallback).fnJS = fnJS
				}
				fnJS as (result: Any) -> Unit
			} else {
				null
			}
			return PreviewImageOptions(current, urls, showmenu, indicator, loop, longPressActions, success, fail, complete)
		}

		fun registerUTSMethod() {
			// methodId 0 is previewImage, 1 is closePreviewImage
			UTSBridge.registerUTSMethod("_uni-previewImage", fun(methodId: Number, args: Array<out Any?>): Any? {
				// Id 0 is handled and returns early; every other id falls through to the check for
				// id 1.
				if (numberEquals(methodId, 0)) {
					if (args.size != 1) {
						throw UTSError("previewImage parameters length error, got " + args.size + " parameters")
					}
					previewImage(createUTSPreviewImageOptions(args[0] as UTSJSONObject))
					return Unit
				}
				// Any id other than 0 or 1 is rejected. For example, methodId 2 throws "methodId 2
				// not found in module _uni-previewImage".
				if (!numberEquals(methodId, 1)) {
					throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-previewImage")
				}
				if (args.size != 1) {
					throw UTSError("closePreviewImage parameters length error, got " + args.size + " parameters")
				}
				// As with previewImage, the bridge returns Unit and results come back only through
				// the callbacks in the options.
				closePreviewImage(createUTSClosePreviewImageOptions(args[0] as UTSJSONObject))
				return Unit
			})
		}
	}
}
