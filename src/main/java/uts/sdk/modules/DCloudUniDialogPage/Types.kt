/*
 * Defines the option bags and result types for opening and closing a dialog page. Options carry
 * the target url or page, animation settings and success, fail and complete callbacks, and the
 * result classes are what those callbacks receive. Success results default their errMsg to
 * "<api>:ok", while each fail class is a UniError under its own subject with a caller-supplied
 * message.
 */
package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.AsyncApiResult
import io.dcloud.uniapp.extapi.AsyncApiSuccessResult
import io.dcloud.uniappxv.runtime.UniPage

interface OpenDialogPageSuccess : AsyncApiSuccessResult

class OpenDialogPageSuccessImpl(override var errMsg: String = "openDialogPage:ok") : OpenDialogPageSuccess

interface OpenDialogPageFail : IUniError, AsyncApiResult

class OpenDialogPageFailImpl(errMsg: String) : UniError("uni-openDialogPage", 4, errMsg), OpenDialogPageFail

class CloseDialogPageSuccessImpl(override var errMsg: String = "closeDialogPage:ok") : AsyncApiSuccessResult

interface CloseDialogPageFail : IUniError, AsyncApiResult

class CloseDialogPageFailImpl(errMsg: String) : UniError("uni-closeDialogPage", 4, errMsg), CloseDialogPageFail

/**
 * Only url is required; every other option defaults to null, so a caller sets just what it needs.
 */
class OpenDialogPageOptions(
    val url: String,
    val animationType: String? = null,
    val animationDuration: Number? = null,
    val disableEscBack: Boolean? = null,
    val parentPage: UniPage? = null,
    val triggerParentHide: Boolean? = null,
    val success: ((result: OpenDialogPageSuccess) -> Unit)? = null,
    val fail: ((result: OpenDialogPageFail) -> Unit)? = null,
    val complete: ((result: AsyncApiResult) -> Unit)? = null,
)

/**
 * Every field is optional, including the dialogPage to close.
 */
class CloseDialogPageOptions(
    val dialogPage: UniPage? = null,
    val animationType: String? = null,
    val animationDuration: Number? = null,
    val success: ((result: AsyncApiSuccessResult) -> Unit)? = null,
    val fail: ((result: CloseDialogPageFail) -> Unit)? = null,
    val complete: ((result: AsyncApiResult) -> Unit)? = null,
)
