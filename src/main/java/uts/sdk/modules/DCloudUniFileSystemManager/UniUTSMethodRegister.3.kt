package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UniUTSMethodRegister {
    // Each callback reuses the function cached on its UTSCallback, creating and caching one on first use.
    companion object {
        /**
         * Builds MkDirOptions from a script-side object. dirPath and recursive are required: a
         * missing key or a value of another type makes the cast throw before any callback is
         * wrapped.
         */
        fun createUTSMkDirOptions(options: UTSJSONObject): MkDirOptions {
            return MkDirOptions(
                options["dirPath"] as String,
                options["recursive"] as Boolean,
                if (options.hasOwnProperty("success") && options["success"] != null) {
                    // Reached only when "success" exists and is non-null. An absent key and an
                    // explicit null both give a null success callback.
                    val cb = (options["success"] as UTSCallback).fnJS
                    (if (cb == null) {
                        // The wrapper looks up options["success"] again on every call rather than
                        // holding the UTSCallback read above.
                        val fn: (res: FileManagerSuccessResult) -> Unit = { res: FileManagerSuccessResult ->
                            (options["success"] as UTSCallback).invoke(res)
                        }
                        (options["success"] as UTSCallback).fnJS = fn
                        // Because fn is stored on fnJS first, a later build from the same
                        // UTSCallback returns this same function instance.
                        fn
                    } else {
                        // A cached fnJS is returned unchanged. Generic types are erased at
                        // runtime, so the cast below only checks for a one-argument function, not
                        // its parameter type.
                        cb
                    }) as (res: FileManagerSuccessResult) -> Unit
                } else {
                    null
                },
                if (options.hasOwnProperty("fail") && options["fail"] != null) {
                    val cb = (options["fail"] as UTSCallback).fnJS
                    (if (cb == null) {
                        val fn: (res: IFileSystemManagerFail) -> Unit = { fail: IFileSystemManagerFail ->
                            (options["fail"] as UTSCallback).invoke(fail)
                        }
                        (options["fail"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: IFileSystemManagerFail) -> Unit
                } else {
                    null
                },
                if (options.hasOwnProperty("complete") && options["complete"] != null) {
                    val cb = (options["complete"] as UTSCallback).fnJS
                    (if (cb == null) {
                        // complete takes Any, so this wrapper accepts whatever single value it is
                        // called with.
                        val fn: (res: Any) -> Unit = { res : Any ->
                            (options["complete"] as UTSCallback).invoke(res)
                        }
                        (options["complete"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: Any) -> Unit
                } else {
                    null
                }
            )
        }
        /**
         * filePath and flag must both be present as strings or the cast throws. Callbacks follow
         * the same absent-or-null-means-none rule as the mkdir options.
         */
        fun createUTSOpenFileOptions(options: UTSJSONObject): OpenFileOptions {
            return OpenFileOptions(
                options["filePath"] as String,
                options["flag"] as String,
                if (options.hasOwnProperty("success") && options["success"] != null) {
                    val cb = (options["success"] as UTSCallback).fnJS
                    (if (cb == null) {
                        val fn: (res: OpenFileSuccessResult) -> Unit = { res -> (options["success"] as UTSCallback).invoke(res) }
                        (options["success"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: OpenFileSuccessResult) -> Unit
                } else {
                    null
                },
                if (options.hasOwnProperty("fail") && options["fail"] != null) {
                    val cb = (options["fail"] as UTSCallback).fnJS
                    (if (cb == null) {
                        val fn: (res: IFileSystemManagerFail) -> Unit = { fail -> (options["fail"] as UTSCallback).invoke(fail) }
                        (options["fail"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: IFileSystemManagerFail) -> Unit
                } else {
                    null
                },
                if (options.hasOwnProperty("complete") && options["complete"] != null) {
                    val cb = (options["complete"] as UTSCallback).fnJS
                    (if (cb == null) {
                        val fn: (res: Any) -> Unit = { res -> (options["complete"] as UTSCallback).invoke(res) }
                        (options["complete"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: Any) -> Unit
                } else {
                    null
                }
            )
        }
        /**
         * The sync variant carries no callbacks. Only the two required strings are converted, and
         * a missing or non-string value throws.
         */
        fun createUTSOpenFileSyncOptions(options: UTSJSONObject): OpenFileSyncOptions {
            return OpenFileSyncOptions(
                options["filePath"] as String,
                options["flag"] as String
            )
        }
        /**
         * compressionAlgorithm is only cast to String here. Its value is not checked against any
         * set of names.
         */
        fun createUTSReadCompressedFileOptions(options: UTSJSONObject): ReadCompressedFileOptions {
            return ReadCompressedFileOptions(
                options["filePath"] as String,
                options["compressionAlgorithm"] as String,
                if (options.hasOwnProperty("success") && options["success"] != null) {
                    val cb = (options["success"] as UTSCallback).fnJS
                    (if (cb == null) {
                        val fn: (res: ReadCompressedFileResult) -> Unit = { res -> (options["success"] as UTSCallback).invoke(res) }
                        (options["success"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: ReadCompressedFileResult) -> Unit
                } else {
                    null
                },
                if (options.hasOwnProperty("fail") && options["fail"] != null) {
                    val cb = (options["fail"] as UTSCallback).fnJS
                    (if (cb == null) {
                        val fn: (res: IFileSystemManagerFail) -> Unit = { fail -> (options["fail"] as UTSCallback).invoke(fail) }
                        (options["fail"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: IFileSystemManagerFail) -> Unit
                } else {
                    null
                },
                if (options.hasOwnProperty("complete") && options["complete"] != null) {
                    val cb = (options["complete"] as UTSCallback).fnJS
                    (if (cb == null) {
                        val fn: (res: Any) -> Unit = { res -> (options["complete"] as UTSCallback).invoke(res) }
                        (options["complete"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: Any) -> Unit
                } else {
                    null
                }
            )
        }
        /**
         * dirPath is the only required field. Every callback may be left out.
         */
        fun createUTSReadDirOptions(options: UTSJSONObject): ReadDirOptions {
            return ReadDirOptions(
                options["dirPath"] as String,
                if (options.hasOwnProperty("success") && options["success"] != null) {
                    val cb = (options["success"] as UTSCallback).fnJS
                    (if (cb == null) {
                        val fn: (res: ReadDirSuccessResult) -> Unit = { res -> (options["success"] as UTSCallback).invoke(res) }
                        (options["success"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: ReadDirSuccessResult) -> Unit
                } else {
                    null
                },
                if (options.hasOwnProperty("fail") && options["fail"] != null) {
                    val cb = (options["fail"] as UTSCallback).fnJS
                    (if (cb == null) {
                        val fn: (res: IFileSystemManagerFail) -> Unit = { fail -> (options["fail"] as UTSCallback).invoke(fail) }
                        (options["fail"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: IFileSystemManagerFail) -> Unit
                } else {
                    null
                },
                if (options.hasOwnProperty("complete") && options["complete"] != null) {
                    val cb = (options["complete"] as UTSCallback).fnJS
                    (if (cb == null) {
                        val fn: (res: Any) -> Unit = { res -> (options["complete"] as UTSCallback).invoke(res) }
                        (options["complete"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: Any) -> Unit
                } else {
                    null
                }
            )
        }
    }
}
