/*
 * Declares the option, result and error types for the request, uploadFile and downloadFile calls.
 * Each options class carries the caller's parameters plus optional success, fail and complete
 * callbacks. success receives the matching result type. fail receives a UniError subclass tagged
 * with its API's subject. complete is typed Any, so it can receive either payload. The type
 * parameter T of RequestOptions flows into RequestSuccess, so a caller's success callback sees
 * data already typed as T.
 */
package uts.sdk.modules.DCloudUniNetwork

import io.dcloud.uniapp.UniError
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

// Constructor parameters keep the order in which UniUTSMethodRegister passes them.

open class RequestOptions<T>(
    var url: String,
    var data: Any?,
    var header: UTSJSONObject?,
    var method: String?,
    var timeout: Number?,
    var enableQuic: Boolean?,
    var dataType: String?,
    var responseType: String?,
    var sslVerify: Boolean?,
    var withCredentials: Boolean?,
    var firstIpv4: Boolean?,
    var enableChunked: Boolean?,
    var success: ((RequestSuccess<T>) -> Unit)?,
    var fail: ((RequestFail) -> Unit)?,
    var complete: ((Any) -> Unit)?
)

/**
 * data is nullable T, so a response with no body can still reach success. header is untyped (Any),
 * while cookies is a list of strings.
 */
open class RequestSuccess<T>(var data: T?, var statusCode: Number, var header: Any, var cookies: UTSArray<String>)

open class RequestTaskOnHeadersReceivedListenerResult(var statusCode: Number, var header: Any, var cookies: UTSArray<String>)

/**
 * Each received chunk arrives as a raw ArrayBuffer, with no status or header; those come
 * separately through the headers-received result.
 */
open class RequestTaskOnChunkReceivedListenerResult(var data: ArrayBuffer)

/**
 * uri is required for each file entry, while name and file may be null.
 */
open class UploadFileOptionFiles(var name: String?, var uri: String, var file: Any?)

open class UploadFileOptions(
    var url: String,
    var filePath: String?,
    var name: String?,
    var files: UTSArray<UploadFileOptionFiles>?,
    var header: UTSJSONObject?,
    var formData: UTSJSONObject?,
    var timeout: Number?,
    var success: ((UploadFileSuccess) -> Unit)?,
    var fail: ((UploadFileFail) -> Unit)?,
    var complete: ((Any) -> Unit)?
)

open class UploadFileSuccess(var data: String, var statusCode: Number)

open class OnProgressUpdateResult(var progress: Number, var totalBytesSent: Number, var totalBytesExpectedToSend: Number)

open class DownloadFileOptions(
    var url: String,
    var header: UTSJSONObject?,
    var filePath: String?,
    var timeout: Number?,
    var success: ((DownloadFileSuccess) -> Unit)?,
    var fail: ((DownloadFileFail) -> Unit)?,
    var complete: ((Any) -> Unit)?
)

/**
 * tempFilePath and statusCode are both required, so a success result always carries a path and a
 * status.
 */
open class DownloadFileSuccess(var tempFilePath: String, var statusCode: Number)

open class OnProgressDownloadResult(var progress: Number, var totalBytesWritten: Number, var totalBytesExpectedToWrite: Number)

/** Error codes the fail payloads carry. */
object NetworkErrorCode {
    const val TIMEOUT = 5
    const val INTERRUPTED = 600003
    const val FILE_NOT_FOUND = 600005
    const val INVALID_URL = 600009
}

/**
 * The subject is fixed at "uni-request", and errCode and errMsg pass straight to UniError; the
 * upload and download fail classes below differ only in their subject.
 */
open class RequestFail(errCode: Number, errMsg: String) : UniError("uni-request", errCode, errMsg)

open class UploadFileFail(errCode: Number, errMsg: String) : UniError("uni-uploadFile", errCode, errMsg)

open class DownloadFileFail(errCode: Number, errMsg: String) : UniError("uni-downloadFile", errCode, errMsg)
