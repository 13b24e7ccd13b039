/*
 * Registers the ixvanor-native-pay bridge dispatcher, routing methodId 0 to channel lookup and 1
 * and 2 to WeChat and Alipay payment. Channel lookup runs synchronously and returns the filtered
 * array. Both payment branches take a (res, err) callback in args[0] and return null while the
 * promise settles.
 */
package uts.sdk.modules.ixvanorNativePay

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("ixvanor-native-pay", { methodId, args -> when {
                    numberEquals(methodId, 0) -> {
                        // No callback slot here, so both arguments start at args[0] and the
                        // message reports args.size.
                        if (args.size != 2) {
                            throw UTSError("nativePaymentChannels parameters length error, got ${args.size} parameters")
                        }
                        val serverChannels = args[0] as UTSArray<String>
                        val wechatAppId = args[1] as String
                        // Only "wechat" and "alipay" can survive: ["wechat","alipay","card"]
                        // yields ["alipay"] when WeChat is not installed.
                        nativePaymentChannels(serverChannels, wechatAppId)
                    }
                    numberEquals(methodId, 1) -> {
                        // Three slots are the callback, the appId and the order JSON; the message
                        // leaves out the callback slot.
                        if (args.size != 3) {
                            throw UTSError("payWithWechat parameters length error, got ${args.size - 1} parameters")
                        }
                        val wechatAppId = args[1] as String
                        val orderInfo = args[2] as String
                        // args[0] 是前端传入的 (res, err) 回调
                        payWithWechat(wechatAppId, orderInfo).then { res -> (args[0] as (res: Any?, err: Any?) -> Unit)(res, null) }.`catch` { err -> (args[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        // The status success, failed or cancel reaches the callback as res.
                        null
                    }
                    numberEquals(methodId, 2) -> {
                        if (args.size != 2) {
                            throw UTSError("payWithAlipay parameters length error, got ${args.size - 1} parameters")
                        }
                        val orderInfo = args[1] as String
                        // With no current activity, the promise resolves "failed" immediately.
                        payWithAlipay(orderInfo).then { res -> (args[0] as (res: Any?, err: Any?) -> Unit)(res, null) }.`catch` { err -> (args[0] as (res: Any?, err: Any?) -> Unit)(null, err) }
                        null
                    }
                    else ->
                        throw UTSError("methodId ${methodId.toString(10)} not found in module ixvanor-native-pay")
                }
             })
        }
    }
}
