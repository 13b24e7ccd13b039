// Stand-in: requestPayment stands in for the payment services, which can't be had here; every order is answered unpaid.
package uts.sdk.modules.DCloudUniPayment

import io.dcloud.uniapp.IUniError

class RequestPaymentOptions(
    val provider: String,
    val orderInfo: String,
    val success: ((result: RequestPaymentSuccess) -> Unit)?,
    val fail: ((result: IRequestPaymentFail) -> Unit)?,
    val complete: ((result: Any) -> Unit)?,
)

class RequestPaymentSuccess

interface IRequestPaymentFail : IUniError

class RequestPaymentFail(override var errCode: Number, override var errMsg: String) : IRequestPaymentFail {
    override var errSubject = "uni-requestPayment"
}

fun requestPayment(options: RequestPaymentOptions) {
    val err = RequestPaymentFail(1100004, "requestPayment:fail payment service '${options.provider}' is not available, the order is not paid")
    options.fail?.invoke(err)
    options.complete?.invoke(err)
}
