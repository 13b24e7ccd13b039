package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// Companion factories that build the write option objects from a UTS JSON object, wiring the
// success, fail and complete callbacks. Each callback's wrapper function is cached on its
// UTSCallback (fnJS) so repeated calls reuse the same function.
open class UniUTSMethodRegister {
    companion object {
        /**
         * filePath and data are required, and the cast throws if either is missing or null.
         * encoding is optional, and a missing key gives null.
         */
        fun createUTSWriteFileOptions(options: UTSJSONObject): WriteFileOptions {
            return WriteFileOptions(
                filePath = options.get("filePath") as String,
                encoding = options.get("encoding") as String?,
                data  = options.get("data") as Any,
                // 成功回调函数
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    // The cached wrapper is stored on the UTSCallback itself, so converting the
                    // same callback again returns the same function instance instead of building a
                    // new one.
                    var fnJS = (options.get("success") as UTSCallback).fnJS
                    if (fnJS == null) {
                        // The wrapper looks up "success" in options each time it runs rather than
                        // holding the callback it was created from.
                        fnJS = fun(res: FileManagerSuccessResult) {
                            (options.get("success") as UTSCallback).invoke(res)
                        }
                        (options.get("success") as UTSCallback).fnJS = fnJS
                    }
                    // Function types are erased at runtime, so this cast does not check the
                    // parameter type; it only holds if fnJS was first cached by a wrapper of this
                    // signature.
                    @Suppress("UNCHECKED_CAST")
                    (fnJS as (res: FileManagerSuccessResult) -> Unit)
                }
                else null,
                // 失败回调函数
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fnJS = (options.get("fail") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(error: IFileSystemManagerFail) {
                            (options.get("fail") as UTSCallback).invoke(error)
                        }
                        (options.get("fail") as UTSCallback).fnJS = fnJS
                    }
                    @Suppress("UNCHECKED_CAST")
                    (fnJS as (res: IFileSystemManagerFail) -> Unit)
                }
                else null,
                // 接口调用结束的回调函数(调用成功、失败都会执行)
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var fnJS = (options.get("complete") as UTSCallback).fnJS
                    if (fnJS == null) {
                        // complete takes Any because it receives both the success result and the
                        // fail error.
                        fnJS = fun(res: Any) {
                            (options.get("complete") as UTSCallback).invoke(res)
                        }
                        (options.get("complete") as UTSCallback).fnJS = fnJS
                    }
                    @Suppress("UNCHECKED_CAST")
                    (fnJS as (res: Any) -> Unit)
                }
                else null
            )
        }

        /**
         * fd and data must be present and non-null. offset, length, position and encoding become
         * null when absent.
         */
        fun createUTSWriteOptions(options: UTSJSONObject): WriteOptions {
            return WriteOptions(
                fd = options.get("fd") as String,
                data  = options.get("data") as Any,
                offset = options.get("offset") as Number?,
                length = options.get("length") as Number?,
                position = options.get("position") as Number?,
                encoding  = options.get("encoding") as String?,
                // 成功回调函数
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    var fnJS = (options.get("success") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: WriteResult) {
                            (options.get("success") as UTSCallback).invoke(res)
                        }
                        (options.get("success") as UTSCallback).fnJS = fnJS
                    }
                    @Suppress("UNCHECKED_CAST")
                    (fnJS as (res: WriteResult) -> Unit)
                }
                else null,
                // 失败回调函数
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fnJS = (options.get("fail") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(error: IFileSystemManagerFail) {
                            (options.get("fail") as UTSCallback).invoke(error)
                        }
                        (options.get("fail") as UTSCallback).fnJS = fnJS
                    }
                    @Suppress("UNCHECKED_CAST")
                    (fnJS as (res: IFileSystemManagerFail) -> Unit)
                }
                else null,
                // 接口调用结束的回调函数(调用成功、失败都会执行)
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var fnJS = (options.get("complete") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: Any) {
                            (options.get("complete") as UTSCallback).invoke(res)
                        }
                        (options.get("complete") as UTSCallback).fnJS = fnJS
                    }
                    @Suppress("UNCHECKED_CAST")
                    (fnJS as (res: Any) -> Unit)
                }
                else null
            )
        }

        /**
         * The sync variant carries no callbacks. Results and errors go through the call itself
         * rather than success, fail or complete.
         */
        fun createUTSWriteSyncOptions(options: UTSJSONObject): WriteSyncOptions {
            return WriteSyncOptions(
                fd = options.get("fd") as String,
                data  = options.get("data") as Any,
                encoding = options.get("encoding") as String?,
                length = options.get("length") as Number?,
                offset = options.get("offset") as Number?,
                position  = options.get("position") as Number?
            )
        }
    }
}
