package uts.sdk.modules.ixvanorNativePay

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONObject

// 微信 / 支付宝 原生支付封装。
// 回调统一为 (status) -> Unit，status ∈ success / failed / cancel。
internal object NativePay {
	const val RESULT_SUCCESS = "success"
	const val RESULT_FAILED = "failed"
	const val RESULT_CANCEL = "cancel"

	// ---------- 微信 ----------
	private var wechatApi: IWXAPI? = null
	// 当次支付的回调；onResp 到达时取出并清空，重复触发直接忽略。
	private var pendingWechat: ((String) -> Unit)? = null

	private const val WECHAT_ERR_OK = 0
	private const val WECHAT_ERR_USER_CANCEL = -2

	fun wechatInstalled(context: Context, appId: String? = null): Boolean {
		// A blank appId never reaches the SDK (null asks only for the app); any SDK error counts as not installed.
		if (appId?.isBlank() == true) {
			return false
		}
		return try {
			WXAPIFactory.createWXAPI(context, appId, false).isWXAppInstalled()
		} catch (_: Throwable) {
			false
		}
	}

	// 返回 sendReq 的结果；appid 为空、订单格式非法、参数校验不过或拉起异常时回调 failed 并返回 false。
	fun payWithWechat(context: Context, appId: String, orderInfo: String, callback: (String) -> Unit): Boolean {
		if (appId.isBlank()) {
			callback(RESULT_FAILED)
			return false
		}
		// Unparseable JSON gives null, and run reports failed and returns from the function.
		val o = try { JSONObject(orderInfo) } catch (_: Throwable) { null }
			?: run {
				callback(RESULT_FAILED)
				return false
			}

		val req = PayReq()
		req.appId = appId
		// optString turns missing keys into empty strings, which checkArgs is left to judge.
		req.partnerId = o.optString("partnerid")
		req.prepayId = o.optString("prepayid")
		req.nonceStr = o.optString("noncestr")
		req.timeStamp = o.optString("timestamp")
		req.packageValue = o.optString("package")
		req.sign = o.optString("sign")
		if (!req.checkArgs()) {
			callback(RESULT_FAILED)
			return false
		}

		try {
			val api = WXAPIFactory.createWXAPI(context, appId, false)
			api.registerApp(appId)
			wechatApi = api
			// The callback is stored before sendReq so a response finds it. An earlier payment
			// still pending ends as failed first.
			pendingWechat?.invoke(RESULT_FAILED)
			pendingWechat = callback
			// When sendReq returns false, the callback is cleared, not called; the caller answers failed.
			return api.sendReq(req).also { if (!it) pendingWechat = null }
		} catch (e: Throwable) {
			pendingWechat = null
			callback(RESULT_FAILED)
			return false
		}
	}

	// 把微信回执交给 SDK 解析，结果经 wechatHandler 回调；解析异常时回调 failed。
	fun handleWechatActivityResult(data: Intent?) {
		val api = wechatApi ?: return
		if (data == null) return
		try {
			api.handleIntent(data, wechatHandler)
		} catch (t: Throwable) {
			val cb = pendingWechat
			pendingWechat = null
			cb?.invoke(RESULT_FAILED)
		}
	}

	private val wechatHandler = object : IWXAPIEventHandler {
		override fun onReq(req: BaseReq) {}

		override fun onResp(resp: BaseResp) {
			// The callback is taken and cleared before use, so a repeated onResp returns early and
			// never calls it twice.
			val cb = pendingWechat
			pendingWechat = null
			if (cb == null) return
			if (resp !is PayResp) {
				cb(RESULT_FAILED)
				return
			}
			// Code 0 maps to success, -2 to cancel, and any other code to failed.
			val r = when (resp.errCode) {
				WECHAT_ERR_OK -> RESULT_SUCCESS
				WECHAT_ERR_USER_CANCEL -> RESULT_CANCEL
				else -> RESULT_FAILED
			}
			cb(r)
		}
	}

	// ---------- 支付宝 ----------
	private const val ALIPAY_RESULT_SUCCESS = "9000"
	private const val ALIPAY_RESULT_CANCEL = "6001"

	fun payWithAlipay(activity: Activity, orderInfo: String, callback: (String) -> Unit) {
		if (orderInfo.isBlank()) {
			callback(RESULT_FAILED)
			return
		}
		// A thrown error becomes "", which maps to failed below.
		val result = try {
			PayTask(activity).pay(orderInfo, true)
		} catch (_: Throwable) { "" }

		// PayTask answers "resultStatus={9000};memo={…};result={…}", which gives "9000".
		val resultStatus = result.substringAfter("resultStatus={", "").substringBefore('}').trim()
		val r = when (resultStatus) {
			ALIPAY_RESULT_SUCCESS -> RESULT_SUCCESS
			ALIPAY_RESULT_CANCEL -> RESULT_CANCEL
			else -> RESULT_FAILED
		}
		callback(r)
	}

}
