/*
 * Decodes Base64 text into a new ArrayBuffer; malformed input throws.
 */
package uts.sdk.modules.DCloudUniBase64ToArrayBuffer

import android.util.Base64
import io.dcloud.uts.ArrayBuffer

fun base64ToArrayBuffer(base64: String): ArrayBuffer = ArrayBuffer(Base64.decode(base64, Base64.DEFAULT))
