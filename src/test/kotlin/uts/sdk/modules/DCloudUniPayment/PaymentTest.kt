/*
 * Checks that requestPayment through Bridge, given an alipay order, ends unpaid. fail runs and
 * then complete, success never runs, and the fail message says the order was not paid.
 */
package uts.sdk.modules.DCloudUniPayment

import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @Test
    fun requestPaymentAnswersUnpaidFailThenComplete() {
        val order = mutableListOf<String>()
        // Each callback only appends its name, so order records which callbacks ran and in what
        // sequence.
        fun cb(name: String) = object : UTSCallback() {
            override fun call(args: Array<Any?>) {
                order.add(name)
            }
        }
        val err = Recorder()
        Bridge.call("_uni-payment", 0, UTSJSONObject(mapOf("provider" to "alipay", "orderInfo" to "order=1",
            "success" to cb("success"), "fail" to cb("fail"), "complete" to cb("complete"))))
        assertEquals(listOf("fail", "complete"), order)
        // A second request with only a fail callback, to read the IRequestPaymentFail it receives.
        Bridge.call("_uni-payment", 0, UTSJSONObject(mapOf("provider" to "alipay", "orderInfo" to "order=1", "fail" to err)))
        val fail = err.last as IRequestPaymentFail
        assertTrue(fail.errMsg, fail.errMsg.startsWith("requestPayment:fail") && fail.errMsg.contains("not paid"))
    }
}
