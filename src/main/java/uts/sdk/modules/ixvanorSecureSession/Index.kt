package uts.sdk.modules.ixvanorSecureSession

import android.content.Context
import android.content.SharedPreferences
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import java.util.UUID

// Session values live in the app's private preferences, one entry per key.
private fun store(): SharedPreferences {
  val context = UTSAndroid.getAppContext() ?: throw UTSError("app context not ready")
  return context.getSharedPreferences("ixvanor-secure-session", Context.MODE_PRIVATE)
}

/** A new random guest id each call. */
fun createGuestId(): UTSPromise<String> {
  return UTSPromise<String>(fun(resolve, _) {
    resolve(UUID.randomUUID().toString())
  })
}

/** The value written under key, or null when there is none. */
fun readSession(key: String): UTSPromise<String?> {
  return UTSPromise<String?>(fun(resolve, _) {
    resolve(store().getString(key, null))
  })
}

fun writeSession(key: String, value: String): UTSPromise<Boolean> {
  return UTSPromise<Boolean>(fun(resolve, _) {
    resolve(store().edit().putString(key, value).commit())
  })
}

fun removeSession(key: String): UTSPromise<Boolean> {
  return UTSPromise<Boolean>(fun(resolve, _) {
    resolve(store().edit().remove(key).commit())
  })
}
