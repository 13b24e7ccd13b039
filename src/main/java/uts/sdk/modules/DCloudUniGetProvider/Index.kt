/*
 * Answers which providers the app offers for a service from a fixed table, dropping "wechat" when
 * NativePay.wechatInstalled returns false. getProvider reports through callbacks, while
 * getProviderSync returns the result or throws.
 */
package uts.sdk.modules.DCloudUniGetProvider

import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import uts.sdk.modules.ixvanorNativePay.NativePay

class GetProviderOptions(
    var service: String,
    var success: ((result: GetProviderSuccess) -> Unit)?,
    var fail: ((result: IGetProviderFail) -> Unit)?,
    var complete: ((result: Any) -> Unit)?,
)

class GetProviderSyncOptions(var service: String)

class GetProviderSuccess(val service: String, val provider: UTSArray<String>, val errMsg: String = "getProvider:ok")
class GetProviderSyncSuccess(val service: String, val provider: UTSArray<String>)
interface IGetProviderFail : IUniError
class GetProviderFailImpl(errMsg: String) : UniError("uni-getProvider", 1001, errMsg), IGetProviderFail

// What the app has for each service: payment goes through the app's own ixvanor-native-pay, whose
// nativePaymentChannels passes "wechat" (only with the app installed) and "alipay" and nothing else;
// the app has no sign-in, share, push or location provider.
private val providers = mapOf(
    "payment" to listOf("wechat", "alipay"),
    "oauth" to listOf(),
    "share" to listOf(),
    "push" to listOf(),
    "location" to listOf(),
)

/**
 * The install check runs on every lookup and only for the "wechat" entry. An unknown service
 * yields null, whereas a listed service with no providers yields an empty array.
 */
private fun lookup(service: String): UTSArray<String>? = providers[service]
    ?.filter { it != "wechat" || NativePay.wechatInstalled(UTSAndroid.getAppContext()!!) }?.let { UTSArray(*it.toTypedArray()) }

fun getProvider(options: GetProviderOptions): Any? {
    val list = lookup(options.service)
    if (list == null) {
        // An unknown service such as "maps" fails with code 1001, while a known but empty one such
        // as "push" succeeds with no providers.
        val err = GetProviderFailImpl("getProvider:fail service not supported: " + options.service)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return null
    }
    val res = GetProviderSuccess(options.service, list)
    options.success?.invoke(res)
    options.complete?.invoke(res)
    return null
}

/**
 * Uses the same lookup, but an unknown service is thrown as the error instead of going to
 * callbacks.
 */
fun getProviderSync(options: GetProviderSyncOptions): GetProviderSyncSuccess =
    GetProviderSyncSuccess(options.service, lookup(options.service)
        ?: throw GetProviderFailImpl("getProviderSync:fail service not supported: " + options.service))
