package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uniapp.extapi.nativeCloseDialogPage
import io.dcloud.uniapp.extapi.nativeOpenDialogPage
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.Map

/**
 * Because options is nullable and every callback is reached through ?., a null options still
 * performs the native close but invokes nothing.
 */
val closeDialogPage: (options: CloseDialogPageOptions?) -> Unit = fun(options: CloseDialogPageOptions?) {
    nativeCloseDialogPage(options, fun(){
        var result = CloseDialogPageSuccessImpl()
        options?.success?.invoke(result)
        options?.complete?.invoke(result)
    }, fun(res: Map<String, Any>){
        // The native failure map must hold errMsg as a String; otherwise the cast throws before
        // fail or complete runs.
        var result = CloseDialogPageFailImpl(res.get("errMsg") as String)
        options?.fail?.invoke(result)
        // complete always receives the same result object as success or fail, so it runs after
        // whichever of those applies.
        options?.complete?.invoke(result)
    })
}

/**
 * Unlike close, options is required. The page returned to the caller is the native call's return
 * value cast to UniPage, independent of the callbacks.
 */
val openDialogPage: (options: OpenDialogPageOptions) -> UniPage = fun(options: OpenDialogPageOptions): UniPage {
    return nativeOpenDialogPage(options, fun(){
        var result = OpenDialogPageSuccessImpl()
        options.success?.invoke(result)
        options.complete?.invoke(result)
    }, fun(res: Map<String, Any>){
        var result = OpenDialogPageFailImpl(res.get("errMsg") as String)
        options.fail?.invoke(result)
        options.complete?.invoke(result)
    }) as UniPage
}
