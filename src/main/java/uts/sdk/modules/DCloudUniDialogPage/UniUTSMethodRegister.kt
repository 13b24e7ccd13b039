/*
 * Turns loosely typed JSON option objects arriving through the UTS bridge into typed dialog-page
 * option objects and hands them to openDialogPage or closeDialogPage. registerUTSMethod registers
 * one handler under a module name; the handler picks a target by numeric methodId, checks the
 * argument count and builds options with one of the two factory methods. Each factory casts fields
 * directly and wraps each non-null callback in a Kotlin function stored on that callback's fnJS,
 * so converting the same callback again reuses one wrapper. The bridge can route calls here only
 * after registerUTSMethod has run.
 */
package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uniapp.extapi.AsyncApiResult
import io.dcloud.uniapp.extapi.AsyncApiSuccessResult
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * Only url is cast to a non-null String, so an absent or null url makes the cast throw;
         * every other field takes null when missing.
         */
        fun createUTSOpenDialogPageOptions(options: UTSJSONObject): OpenDialogPageOptions {
            return OpenDialogPageOptions(
                url = options["url"] as String,
                animationType = options["animationType"] as String?,
                animationDuration = options["animationDuration"] as Number?,
                disableEscBack = options["disableEscBack"] as Boolean?,
                parentPage = options["parentPage"] as UniPage?,
                triggerParentHide = options["triggerParentHide"] as Boolean?,
                // Reuse the wrapper cached on the callback, creating and caching it on first use
                success = if (options.hasOwnProperty("success") && options["success"] != null) ((options["success"] as UTSCallback).fnJS ?: run {
                    // The wrapper only forwards the typed result to the callback's invoke, so the
                    // receiver gets the same object the dialog API produced.
                    val fn = fun(res: OpenDialogPageSuccess){
                        (options["success"] as UTSCallback).invoke(res);
                    }
                    (options["success"] as UTSCallback).fnJS = fn
                    fn
                }) as (result: OpenDialogPageSuccess) -> Unit else null,
                fail = if (options.hasOwnProperty("fail") && options["fail"] != null) ((options["fail"] as UTSCallback).fnJS ?: run {
                    val fn = fun(err: OpenDialogPageFail){
                        (options["fail"] as UTSCallback).invoke(err);
                    }
                    (options["fail"] as UTSCallback).fnJS = fn
                    fn
                }) as (result: OpenDialogPageFail) -> Unit else null,
                complete = if (options.hasOwnProperty("complete") && options["complete"] != null) ((options["complete"] as UTSCallback).fnJS ?: run {
                    val fn = fun(res: AsyncApiResult){
                        (options["complete"] as UTSCallback).invoke(res);
                    }
                    (options["complete"] as UTSCallback).fnJS = fn
                    fn
                }) as (result: AsyncApiResult) -> Unit else null,
            )
        }
        /**
         * Every field here is nullable, so an empty object yields options whose fields are all
         * null rather than an error.
         */
        fun createUTSCloseDialogPageOptions(options: UTSJSONObject): CloseDialogPageOptions {
            return CloseDialogPageOptions(
                dialogPage = options["dialogPage"] as UniPage?,
                animationType = options["animationType"] as String?,
                animationDuration = options["animationDuration"] as Number?,
                success = if (options.hasOwnProperty("success") && options["success"] != null) ((options["success"] as UTSCallback).fnJS ?: run {
                    val fn = fun(res: AsyncApiSuccessResult){
                        (options["success"] as UTSCallback).invoke(res);
                    }
                    (options["success"] as UTSCallback).fnJS = fn
                    fn
                }) as (result: AsyncApiSuccessResult) -> Unit else null,
                fail = if (options.hasOwnProperty("fail") && options["fail"] != null) ((options["fail"] as UTSCallback).fnJS ?: run {
                    val fn = fun(err: CloseDialogPageFail){
                        (options["fail"] as UTSCallback).invoke(err);
                    }
                    (options["fail"] as UTSCallback).fnJS = fn
                    fn
                }) as (result: CloseDialogPageFail) -> Unit else null,
                complete = if (options.hasOwnProperty("complete") && options["complete"] != null) ((options["complete"] as UTSCallback).fnJS ?: run {
                    val fn = fun(res: AsyncApiResult){
                        (options["complete"] as UTSCallback).invoke(res);
                    }
                    (options["complete"] as UTSCallback).fnJS = fn
                    fn
                }) as (result: AsyncApiResult) -> Unit else null,
            )
        }
        fun registerUTSMethod(){
            // The handler is keyed by methodId: 0 routes to closeDialogPage and 1 to
            // openDialogPage; any other id throws.
            UTSBridge.registerUTSMethod("_uni-dialogPage") { methodId, params ->
                when {
                    numberEquals(methodId, 0) -> {
                        when (params.size) {
                            // Calling with no arguments closes with null options.
                            0 ->{
                                ( closeDialogPage)(null)
                            }
                            else -> {
                                if (params.size == 1) {
                                    ( closeDialogPage)(
                                        if (params[0] != null) {
                                            createUTSCloseDialogPageOptions(params[0] as UTSJSONObject)
                                        } else null
                                    )
                                } else {
                                    // Two or more arguments are rejected before anything is
                                    // closed.
                                    throw UTSError("closeDialogPage parameters length error, got " + params.size + " parameters")
                                }
                            }
                        }
                    }
                    numberEquals(methodId, 1) -> {
                        // Opening needs exactly one argument, and that argument is cast without a
                        // null check, so a null option object throws during the cast.
                        if (params.size == 1) {
                            ( openDialogPage)(createUTSOpenDialogPageOptions(params[0] as UTSJSONObject))
                        } else {
                            throw UTSError("openDialogPage parameters length error, got " + params.size + " parameters")
                        }
                    }
                    else -> throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-dialogPage")
                }
            }
        }
    }
}
