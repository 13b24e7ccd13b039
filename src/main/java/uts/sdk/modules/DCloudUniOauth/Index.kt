// Stand-in: login and getUserInfo stand in for the sign-in services (WeChat, QQ, ...), which can't be had here; no call ever signs in.
package uts.sdk.modules.DCloudUniOauth

import io.dcloud.uniapp.IUniError

class LoginOptions(
    val provider: String?,
    val scopes: Any?,
    val timeout: Number?,
    val onlyAuthorize: Boolean?,
    val success: ((result: LoginSuccess) -> Unit)?,
    val fail: ((result: IOauthFail) -> Unit)?,
    val complete: ((result: Any) -> Unit)?,
)

class GetUserInfoOptions(
    val provider: String?,
    val withCredentials: Boolean?,
    val lang: String?,
    val timeout: Number?,
    val success: ((result: GetUserInfoSuccess) -> Unit)?,
    val fail: ((result: IUniError) -> Unit)?,
    val complete: ((result: Any) -> Unit)?,
)

class LoginSuccess

class GetUserInfoSuccess

interface IOauthFail : IUniError

/**
 * The subject is fixed at "uni-oauth", while the code and message come from the caller.
 */
class OauthFail(override var errCode: Number, override var errMsg: String) : IOauthFail {
    override var errSubject = "uni-oauth"
}

/**
 * Builds error code 1100003 with a message naming the API and provider; a null provider leaves
 * empty quotes, e.g. "login:fail sign-in service '' is not available".
 */
private fun unavailable(api: String, provider: String?) =
    OauthFail(1100003, "$api:fail sign-in service '${provider ?: ""}' is not available")

/**
 * Calls fail and then complete with the same error object, never success, and returns Unit.
 */
fun login(options: LoginOptions): Any? {
    val err = unavailable("login", options.provider)
    options.fail?.invoke(err)
    options.complete?.invoke(err)
    return Unit
}

/**
 * Follows the same path as login: fail, then complete, with one shared error object.
 */
fun getUserInfo(options: GetUserInfoOptions): Any? {
    val err = unavailable("getUserInfo", options.provider)
    options.fail?.invoke(err)
    options.complete?.invoke(err)
    return Unit
}
