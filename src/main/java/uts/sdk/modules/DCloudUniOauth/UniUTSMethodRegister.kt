/*
 * Turns calls that arrive through UTSBridge into calls of the module's login and getUserInfo
 * functions. registerUTSMethod installs one handler under the name "_uni-oauth". Each call carries
 * a numeric method id and an argument array; the handler picks the target by id, checks that there
 * is exactly one argument, and converts it from a UTSJSONObject into a typed options object with
 * one of the two create functions. Those converters copy plain fields by casting and wrap each
 * script callback in a Kotlin lambda kept in the callback's fnJS, so converting the same callback
 * again reuses one lambda. registerUTSMethod must run before any bridged call to this module can
 * be dispatched.
 */
package uts.sdk.modules.DCloudUniOauth

import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * A missing key gives null for its field, while a value of the wrong type, such as a
         * number under "provider", makes the cast throw.
         */
        fun createUTSGetUserInfoOptions(options: UTSJSONObject): GetUserInfoOptions {
            val getUserInfoOptions = GetUserInfoOptions(
                provider = options.get("provider") as String?,
                withCredentials = options.get("withCredentials") as Boolean?,
                lang = options.get("lang") as String?,
                timeout = options.get("timeout") as Number?,
                // Reuse the callback's cached wrapper, creating it on first use
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    val callback = (options.get("success") as UTSCallback)
                    if (callback.fnJS == null) {
                        // The lambda reads "success" from options again when it runs instead of
                        // capturing callback, so it calls whatever callback the object holds at
                        // that moment.
                        callback.fnJS = { result: GetUserInfoSuccess ->
                            ((options.get("success") as UTSCallback)).invoke(result)
                        }
                    }
                    callback.fnJS as (result: GetUserInfoSuccess) -> Unit
                } else {
                    // Both an absent key and an explicit null end here, so the options carry no
                    // success handler.
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    val callback = (options.get("fail") as UTSCallback)
                    if (callback.fnJS == null) {
                        // fail here receives an IUniError, while the login converter's fail takes
                        // an IOauthFail.
                        callback.fnJS = { err: IUniError ->
                            ((options.get("fail") as UTSCallback)).invoke(err)
                        }
                    }
                    callback.fnJS as (result: IUniError) -> Unit
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    val callback = (options.get("complete") as UTSCallback)
                    if (callback.fnJS == null) {
                        // complete accepts Any, so any result value is handed to the script
                        // callback's invoke.
                        callback.fnJS = { res: Any ->
                            ((options.get("complete") as UTSCallback)).invoke(res)
                        }
                    }
                    callback.fnJS as (result: Any) -> Unit
                } else {
                    null
                }
            )
            return getUserInfoOptions
        }
    
        /**
         * Builds LoginOptions the same way; scopes is taken without a cast, so whether its type
         * fits is left to LoginOptions.
         */
        fun createUTSLoginOptions(options: UTSJSONObject): LoginOptions {
            val loginOptions = LoginOptions(
                provider = options.get("provider") as String?,
                scopes = options.get("scopes") ?: null,
                timeout = options.get("timeout") as Number?,
                onlyAuthorize = options.get("onlyAuthorize") as Boolean?,
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    val callback = (options.get("success") as UTSCallback)
                    if (callback.fnJS == null) {
                        callback.fnJS = { result: LoginSuccess ->
                            ((options.get("success") as UTSCallback)).invoke(result)
                        }
                    }
                    callback.fnJS as (result: LoginSuccess) -> Unit
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    val callback = (options.get("fail") as UTSCallback)
                    if (callback.fnJS == null) {
                        callback.fnJS = { err: IOauthFail ->
                            ((options.get("fail") as UTSCallback)).invoke(err)
                        }
                    }
                    callback.fnJS as (result: IOauthFail) -> Unit
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    val callback = (options.get("complete") as UTSCallback)
                    if (callback.fnJS == null) {
                        callback.fnJS = { res: Any ->
                            ((options.get("complete") as UTSCallback)).invoke(res)
                        }
                    }
                    callback.fnJS as (result: Any) -> Unit
                } else {
                    null
                }
            )
            return loginOptions
        }
    
        /**
         * Method id 0 maps to login and id 1 to getUserInfo, and the handler's return value is
         * what the bridge gets back for the call.
         */
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-oauth") { methodId: Number, args: Array<Any?> ->
                try {
                    // Each id is tested in its own when block that returns early on a match, so
                    // the checks run in order and only an id that matches neither reaches the
                    // final throw.
                    when (numberEquals(methodId, 0)) {
                    true -> run {
                        // A call with two arguments fails here with "login parameters length
                        // error, got 2 parameters".
                        if (args.size != 1) {
                            throw UTSError("login parameters length error, got " + args.size + " parameters")
                        }
                        // args[0] must be a UTSJSONObject; any other value, including null, makes
                        // the cast throw before login runs.
                        return@registerUTSMethod login(createUTSLoginOptions(args[0] as UTSJSONObject))
                    }
                    else -> {}
                }
                when (numberEquals(methodId, 1)) {
                    true -> run {
                        if (args.size != 1) {
                            throw UTSError("getUserInfo parameters length error, got " + args.size + " parameters")
                        }
                        return@registerUTSMethod getUserInfo(createUTSGetUserInfoOptions(args[0] as UTSJSONObject))
                    }
                    else -> {}
                }
                // toString(10) prints the id in base 10, so id 5 gives "methodId 5 not found in
                // module _uni-oauth".
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-oauth")
                } catch (e: Throwable) {
                    throw e
                }
            }
        }
    }
}
