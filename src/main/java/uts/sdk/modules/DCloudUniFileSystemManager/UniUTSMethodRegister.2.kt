package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// The companion factory functions turn UTS JSON options into the typed option objects for file system calls.
class UniUTSMethodRegister {
    companion object {

        /**
         * fd is required. A missing or null value makes the String cast throw before any callback
         * is wrapped, while all three callbacks stay optional.
         */
        fun createUTSFStatOptions(options: UTSJSONObject): FStatOptions {
            return FStatOptions(
                fd = options.get("fd") as String,
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    val callback = (options.get("success") as UTSCallback)
                    // fnJS caches the Kotlin wrapper on the callback object. The first conversion
                    // builds a lambda that forwards to invoke and stores it. Later conversions of
                    // the same callback return that stored lambda, so every call sees one
                    // identical function instance.
                    callback.fnJS as ((result: FStatSuccessResult) -> Unit)?
                        ?: { result: FStatSuccessResult -> (options.get("success") as UTSCallback).invoke(result) }.also {
                            (options.get("success") as UTSCallback).fnJS = it
                        }
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    val callback = (options.get("fail") as UTSCallback)
                    // Same caching as for success, keyed on the fail entry's own fnJS.
                    callback.fnJS as ((fail: IFileSystemManagerFail) -> Unit)?
                        ?: { fail: IFileSystemManagerFail -> (options.get("fail") as UTSCallback).invoke(fail) }.also {
                            (options.get("fail") as UTSCallback).fnJS = it
                        }
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    val callback = (options.get("complete") as UTSCallback)
                    // complete takes Any, so the wrapper forwards whatever value it is given
                    // unchanged.
                    callback.fnJS as ((res: Any) -> Unit)?
                        ?: { res: Any -> (options.get("complete") as UTSCallback).invoke(res) }.also {
                            (options.get("complete") as UTSCallback).fnJS = it
                        }
                } else null
            )
        }

        /**
         * Synchronous variant that carries only fd and reads no callbacks.
         */
        fun createUTSFStatSyncOptions(options: UTSJSONObject): FStatSyncOptions {
            return FStatSyncOptions(
                fd = options.get("fd") as String
            )
        }

        /**
         * length is cast to Number, so any boxed numeric type from the JSON is accepted. A missing
         * length throws just like a missing fd.
         */
        fun createUTSFTruncateFileOptions(options: UTSJSONObject): FTruncateFileOptions {
            return FTruncateFileOptions(
                fd = options.get("fd") as String,
                length = options.get("length") as Number,
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    val callback = (options.get("success") as UTSCallback)
                    callback.fnJS as ((result: FileManagerSuccessResult) -> Unit)?
                        ?: { result: FileManagerSuccessResult -> (options.get("success") as UTSCallback).invoke(result) }.also {
                            (options.get("success") as UTSCallback).fnJS = it
                        }
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    val callback = (options.get("fail") as UTSCallback)
                    callback.fnJS as ((fail: IFileSystemManagerFail) -> Unit)?
                        ?: { fail: IFileSystemManagerFail -> (options.get("fail") as UTSCallback).invoke(fail) }.also {
                            (options.get("fail") as UTSCallback).fnJS = it
                        }
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    val callback = (options.get("complete") as UTSCallback)
                    callback.fnJS as ((res: Any) -> Unit)?
                        ?: { res: Any -> (options.get("complete") as UTSCallback).invoke(res) }.also {
                            (options.get("complete") as UTSCallback).fnJS = it
                        }
                } else null
            )
        }

        /**
         * Synchronous counterpart of createUTSFTruncateFileOptions, where both fd and length are
         * required.
         */
        fun createUTSFTruncateFileSyncOptions(options: UTSJSONObject): FTruncateFileSyncOptions {
            return FTruncateFileSyncOptions(
                fd = options.get("fd") as String,
                length = options.get("length") as Number
            )
        }

        /**
         * filePath is required, while digestAlgorithm is cast to String? so it may be absent or
         * null.
         */
        fun createUTSGetFileInfoOptions(options: UTSJSONObject): GetFileInfoOptions {
            return GetFileInfoOptions(
                filePath = options.get("filePath") as String,
                digestAlgorithm = options.get("digestAlgorithm") as String?,
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    val callback = (options.get("success") as UTSCallback)
                    callback.fnJS as ((result: GetFileInfoSuccessResult) -> Unit)?
                        ?: { result: GetFileInfoSuccessResult -> (options.get("success") as UTSCallback).invoke(result) }.also {
                            (options.get("success") as UTSCallback).fnJS = it
                        }
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    val callback = (options.get("fail") as UTSCallback)
                    callback.fnJS as ((fail: IFileSystemManagerFail) -> Unit)?
                        ?: { fail: IFileSystemManagerFail -> (options.get("fail") as UTSCallback).invoke(fail) }.also {
                            (options.get("fail") as UTSCallback).fnJS = it
                        }
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    val callback = (options.get("complete") as UTSCallback)
                    callback.fnJS as ((res: Any) -> Unit)?
                        ?: { res: Any -> (options.get("complete") as UTSCallback).invoke(res) }.also {
                            (options.get("complete") as UTSCallback).fnJS = it
                        }
                } else null
            )
        }

        /**
         * There are no input fields here, and only the three optional callbacks are read.
         */
        fun createUTSGetSavedFileListOptions(options: UTSJSONObject): GetSavedFileListOptions {
            return GetSavedFileListOptions(
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    val callback = (options.get("success") as UTSCallback)
                    callback.fnJS as ((result: GetSavedFileListResult) -> Unit)?
                        ?: { result: GetSavedFileListResult -> (options.get("success") as UTSCallback).invoke(result) }.also {
                            (options.get("success") as UTSCallback).fnJS = it
                        }
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    val callback = (options.get("fail") as UTSCallback)
                    callback.fnJS as ((fail: IFileSystemManagerFail) -> Unit)?
                        ?: { fail: IFileSystemManagerFail -> (options.get("fail") as UTSCallback).invoke(fail) }.also {
                            (options.get("fail") as UTSCallback).fnJS = it
                        }
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    val callback = (options.get("complete") as UTSCallback)
                    callback.fnJS as ((res: Any) -> Unit)?
                        ?: { res: Any -> (options.get("complete") as UTSCallback).invoke(res) }.also {
                            (options.get("complete") as UTSCallback).fnJS = it
                        }
                } else null
            )
        }
    }
}
