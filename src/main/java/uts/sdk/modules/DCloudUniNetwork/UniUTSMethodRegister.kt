/*
 * Registers the "_uni-network" bridge module, which turns numbered calls from the JavaScript side
 * into Kotlin network calls. Method ids 0 to 2 convert a UTSJSONObject of options into typed
 * request, upload or download options, start the operation and register the returned task as a
 * class instance. Ids 3 to 11 receive such a task back as params[0] and forward abort, listener
 * registration or listener removal to it. Each script callback is wrapped as a Kotlin function
 * once and cached on its UTSCallback, so repeated calls with the same callback reuse one function
 * object.
 */
package uts.sdk.modules.DCloudUniNetwork

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds only companion functions, so callers use it without creating an instance.
 */
internal class UniUTSMethodRegister {
    companion object {
        /**
         * Must run before any script call to "_uni-network", because the bridge can route calls
         * only after the handler is registered here.
         */
        fun registerUTSMethod() {
            // The handler matches methodId against each id in turn using numberEquals, so ids
            // arrive as any Number type; the first matching block returns its result, and an
            // unmatched id falls through to the final throw.
            UTSBridge.registerUTSMethod("_uni-network") { methodId, params ->
                if (numberEquals(methodId, 0)) {
                    // Id 0 starts a request and needs exactly one argument, the options object;
                    // any other count throws before parsing.
                    if(params.size!=1) throw UTSError("request parameters length error, got ${params.size} parameters")
                    val options = createUTSRequestOptions(params[0] as UTSJSONObject)
                    // The generic type and class name captured here are handed to
                    // RequestNetworkListener, presumably so it can convert the response into that
                    // target type.
                    val type = UTSAndroid.getGenericType<Any>()
                    val className = UTSAndroid.getGenericClassName<Any>()
                    val listener = RequestNetworkListener<Any>(options, type, className)
                    val task = NetworkManager.getInstance().request(options, listener)
                    // The listener is bound to the task only after request returns, because the
                    // task is created by that call.
                    listener.setTask(task)
                    // Registering the task lets the script side hold it; ids 5 to 8 later receive
                    // it back as params[0].
                    return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(task)
                }
                // Ids 1 and 2 parse their options and pass them to uploadFile or downloadFile,
                // registering the returned task the same way as a request.
                if (numberEquals(methodId, 1)) {
                    if(params.size!=1) throw UTSError("uploadFile parameters length error, got ${params.size} parameters")
                    return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
                        uploadFile(
                            createUTSUploadFileOptions(params[0] as UTSJSONObject)
                        )
                    )
                }
                if (numberEquals(methodId, 2)) {
                    if(params.size!=1) throw UTSError("downloadFile parameters length error, got ${params.size} parameters")
                    return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(
                        downloadFile(
                            createUTSDownloadFileOptions(params[0] as UTSJSONObject)
                        )
                    )
                }
                if (numberEquals(methodId, 3)) {
                    // From id 3 on, params[0] is the task itself, so the error message reports
                    // params.size-1 to count only the arguments the script caller wrote.
                    if(params.size!=1) throw UTSError("DownloadTask.abort parameters length error, got ${params.size-1} parameters")
                    return@registerUTSMethod (params[0] as DownloadTask).abort()
                }
                if (numberEquals(methodId, 4)) {
                    if(params.size!=2) throw UTSError("DownloadTask.onProgressUpdate parameters length error, got ${params.size-1} parameters")
                    // The callback's cached fnJS is reused when present; otherwise a wrapper that
                    // invokes the callback is built and stored in fnJS first. Every id that takes
                    // a callback relies on this, so registering and later removing the same
                    // callback hands the task the same function object.
                    return@registerUTSMethod (params[0] as DownloadTask).onProgressUpdate(((params[1] as UTSCallback).fnJS ?: run { val fn: (OnProgressDownloadResult)->Unit = { result -> (params[1] as UTSCallback).invoke(result) }; (params[1] as UTSCallback).fnJS = fn; fn }) as ((OnProgressDownloadResult)->Unit))
                }
                if (numberEquals(methodId, 5)) {
                    if(params.size!=1) throw UTSError("RequestTask.abort parameters length error, got ${params.size-1} parameters")
                    return@registerUTSMethod (params[0] as RequestTask).abort()
                }
                if (numberEquals(methodId, 6)) {
                    if(params.size!=2) throw UTSError("RequestTask.onChunkReceived parameters length error, got ${params.size-1} parameters")
                    return@registerUTSMethod (params[0] as RequestTask).onChunkReceived(((params[1] as UTSCallback).fnJS ?: run { val fn: (RequestTaskOnChunkReceivedListenerResult)->Unit = { result -> (params[1] as UTSCallback).invoke(result) }; (params[1] as UTSCallback).fnJS = fn; fn }) as ((RequestTaskOnChunkReceivedListenerResult)->Unit))
                }
                // Removal accepts the task alone or the task plus one argument; for example, 1
                // parameter calls offChunkReceived(null), and 2 parameters pass null, the cached
                // wrapper of a callback, or a Number, while 3 parameters throw.
                if (numberEquals(methodId, 7)) {
                    return@registerUTSMethod when (params.size) {
                        1 -> (params[0] as RequestTask).offChunkReceived(null)
                        2 -> (params[0] as RequestTask).offChunkReceived(
                            when (params[1]) {
                                // Any second argument that is neither null nor a UTSCallback is
                                // cast to Number, so a value of another type throws at the cast.
                                null -> null
                                is UTSCallback -> ((params[1] as UTSCallback).fnJS ?: run { val fn: (RequestTaskOnChunkReceivedListenerResult)->Unit = { result -> (params[1] as UTSCallback).invoke(result) }; (params[1] as UTSCallback).fnJS = fn; fn }) as ((RequestTaskOnChunkReceivedListenerResult)->Unit)
                                else -> params[1] as Number
                            }
                        )
                        else -> throw UTSError("RequestTask.offChunkReceived parameters length error, got ${params.size-1} parameters")
                    }
                }
                if (numberEquals(methodId, 8)) {
                    if(params.size!=2) throw UTSError("RequestTask.onHeadersReceived parameters length error, got ${params.size-1} parameters")
                    return@registerUTSMethod (params[0] as RequestTask).onHeadersReceived(((params[1] as UTSCallback).fnJS ?: run { val fn: (RequestTaskOnHeadersReceivedListenerResult)->Unit = { result -> (params[1] as UTSCallback).invoke(result) }; (params[1] as UTSCallback).fnJS = fn; fn }) as ((RequestTaskOnHeadersReceivedListenerResult)->Unit))
                }
                // Mirrors id 7 for header listeners, with the same one-or-two-parameter rule and
                // the same argument forms.
                if (numberEquals(methodId, 9)) {
                    return@registerUTSMethod when (params.size) {
                        1 -> (params[0] as RequestTask).offHeadersReceived(null)
                        2 -> (params[0] as RequestTask).offHeadersReceived(
                            when (params[1]) {
                                null -> null
                                is UTSCallback -> ((params[1] as UTSCallback).fnJS ?: run { val fn: (RequestTaskOnHeadersReceivedListenerResult)->Unit = { result -> (params[1] as UTSCallback).invoke(result) }; (params[1] as UTSCallback).fnJS = fn; fn }) as ((RequestTaskOnHeadersReceivedListenerResult)->Unit)
                                else -> params[1] as Number
                            }
                        )
                        else -> throw UTSError("RequestTask.offHeadersReceived parameters length error, got ${params.size-1} parameters")
                    }
                }
                // Ids 10 and 11 act on an UploadTask in the same way that ids 3 and 4 act on a
                // DownloadTask.
                if (numberEquals(methodId, 10)) {
                    if(params.size!=1) throw UTSError("UploadTask.abort parameters length error, got ${params.size-1} parameters")
                    return@registerUTSMethod (params[0] as UploadTask).abort()
                }
                if (numberEquals(methodId, 11)) {
                    if(params.size!=2) throw UTSError("UploadTask.onProgressUpdate parameters length error, got ${params.size-1} parameters")
                    return@registerUTSMethod (params[0] as UploadTask).onProgressUpdate(((params[1] as UTSCallback).fnJS ?: run { val fn: (OnProgressUpdateResult)->Unit = { result -> (params[1] as UTSCallback).invoke(result) }; (params[1] as UTSCallback).fnJS = fn; fn }) as ((OnProgressUpdateResult)->Unit))
                }
                // Reached only when no id above matched; the id is printed in base 10 in the
                // message.
                throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-network")
            }
        }

        /**
         * The url is cast to non-null String, so a null or non-string url makes the cast throw;
         * every other option is cast to a nullable type and stays null when absent, except data,
         * which is passed on uncast.
         */
        fun createUTSRequestOptions(options: UTSJSONObject): RequestOptions<Any> {
            val url = options["url"] as String
            val data = options["data"]
            val header = options["header"] as UTSJSONObject?
            val method = options["method"] as String?
            val timeout = options["timeout"] as Number?
            val enableQuic = options["enableQuic"] as Boolean?
            val dataType = options["dataType"] as String?
            val responseType = options["responseType"] as String?
            val sslVerify = options["sslVerify"] as Boolean?
            val withCredentials = options["withCredentials"] as Boolean?
            val firstIpv4 = options["firstIpv4"] as Boolean?
            val enableChunked = options["enableChunked"] as Boolean?
            val success = (if ((options.hasOwnProperty("success") && options["success"] !=null)) {((options["success"] as UTSCallback).fnJS ?: run { val fn: (RequestSuccess<Any>)->Unit = { result -> (options["success"] as UTSCallback).invoke(result) }; (options["success"] as UTSCallback).fnJS = fn; fn }) as ((RequestSuccess<Any>)->Unit) } else null)
            val fail = (if ((options.hasOwnProperty("fail") && options["fail"] !=null)) {((options["fail"] as UTSCallback).fnJS ?: run { val fn: (RequestFail)->Unit = { result -> (options["fail"] as UTSCallback).invoke(result) }; (options["fail"] as UTSCallback).fnJS = fn; fn }) as ((RequestFail)->Unit) } else null)
            // complete receives Any because it is called for both success and failure results.
            val complete = (if ((options.hasOwnProperty("complete") && options["complete"] !=null)) {((options["complete"] as UTSCallback).fnJS ?: run { val fn: (Any)->Unit = { result -> (options["complete"] as UTSCallback).invoke(result) }; (options["complete"] as UTSCallback).fnJS = fn; fn }) as ((Any)->Unit) } else null)
            // The arguments are positional, so their order must match the RequestOptions
            // constructor exactly.
            return RequestOptions<Any>(url, data, header, method, timeout, enableQuic, dataType, responseType, sslVerify, withCredentials, firstIpv4, enableChunked, success, fail, complete)
        }

        /**
         * Builds upload options the same way; url is required and every other field may be null.
         */
        fun createUTSUploadFileOptions(options: UTSJSONObject): UploadFileOptions {
            val url = options["url"] as String
            // filePath and name describe a single file, while files, when present and not null, is
            // mapped item by item through createUTSUploadFileOptionFiles into a new UTSArray.
            val filePath = options["filePath"] as String?
            val name = options["name"] as String?
            val files = (if ((options.hasOwnProperty("files") && options["files"] !=null)) UTSArray.from(options["files"] as UTSArray<UTSJSONObject>, { item, _ ->
                createUTSUploadFileOptionFiles(item)
            }) else null)
            // header and formData are kept as UTSJSONObject without converting their entries.
            val header = options["header"] as UTSJSONObject?
            val formData = options["formData"] as UTSJSONObject?
            val timeout = options["timeout"] as Number?
            val success = (if ((options.hasOwnProperty("success") && options["success"] !=null)) {((options["success"] as UTSCallback).fnJS ?: run { val fn: (UploadFileSuccess)->Unit = { result -> (options["success"] as UTSCallback).invoke(result) }; (options["success"] as UTSCallback).fnJS = fn; fn }) as ((UploadFileSuccess)->Unit) } else null)
            val fail = (if ((options.hasOwnProperty("fail") && options["fail"] !=null)) {((options["fail"] as UTSCallback).fnJS ?: run { val fn: (UploadFileFail)->Unit = { result -> (options["fail"] as UTSCallback).invoke(result) }; (options["fail"] as UTSCallback).fnJS = fn; fn }) as ((UploadFileFail)->Unit) } else null)
            val complete = (if ((options.hasOwnProperty("complete") && options["complete"] !=null)) {((options["complete"] as UTSCallback).fnJS ?: run { val fn: (Any)->Unit = { result -> (options["complete"] as UTSCallback).invoke(result) }; (options["complete"] as UTSCallback).fnJS = fn; fn }) as ((Any)->Unit) } else null)
            return UploadFileOptions(url, filePath, name, files, header, formData, timeout, success, fail, complete)
        }

        /**
         * Download options follow the same pattern: a required url, nullable header, filePath and
         * timeout, and callbacks wrapped and cached only when present.
         */
        fun createUTSDownloadFileOptions(options: UTSJSONObject): DownloadFileOptions {
            val url = options["url"] as String
            val header = options["header"] as UTSJSONObject?
            val filePath = options["filePath"] as String?
            val timeout = options["timeout"] as Number?
            val success = (if ((options.hasOwnProperty("success") && options["success"] !=null)) {((options["success"] as UTSCallback).fnJS ?: run { val fn: (DownloadFileSuccess)->Unit = { result -> (options["success"] as UTSCallback).invoke(result) }; (options["success"] as UTSCallback).fnJS = fn; fn }) as ((DownloadFileSuccess)->Unit) } else null)
            val fail = (if ((options.hasOwnProperty("fail") && options["fail"] !=null)) {((options["fail"] as UTSCallback).fnJS ?: run { val fn: (DownloadFileFail)->Unit = { result -> (options["fail"] as UTSCallback).invoke(result) }; (options["fail"] as UTSCallback).fnJS = fn; fn }) as ((DownloadFileFail)->Unit) } else null)
            val complete = (if ((options.hasOwnProperty("complete") && options["complete"] !=null)) {((options["complete"] as UTSCallback).fnJS ?: run { val fn: (Any)->Unit = { result -> (options["complete"] as UTSCallback).invoke(result) }; (options["complete"] as UTSCallback).fnJS = fn; fn }) as ((Any)->Unit) } else null)
            // The order url, header, filePath, timeout, then the callbacks must match the
            // DownloadFileOptions constructor.
            return DownloadFileOptions(url, header, filePath, timeout, success, fail, complete)
        }

        /**
         * Converts one entry of an upload's files array; uri is required, so an entry without a
         * string uri makes the cast throw, while a missing name becomes null.
         */
        fun createUTSUploadFileOptionFiles(options: UTSJSONObject): UploadFileOptionFiles {
            val name = options["name"] as String?
            val uri = options["uri"] as String
            // file is passed through without a cast, so its type is not checked here.
            val file = options["file"]
            return UploadFileOptionFiles(name, uri, file)
        }
    }
}
