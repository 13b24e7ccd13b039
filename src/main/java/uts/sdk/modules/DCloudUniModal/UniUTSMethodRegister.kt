/*
 * Connects the "_uni-modal" module to the script side of the bridge. registerUTSMethod installs
 * one handler for numeric method ids. Those ids cover field reads and writes on the result and
 * error classes, their constructors, and calls to showModal and hideModal. Before those two calls,
 * the two factory methods turn the incoming UTSJSONObject into typed options objects and wrap each
 * script callback as a Kotlin function. The wrapped function is stored back on the UTSCallback's
 * fnJS field, so converting the same options object twice yields the same function instances.
 */
package uts.sdk.modules.DCloudUniModal

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds no instance state; every member lives in the companion object, so the dispatcher and
 * factories are called without creating an instance.
 */
open class UniUTSMethodRegister {
    companion object {
        /**
         * modalPage is passed through with a nullable cast. success, fail and complete are each
         * converted only when the key exists and its value is non-null. The converted function is
         * the callback's cached fnJS if one is set. Otherwise a new lambda forwarding its argument
         * to invoke is created and stored in fnJS before use. The final cast to the typed function
         * type is unchecked, so a cached fnJS with a different shape fails only when it is called.
         */
        fun createUTSHideModalOptions(options: UTSJSONObject): HideModalOptions {
            return HideModalOptions(modalPage = options.get("modalPage") as UniPage?, success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                ((options.get("success") as UTSCallback).fnJS ?: { success: HideModalSuccess ->
                    (options.get("success") as UTSCallback).invoke(success)
                }.also { fnJS ->
                    (options.get("success") as UTSCallback).fnJS = fnJS
                }) as (result: HideModalSuccess) -> Unit
            } else {
                // An absent or null success key leaves the field null rather than installing a
                // no-op function.
                null
            }, fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                ((options.get("fail") as UTSCallback).fnJS ?: { fail: HideModalFail ->
                    (options.get("fail") as UTSCallback).invoke(fail)
                }.also { fnJS ->
                    (options.get("fail") as UTSCallback).fnJS = fnJS
                }) as (result: HideModalFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                ((options.get("complete") as UTSCallback).fnJS ?: { result: Any? ->
                    (options.get("complete") as UTSCallback).invoke(result)
                }.also { fnJS ->
                    (options.get("complete") as UTSCallback).fnJS = fnJS
                }) as (result: Any) -> Unit
            } else {
                null
            });
        }

        /**
         * Each plain field is a direct cast of the raw value. A value of the wrong type, such as a
         * number under "title", throws ClassCastException here, before showModal is reached. The
         * three callbacks follow the same cache-or-wrap rule as createUTSHideModalOptions.
         */
        fun createUTSShowModalOptions(options: UTSJSONObject): ShowModalOptions {
            return ShowModalOptions(title = options.get("title") as String?, content = options.get("content") as String?, showCancel = options.get("showCancel") as Boolean?, cancelText = options.get("cancelText") as String?, cancelColor = options.get("cancelColor") as String?, confirmText = options.get("confirmText") as String?, confirmColor = options.get("confirmColor") as String?, editable = options.get("editable") as Boolean?, placeholderText = options.get("placeholderText") as String?, success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                ((options.get("success") as UTSCallback).fnJS ?: { success: ShowModalSuccess ->
                    (options.get("success") as UTSCallback).invoke(success)
                }.also { fnJS ->
                    (options.get("success") as UTSCallback).fnJS = fnJS
                }) as (result: ShowModalSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                ((options.get("fail") as UTSCallback).fnJS ?: { fail: ShowModalFail ->
                    (options.get("fail") as UTSCallback).invoke(fail)
                }.also { fnJS ->
                    (options.get("fail") as UTSCallback).fnJS = fnJS
                }) as (result: ShowModalFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                ((options.get("complete") as UTSCallback).fnJS ?: { result: Any? ->
                    (options.get("complete") as UTSCallback).invoke(
                        result
                    )
                }.also { fnJS ->
                    (options.get("complete") as UTSCallback).fnJS = fnJS
                }) as (result: Any) -> Unit
            } else {
                null
            });
        }

        // Dispatches calls coming over the bridge to the matching member by method id
        fun registerUTSMethod() {
            // Ids 0–8 serve ShowModalSuccessImpl, 9–11 ShowModalFailImpl, 12–14
            // HideModalSuccessImpl, 15–17 HideModalFailImpl, 18 showModal and 19 hideModal. The
            // checks run in sequence, so a higher id passes every earlier comparison first.
            UTSBridge.registerUTSMethod("_uni-modal", fun(methodId: Number, args: Array<Any?>): Any? {
                if (numberEquals(methodId, 0)) {
                    // Getter ids treat args[0] as the target instance; an instance of another
                    // class throws ClassCastException instead of a UTSError.
                    return (args[0] as ShowModalSuccessImpl).errMsg
                }
                if (numberEquals(methodId, 1)) {
                    (args[0] as ShowModalSuccessImpl).errMsg = args[1] as String
                    // Setter ids assign args[1] and return true as a fixed acknowledgement, not
                    // the stored value.
                    return true
                }
                if (numberEquals(methodId, 2)) {
                    return (args[0] as ShowModalSuccessImpl).content
                }
                if (numberEquals(methodId, 3)) {
                    (args[0] as ShowModalSuccessImpl).content = args[1] as String?
                    return true
                }
                if (numberEquals(methodId, 4)) {
                    return (args[0] as ShowModalSuccessImpl).cancel
                }
                if (numberEquals(methodId, 5)) {
                    (args[0] as ShowModalSuccessImpl).cancel = args[1] as Boolean
                    return true
                }
                if (numberEquals(methodId, 6)) {
                    return (args[0] as ShowModalSuccessImpl).confirm
                }
                if (numberEquals(methodId, 7)) {
                    (args[0] as ShowModalSuccessImpl).confirm = args[1] as Boolean
                    return true
                }
                if (numberEquals(methodId, 8)) {
                    when (args.size) {
                        // The argument count selects the constructor form. Four arguments set
                        // every field. Three leave the last parameter to its default. Two pass
                        // null for the third, so args [true, false] builds
                        // ShowModalSuccessImpl(true, false, null). The new instance is handed to
                        // registerJavaScriptClassInstance, and its return value goes back to the
                        // caller.
                        4 -> return UTSBridge.registerJavaScriptClassInstance(ShowModalSuccessImpl(args[0] as Boolean, args[1] as Boolean, args[2] as String?, args[3] as String))
                        3 -> return UTSBridge.registerJavaScriptClassInstance(ShowModalSuccessImpl(args[0] as Boolean, args[1] as Boolean, args[2] as String?))
                        2 -> return UTSBridge.registerJavaScriptClassInstance(ShowModalSuccessImpl(args[0] as Boolean, args[1] as Boolean, null))
                        else -> throw UTSError("ShowModalSuccessImpl.constructor parameters length error, got " + args.size + " parameters")
                    }
                }
                if (numberEquals(methodId, 9)) {
                    return (args[0] as ShowModalFailImpl).errCode
                }
                if (numberEquals(methodId, 10)) {
                    (args[0] as ShowModalFailImpl).errCode = args[1] as Number
                    return true
                }
                if (numberEquals(methodId, 11)) {
                    when (args.size) {
                        // Missing trailing arguments fall back to the constructor's defaults; more
                        // than two arguments raise a UTSError naming the received count.
                        2 -> return UTSBridge.registerJavaScriptClassInstance(ShowModalFailImpl(args[0] as String, args[1] as Number))
                        1 -> return UTSBridge.registerJavaScriptClassInstance(ShowModalFailImpl(args[0] as String))
                        0 -> return UTSBridge.registerJavaScriptClassInstance(ShowModalFailImpl())
                        else -> throw UTSError("ShowModalFailImpl.constructor parameters length error, got " + args.size + " parameters")
                    }
                }
                if (numberEquals(methodId, 12)) {
                    return (args[0] as HideModalSuccessImpl).errMsg
                }
                if (numberEquals(methodId, 13)) {
                    (args[0] as HideModalSuccessImpl).errMsg = args[1] as String
                    return true
                }
                if (numberEquals(methodId, 14)) {
                    when (args.size) {
                        // Zero or one argument is accepted; the single argument, when present, is
                        // the errMsg string.
                        1 -> return UTSBridge.registerJavaScriptClassInstance(HideModalSuccessImpl(args[0] as String))
                        0 -> return UTSBridge.registerJavaScriptClassInstance(HideModalSuccessImpl())
                        else -> throw UTSError("HideModalSuccessImpl.constructor parameters length error, got " + args.size + " parameters")
                    }
                }
                if (numberEquals(methodId, 15)) {
                    return (args[0] as HideModalFailImpl).errCode
                }
                if (numberEquals(methodId, 16)) {
                    (args[0] as HideModalFailImpl).errCode = args[1] as Number
                    return true
                }
                if (numberEquals(methodId, 17)) {
                    when (args.size) {
                        // Mirrors id 11 with the same zero-to-two argument forms, building a
                        // HideModalFailImpl instead.
                        2 -> return UTSBridge.registerJavaScriptClassInstance(HideModalFailImpl(args[0] as String, args[1] as Number))
                        1 -> return UTSBridge.registerJavaScriptClassInstance(HideModalFailImpl(args[0] as String))
                        0 -> return UTSBridge.registerJavaScriptClassInstance(HideModalFailImpl())
                        else -> throw UTSError("HideModalFailImpl.constructor parameters length error, got " + args.size + " parameters")
                    }
                }
                if (numberEquals(methodId, 18)) {
                    when (args.size) {
                        // A single null argument is treated the same as no argument: args [null]
                        // calls showModal(null), and options are built only from a non-null
                        // UTSJSONObject.
                        1 -> return showModal(if (args[0] != null) this.createUTSShowModalOptions(args[0] as UTSJSONObject) else null)
                        0 -> return showModal(null)
                        else -> throw UTSError("showModal parameters length error, got " + args.size + " parameters")
                    }
                }
                if (numberEquals(methodId, 19)) {
                    when (args.size) {
                        // Same null handling as id 18; the options are converted through
                        // createUTSHideModalOptions before hideModal runs.
                        1 -> return hideModal(
                            if (args[0] != null) {
                                createUTSHideModalOptions(
                                    args[0] as UTSJSONObject
                                )
                            } else {
                                null
                            }
                        )
                        0 -> return hideModal(null)
                        else -> throw UTSError("hideModal parameters length error, got " + args.size + " parameters")
                    }
                }
                // Reached only when no earlier id matched. toString(10) prints the id in base 10,
                // so id 20 yields "methodId 20 not found in module _uni-modal".
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-modal")
            })
        }
    }
}
