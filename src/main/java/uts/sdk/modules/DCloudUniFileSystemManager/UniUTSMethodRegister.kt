package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// Companion factory functions that turn UTS option objects into typed Kotlin option classes,
// wiring their success, fail and complete callbacks along the way.
open class UniUTSMethodRegister {
    companion object {
        /**
         * Builds AccessOptions from a UTS object. The cast of "path" throws if the key is missing,
         * null or not a string, so a bad path fails here, before any callback runs.
         */
        fun createUTSAccessOptions(options: UTSJSONObject): AccessOptions {
            return AccessOptions(
                path = options.get("path") as String
                , success = (if(options.hasOwnProperty("success") && options.get("success") != null) {
                    // The Kotlin wrapper is cached on the UTSCallback through setFnJS. Converting
                    // the same callback again returns the same function object, so its identity
                    // stays stable across calls.
                    var success_fn = (options.get("success") as UTSCallback).getFnJS()
                    if (success_fn == null) {
                        // The wrapper looks up "success" in options when it is invoked, not when
                        // it is built. It therefore calls whatever callback the key holds at that
                        // moment.
                        success_fn = fun(result: FileManagerSuccessResult) {
                            (options.get("success") as UTSCallback).invoke(result)
                        }
                        (options.get("success") as UTSCallback).setFnJS(success_fn)
                    }
                    // At runtime this cast checks only the function arity, not the parameter type.
                    // A cached function with another parameter type would fail only when it is
                    // invoked.
                    success_fn as (result: FileManagerSuccessResult) -> Unit
                } else {
                    // A key that is absent, or present with a null value, gives no callback. Both
                    // cases are treated the same way.
                    null
                })
                , fail = (if(options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fail_fn = (options.get("fail") as UTSCallback).getFnJS()
                    if (fail_fn == null) {
                        fail_fn = fun(fail: IFileSystemManagerFail) {
                            (options.get("fail") as UTSCallback).invoke(fail)
                        }
                        (options.get("fail") as UTSCallback).setFnJS(fail_fn)
                    }
                    fail_fn as (fail: IFileSystemManagerFail) -> Unit
                } else {
                    null
                })
                , complete = (if(options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var complete_fn = (options.get("complete") as UTSCallback).getFnJS()
                    if (complete_fn == null) {
                        // complete takes Any, so the same wrapper can forward either a success
                        // result or a failure object.
                        complete_fn = fun(response: Any) {
                            (options.get("complete") as UTSCallback).invoke(response)
                        }
                        (options.get("complete") as UTSCallback).setFnJS(complete_fn)
                    }
                    complete_fn as (response: Any) -> Unit
                } else {
                    null
                })
            )
        }
        /**
         * Builds AppendFileOptions from a UTS object. filePath and data are required and must be
         * non-null, or their casts throw. encoding may be absent or null. Each callback is wrapped
         * and cached exactly as in createUTSAccessOptions.
         */
        fun createUTSAppendFileOptions(options: UTSJSONObject): AppendFileOptions {
            return AppendFileOptions(
                filePath = options.get("filePath") as String
                , encoding = options.get("encoding") as String?
                , data = options.get("data") as Any
                , success = (if(options.hasOwnProperty("success") && options.get("success") != null) {
                    var success_fn = (options.get("success") as UTSCallback).getFnJS()
                    if (success_fn == null) {
                        success_fn = fun(result: FileManagerSuccessResult) {
                            (options.get("success") as UTSCallback).invoke(result)
                        }
                        (options.get("success") as UTSCallback).setFnJS(success_fn)
                    }
                    success_fn as (result: FileManagerSuccessResult) -> Unit
                } else {
                    null
                })
                , fail = (if(options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fail_fn = (options.get("fail") as UTSCallback).getFnJS()
                    if (fail_fn == null) {
                        fail_fn = fun(fail: IFileSystemManagerFail) {
                            (options.get("fail") as UTSCallback).invoke(fail)
                        }
                        (options.get("fail") as UTSCallback).setFnJS(fail_fn)
                    }
                    fail_fn as (fail: IFileSystemManagerFail) -> Unit
                } else {
                    null
                })
                , complete = (if(options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var complete_fn = (options.get("complete") as UTSCallback).getFnJS()
                    if (complete_fn == null) {
                        complete_fn = fun(response: Any) {
                            (options.get("complete") as UTSCallback).invoke(response)
                        }
                        (options.get("complete") as UTSCallback).setFnJS(complete_fn)
                    }
                    complete_fn as (response: Any) -> Unit
                } else {
                    null
                })
            )
        }
        /**
         * Builds CloseOptions from a UTS object. fd is read as a String and must be present. The
         * success, fail and complete callbacks follow the same caching rule as the other
         * factories.
         */
        fun createUTSCloseOptions(options: UTSJSONObject): CloseOptions {
            return CloseOptions(
                fd = options.get("fd") as String
                , success = (if(options.hasOwnProperty("success") && options.get("success") != null) {
                    var success_fn = (options.get("success") as UTSCallback).getFnJS()
                    if (success_fn == null) {
                        success_fn = fun(result: FileManagerSuccessResult) {
                            (options.get("success") as UTSCallback).invoke(result)
                        }
                        (options.get("success") as UTSCallback).setFnJS(success_fn)
                    }
                    success_fn as (result: FileManagerSuccessResult) -> Unit
                } else {
                    null
                })
                , fail = (if(options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fail_fn = (options.get("fail") as UTSCallback).getFnJS()
                    if (fail_fn == null) {
                        fail_fn = fun(fail: IFileSystemManagerFail) {
                            (options.get("fail") as UTSCallback).invoke(fail)
                        }
                        (options.get("fail") as UTSCallback).setFnJS(fail_fn)
                    }
                    fail_fn as (fail: IFileSystemManagerFail) -> Unit
                } else {
                    null
                })
                , complete = (if(options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var complete_fn = (options.get("complete") as UTSCallback).getFnJS()
                    if (complete_fn == null) {
                        complete_fn = fun(response: Any) {
                            (options.get("complete") as UTSCallback).invoke(response)
                        }
                        (options.get("complete") as UTSCallback).setFnJS(complete_fn)
                    }
                    complete_fn as (response: Any) -> Unit
                } else {
                    null
                })
            )
        }
        /**
         * The sync variant carries no callbacks. Only fd is read, so any success, fail or complete
         * keys in options are ignored.
         */
        fun createUTSCloseSyncOptions(options: UTSJSONObject): CloseSyncOptions {
            return CloseSyncOptions(
                fd = options.get("fd") as String
            )
        }
        /**
         * Builds CopyFileOptions from a UTS object. srcPath and destPath are both required
         * strings. A missing or non-string value for either one throws before the callbacks are
         * examined.
         */
        fun createUTSCopyFileOptions(options: UTSJSONObject): CopyFileOptions {
            return CopyFileOptions(
                srcPath = options.get("srcPath") as String
                , destPath = options.get("destPath") as String
                , success = (if(options.hasOwnProperty("success") && options.get("success") != null) {
                    var success_fn = (options.get("success") as UTSCallback).getFnJS()
                    if (success_fn == null) {
                        success_fn = fun(result: FileManagerSuccessResult) {
                            (options.get("success") as UTSCallback).invoke(result)
                        }
                        (options.get("success") as UTSCallback).setFnJS(success_fn)
                    }
                    success_fn as (result: FileManagerSuccessResult) -> Unit
                } else {
                    null
                })
                , fail = (if(options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fail_fn = (options.get("fail") as UTSCallback).getFnJS()
                    if (fail_fn == null) {
                        fail_fn = fun(fail: IFileSystemManagerFail) {
                            (options.get("fail") as UTSCallback).invoke(fail)
                        }
                        (options.get("fail") as UTSCallback).setFnJS(fail_fn)
                    }
                    fail_fn as (fail: IFileSystemManagerFail) -> Unit
                } else {
                    null
                })
                , complete = (if(options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var complete_fn = (options.get("complete") as UTSCallback).getFnJS()
                    if (complete_fn == null) {
                        complete_fn = fun(response: Any) {
                            (options.get("complete") as UTSCallback).invoke(response)
                        }
                        (options.get("complete") as UTSCallback).setFnJS(complete_fn)
                    }
                    complete_fn as (response: Any) -> Unit
                } else {
                    null
                })
            )
        }
        /**
         * EntryItem has no callbacks. path is required, while encoding may be absent or null.
         */
        fun createUTSEntryItem(options: UTSJSONObject): EntryItem {
            return EntryItem(
                path = options.get("path") as String
                , encoding = options.get("encoding") as String?
            )
        }
    }
}
