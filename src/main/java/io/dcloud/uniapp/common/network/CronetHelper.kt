/*
 * Attaches an optional Cronet backend to OkHttp client builders, loading a support class by
 * reflection. The lazy backend is resolved once, on first use, from the class's no-argument
 * constructor plus its initialize and support methods. If any of those steps throws, backend stays
 * null and the other calls do nothing. setContext hands the application context to initialize, and
 * supportCronet hands a builder to support, and both swallow backend errors.
 */
package io.dcloud.uniapp.common.network

import android.content.Context

import java.lang.reflect.Method
import java.util.Objects

import okhttp3.OkHttpClient

object CronetHelper {
    private const val CRONET_SUPPORT_CLASS = "io.dcloud.uniapp.cronet.CronetSupport"

    // Loaded reflectively; null when the optional Cronet module is not available.
    private val backend: Backend? by lazy {
        try {
            val clazz = Class.forName(CRONET_SUPPORT_CLASS)
            val instance = clazz.getDeclaredConstructor().newInstance()
            Backend(
                Objects.requireNonNull(instance),
                Objects.requireNonNull(clazz.getMethod("initialize", Context::class.java)),
                Objects.requireNonNull(clazz.getMethod("support", OkHttpClient.Builder::class.java))
            )
        } catch (e: Throwable) {
            null
        }
    }

    fun isSupported(): Boolean = backend != null

    fun supportCronet(builder: OkHttpClient.Builder) : Boolean {
        val backend = backend ?: return false
        try {
            backend.supportMethod.invoke(backend.instance, builder)
        } catch (e: Throwable) {
            // Errors from the optional backend are ignored.
        }
        // True means only that the backend loaded; it is still returned when support threw.
        return true
    }

    fun setContext(context: Context) {
        try {
            backend?.initializeMethod?.invoke(backend?.instance, context.applicationContext) ?: return
        } catch (e: Throwable) {
            // Errors from the optional backend are ignored.
        }
    }

    class Backend(
        val instance: Any,
        val initializeMethod: Method,
        val supportMethod: Method
    )
}
