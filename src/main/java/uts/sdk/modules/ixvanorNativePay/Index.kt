package uts.sdk.modules.ixvanorNativePay

import android.content.Intent

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise

// 微信支付回执经 onAppActivityResult 转发给 NativePay 处理。
val wechatActivityResult: (Number, Number, Intent?) -> Unit = { _, _, data ->
  if (data != null) NativePay.handleWechatActivityResult(data)
}

fun registerWechatActivityResult() {
  // The same lambda is removed before it is added, so repeated payments keep one listener and each
  // result is handled once.
  UTSAndroid.offAppActivityResult(wechatActivityResult)
  UTSAndroid.onAppActivityResult(wechatActivityResult)
}

// 返回本端可用的支付渠道：以 serverChannels 为基础，微信需已配 appid 且已安装，支付宝直接可用。
fun nativePaymentChannels(serverChannels: UTSArray<String>, wechatAppId: String): UTSArray<String> {
  val out: UTSArray<String> = UTSArray()
  for (m in serverChannels) {
    // Only "wechat" and "alipay" pass, in serverChannels order; duplicates are kept and unknown
    // names are dropped.
    if (m == "wechat") {
      // 微信仅 appid 已配 + App 已安装才可用
      if (wechatAppId.length > 0 && NativePay.wechatInstalled(UTSAndroid.getAppContext()!!, wechatAppId)) {
        out.push(m)
      }
    } else if (m == "alipay") {
      out.push(m)
    }
  }
  return out
}

// 微信拉起。resolve 出 success / failed / cancel。
fun payWithWechat(wechatAppId: String, orderInfo: String): UTSPromise<String> {
  return UTSPromise<String> { resolve, _ ->
    registerWechatActivityResult()
    // A request WeChat refused gets no receipt, so it ends as failed here.
    if (!NativePay.payWithWechat(UTSAndroid.getAppContext()!!, wechatAppId, orderInfo) { res -> resolve(res) }) resolve("failed")
  }
}

// 支付宝拉起：无 Activity 时 resolve("failed")，其余结果同样通过 resolve 回传。
fun payWithAlipay(orderInfo: String): UTSPromise<String> {
  return UTSPromise<String> { resolve, _ ->
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
      resolve("failed")
      return@UTSPromise
    }
    NativePay.payWithAlipay(activity, orderInfo) { res -> resolve(res) }
  }
}
