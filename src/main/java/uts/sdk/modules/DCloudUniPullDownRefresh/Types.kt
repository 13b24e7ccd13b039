/*
 * Declares the result and error types for startPullDownRefresh. success receives errMsg
 * "startPullDownRefresh:ok" by default. fail receives a UniError tagged "uni-startPullDownRefresh"
 * with a caller-given code. complete may receive either.
 */
package uts.sdk.modules.DCloudUniPullDownRefresh

import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.AsyncApiSuccessResult

class StartPullDownRefreshSuccessImpl(override var errMsg: String = "startPullDownRefresh:ok") : AsyncApiSuccessResult

interface StartPullDownRefreshFail : IUniError

class StartPullDownRefreshFailImpl(errMsg: String, errCode: Number) : UniError("uni-startPullDownRefresh", errCode, errMsg), StartPullDownRefreshFail

class StartPullDownRefreshOptions(
    val success: ((result: AsyncApiSuccessResult) -> Unit)? = null,
    val fail: ((result: StartPullDownRefreshFail) -> Unit)? = null,
    val complete: ((result: Any?) -> Unit)? = null,
)
