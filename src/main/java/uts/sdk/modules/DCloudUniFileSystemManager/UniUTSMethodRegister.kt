/*
 * Turns the loosely typed UTSJSONObject arguments that arrive through UTSBridge into the typed
 * option objects that FileSystemManager methods take. It also registers one dispatcher that maps
 * numeric method ids to those methods and to Stats accessors. For a FileSystemManager id, the
 * dispatcher checks the argument count and casts params[0] to the receiver. It then builds options
 * with the matching createUTS factory and returns Unit for callback-style calls or the method's
 * value for sync calls. Each factory reads fields by key and casts them; any success, fail or
 * complete entry that is present becomes a Kotlin function backed by its UTSCallback. The
 * factories keep no state of their own; the only shared state is the wrapper function stored on
 * each UTSCallback, which later conversions of the same callback object return again.
 */
package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

// Companion factory functions that turn UTS option objects into typed Kotlin option classes,
// wiring their success, fail and complete callbacks along the way.
open class UniUTSMethodRegister {
    /**
     * Holds every factory and the dispatcher as companion members, so they are reached through the
     * class without an instance, and registerUTSMethod calls the factories directly by name.
     */
    companion object {
        /**
         * Builds AccessOptions for method id 1. Named arguments are evaluated in the order
         * written, so path is cast first; a null or non-String path throws before any callback is
         * looked at or cached. Each callback is optional and becomes null when its key is absent
         * or holds null.
         */
        fun createUTSAccessOptions(options: UTSJSONObject): AccessOptions {
            return AccessOptions(
                path = options.get("path") as String
                , success = (if(options.hasOwnProperty("success") && options.get("success") != null) {
                    // getFnJS returns a function already stored on this UTSCallback, for example
                    // by an earlier factory call given the same callback object; only when it
                    // returns null is a new wrapper built and stored.
                    var success_fn = (options.get("success") as UTSCallback).getFnJS()
                    if (success_fn == null) {
                        // The wrapper captures options rather than the callback, and looks up the
                        // success key again and casts it each time it runs, then setFnJS stores it
                        // on the UTSCallback for reuse.
                        success_fn = fun(result: FileManagerSuccessResult) {
                            (options.get("success") as UTSCallback).invoke(result)
                        }
                        (options.get("success") as UTSCallback).setFnJS(success_fn)
                    }
                    // Because of erasure, this cast checks at run time only that the value is a
                    // one-argument function; the FileManagerSuccessResult parameter type is not
                    // verified until the function is actually called.
                    success_fn as (result: FileManagerSuccessResult) -> Unit
                } else {
                    // A null here means AccessOptions gets no success function; the same
                    // absent-or-null rule decides fail and complete below.
                    null
                })
                , fail = (if(options.hasOwnProperty("fail") && options.get("fail") != null) {
                    // The fail key is handled on its own, so a caller may give fail without
                    // success or the other way round; each key gets its own cached wrapper on its
                    // own UTSCallback.
                    var fail_fn = (options.get("fail") as UTSCallback).getFnJS()
                    if (fail_fn == null) {
                        // The anonymous function has a block body, so it returns Unit and whatever
                        // invoke returns is dropped; the IFileSystemManagerFail value is forwarded
                        // unchanged.
                        fail_fn = fun(fail: IFileSystemManagerFail) {
                            (options.get("fail") as UTSCallback).invoke(fail)
                        }
                        (options.get("fail") as UTSCallback).setFnJS(fail_fn)
                    }
                    // Same erased cast as for success: only the one-argument function shape is
                    // checked here, not the IFileSystemManagerFail parameter.
                    fail_fn as (fail: IFileSystemManagerFail) -> Unit
                } else {
                    null
                })
                , complete = (if(options.hasOwnProperty("complete") && options.get("complete") != null) {
                    // complete is looked up and cached exactly like success and fail; only the
                    // parameter type of the wrapper differs.
                    var complete_fn = (options.get("complete") as UTSCallback).getFnJS()
                    if (complete_fn == null) {
                        // The complete wrapper is typed to take Any, so any non-null value handed
                        // to it is passed on to the UTSCallback without conversion.
                        complete_fn = fun(response: Any) {
                            (options.get("complete") as UTSCallback).invoke(response)
                        }
                        (options.get("complete") as UTSCallback).setFnJS(complete_fn)
                    }
                    // If the stored function was created for a different parameter type, this cast
                    // still succeeds; a mismatch would only show up when the function is called.
                    complete_fn as (response: Any) -> Unit
                } else {
                    null
                })
            )
        }
        /**
         * Builds AppendFileOptions for id 3. filePath must be a String and data is cast to
         * non-null Any, so a null data value throws; encoding is cast to String?, which accepts
         * null but still throws on a non-String value.
         */
        fun createUTSAppendFileOptions(options: UTSJSONObject): AppendFileOptions {
            return AppendFileOptions(
                filePath = options.get("filePath") as String
                , encoding = options.get("encoding") as String?
                , data = options.get("data") as Any
                , success = (if(options.hasOwnProperty("success") && options.get("success") != null) {
                    // When one UTSCallback object is reused, for instance the same success handler
                    // given to an access call and then to appendFile, this lookup finds the
                    // function stored the first time and returns that same instance.
                    var success_fn = (options.get("success") as UTSCallback).getFnJS()
                    if (success_fn == null) {
                        // Wrapper built only on the first conversion of this callback; the
                        // parameter is typed FileManagerSuccessResult, the same result type access
                        // uses.
                        success_fn = fun(result: FileManagerSuccessResult) {
                            (options.get("success") as UTSCallback).invoke(result)
                        }
                        (options.get("success") as UTSCallback).setFnJS(success_fn)
                    }
                    // The returned value is the cached function itself, so two AppendFileOptions
                    // built from the same callback hold identical function references.
                    success_fn as (result: FileManagerSuccessResult) -> Unit
                } else {
                    null
                })
                , fail = (if(options.hasOwnProperty("fail") && options.get("fail") != null) {
                    // Absent key and explicit null both lead to the else branch, so { fail: null }
                    // behaves the same as leaving fail out.
                    var fail_fn = (options.get("fail") as UTSCallback).getFnJS()
                    if (fail_fn == null) {
                        fail_fn = fun(fail: IFileSystemManagerFail) {
                            (options.get("fail") as UTSCallback).invoke(fail)
                        }
                        (options.get("fail") as UTSCallback).setFnJS(fail_fn)
                    }
                    // Erased cast again; the IFileSystemManagerFail parameter type is not checked
                    // here.
                    fail_fn as (fail: IFileSystemManagerFail) -> Unit
                } else {
                    null
                })
                , complete = (if(options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var complete_fn = (options.get("complete") as UTSCallback).getFnJS()
                    // Creation and storing happen together, so after this block the UTSCallback
                    // always holds a function for later conversions.
                    if (complete_fn == null) {
                        complete_fn = fun(response: Any) {
                            (options.get("complete") as UTSCallback).invoke(response)
                        }
                        (options.get("complete") as UTSCallback).setFnJS(complete_fn)
                    }
                    // The cast result is what AppendFileOptions receives as complete; nothing in
                    // this factory calls it.
                    complete_fn as (response: Any) -> Unit
                } else {
                    null
                })
            )
        }
        /**
         * Builds CloseOptions for id 5. fd is cast to String, so a numeric descriptor value throws
         * ClassCastException here; callers must pass the descriptor in its string form.
         */
        fun createUTSCloseOptions(options: UTSJSONObject): CloseOptions {
            return CloseOptions(
                fd = options.get("fd") as String
                , success = (if(options.hasOwnProperty("success") && options.get("success") != null) {
                    // Reuses any function already stored on the success callback, including one
                    // stored while converting options for a different method.
                    var success_fn = (options.get("success") as UTSCallback).getFnJS()
                    if (success_fn == null) {
                        success_fn = fun(result: FileManagerSuccessResult) {
                            (options.get("success") as UTSCallback).invoke(result)
                        }
                        (options.get("success") as UTSCallback).setFnJS(success_fn)
                    }
                    // Cast to a FileManagerSuccessResult function, the same result type as access
                    // and appendFile use.
                    success_fn as (result: FileManagerSuccessResult) -> Unit
                } else {
                    null
                })
                , fail = (if(options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fail_fn = (options.get("fail") as UTSCallback).getFnJS()
                    // Same lookup-or-create step for fail; the stored function is the one
                    // returned.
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
                    // complete wrapper created only when the callback has nothing stored yet.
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
         * Synchronous variant for id 6: only fd is read, and no callback keys are inspected, so
         * any success, fail or complete entries in options are ignored.
         */
        fun createUTSCloseSyncOptions(options: UTSJSONObject): CloseSyncOptions {
            return CloseSyncOptions(
                fd = options.get("fd") as String
            )
        }
        /**
         * Builds CopyFileOptions for id 7. Both paths are cast before any callback, so a missing
         * or non-String srcPath or destPath throws before a new wrapper could be stored on a
         * callback.
         */
        fun createUTSCopyFileOptions(options: UTSJSONObject): CopyFileOptions {
            return CopyFileOptions(
                srcPath = options.get("srcPath") as String
                , destPath = options.get("destPath") as String
                , success = (if(options.hasOwnProperty("success") && options.get("success") != null) {
                    var success_fn = (options.get("success") as UTSCallback).getFnJS()
                    // A null from getFnJS is the only case that triggers creating a wrapper; any
                    // non-null value is reused as is.
                    if (success_fn == null) {
                        success_fn = fun(result: FileManagerSuccessResult) {
                            (options.get("success") as UTSCallback).invoke(result)
                        }
                        (options.get("success") as UTSCallback).setFnJS(success_fn)
                    }
                    // Erased function cast; the parameter type is trusted rather than checked.
                    success_fn as (result: FileManagerSuccessResult) -> Unit
                } else {
                    null
                })
                , fail = (if(options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fail_fn = (options.get("fail") as UTSCallback).getFnJS()
                    if (fail_fn == null) {
                        // fail wrapper forwards the failure object unchanged to invoke.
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
                        // complete wrapper, built and stored on first use only.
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
         * Converts one element of a readZipEntry entries array; createUTSReadZipEntryOptions calls
         * it once per element. path is required, and encoding may be null.
         */
        fun createUTSEntryItem(options: UTSJSONObject): EntryItem {
            return EntryItem(
                path = options.get("path") as String
                , encoding = options.get("encoding") as String?
            )
        }
        // The companion factory functions turn UTS JSON options into the typed option objects for file system calls.

        fun createUTSFStatOptions(options: UTSJSONObject): FStatOptions {
            // Builds FStatOptions for id 9. Here the cache is reached through the fnJS property
            // and the stored-or-new choice is made with the elvis operator. The outcome matches
            // the if/else form above: the stored function if there is one, otherwise a new lambda
            // that is stored and returned.
            return FStatOptions(
                fd = options.get("fd") as String,
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    // callback is taken once for the lookup and the store, while the lambda itself
                    // still reads options["success"] when it runs.
                    val callback = options.get("success") as UTSCallback
                    // as binds tighter than the elvis, so the stored value is cast first. A null
                    // fnJS passes the nullable cast and falls to the new lambda; a non-null value
                    // that is not a one-argument function throws here.
                    callback.fnJS as ((result: FStatSuccessResult) -> Unit)?
                        ?: { result: FStatSuccessResult -> (options.get("success") as UTSCallback).invoke(result) }.also {
                            // also stores the new lambda on the callback and still yields the
                            // lambda as the expression's value, so the first conversion both
                            // caches and returns the same instance.
                            callback.fnJS = it
                        }
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    // Same pattern for fail; the local callback is only used to read and write
                    // fnJS.
                    val callback = options.get("fail") as UTSCallback
                    callback.fnJS as ((fail: IFileSystemManagerFail) -> Unit)?
                        ?: { fail: IFileSystemManagerFail -> (options.get("fail") as UTSCallback).invoke(fail) }.also {
                            // Stores the fail lambda so the next FStatOptions built from this
                            // callback skips creating one.
                            callback.fnJS = it
                        }
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    // complete is handled like success and fail; its parameter is named res but
                    // typed Any.
                    val callback = options.get("complete") as UTSCallback
                    // For complete the nullable cast targets (Any) -> Unit, which again checks
                    // only the function shape at run time.
                    callback.fnJS as ((res: Any) -> Unit)?
                        ?: { res: Any -> (options.get("complete") as UTSCallback).invoke(res) }.also {
                            callback.fnJS = it
                        }
                } else null
            )
        }

        /**
         * Builds FStatSyncOptions for id 10 from fd alone; no callback keys are read.
         */
        fun createUTSFStatSyncOptions(options: UTSJSONObject): FStatSyncOptions {
            return FStatSyncOptions(
                fd = options.get("fd") as String
            )
        }

        /**
         * Builds FTruncateFileOptions for id 11. length is cast to Number, which accepts any boxed
         * numeric type, such as an Int or a Double, but throws on null; fd must still be a String.
         */
        fun createUTSFTruncateFileOptions(options: UTSJSONObject): FTruncateFileOptions {
            return FTruncateFileOptions(
                fd = options.get("fd") as String,
                length = options.get("length") as Number,
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    // Callback conversion as in createUTSFStatOptions, with
                    // FileManagerSuccessResult as the result type.
                    val callback = options.get("success") as UTSCallback
                    callback.fnJS as ((result: FileManagerSuccessResult) -> Unit)?
                        ?: { result: FileManagerSuccessResult -> (options.get("success") as UTSCallback).invoke(result) }.also {
                            callback.fnJS = it
                        }
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    val callback = options.get("fail") as UTSCallback
                    // fail lookup; a stored non-function value would make the nullable cast throw.
                    callback.fnJS as ((fail: IFileSystemManagerFail) -> Unit)?
                        ?: { fail: IFileSystemManagerFail -> (options.get("fail") as UTSCallback).invoke(fail) }.also {
                            callback.fnJS = it
                        }
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    val callback = options.get("complete") as UTSCallback
                    // complete lookup; the stored function is returned without a new wrapper.
                    callback.fnJS as ((res: Any) -> Unit)?
                        ?: { res: Any -> (options.get("complete") as UTSCallback).invoke(res) }.also {
                            callback.fnJS = it
                        }
                } else null
            )
        }

        /**
         * Builds FTruncateFileSyncOptions for id 12; fd and length carry the same casts as the
         * async form, without callbacks.
         */
        fun createUTSFTruncateFileSyncOptions(options: UTSJSONObject): FTruncateFileSyncOptions {
            return FTruncateFileSyncOptions(
                fd = options.get("fd") as String,
                length = options.get("length") as Number
            )
        }

        /**
         * Builds GetFileInfoOptions for id 13. digestAlgorithm is optional and passed on exactly
         * as read; which names are accepted is left to getFileInfo and is not checked here.
         */
        fun createUTSGetFileInfoOptions(options: UTSJSONObject): GetFileInfoOptions {
            return GetFileInfoOptions(
                filePath = options.get("filePath") as String,
                digestAlgorithm = options.get("digestAlgorithm") as String?,
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    val callback = options.get("success") as UTSCallback
                    // Success is typed with GetFileInfoSuccessResult rather than the shared
                    // FileManagerSuccessResult.
                    callback.fnJS as ((result: GetFileInfoSuccessResult) -> Unit)?
                        ?: { result: GetFileInfoSuccessResult -> (options.get("success") as UTSCallback).invoke(result) }.also {
                            callback.fnJS = it
                        }
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    val callback = options.get("fail") as UTSCallback
                    // fail conversion is identical to the other factories, so the same fail
                    // UTSCallback can be shared across methods and keeps one stored function.
                    callback.fnJS as ((fail: IFileSystemManagerFail) -> Unit)?
                        ?: { fail: IFileSystemManagerFail -> (options.get("fail") as UTSCallback).invoke(fail) }.also {
                            callback.fnJS = it
                        }
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    val callback = options.get("complete") as UTSCallback
                    // complete conversion as elsewhere; null fnJS leads to a new stored lambda.
                    callback.fnJS as ((res: Any) -> Unit)?
                        ?: { res: Any -> (options.get("complete") as UTSCallback).invoke(res) }.also {
                            callback.fnJS = it
                        }
                } else null
            )
        }

        /**
         * Builds GetSavedFileListOptions for id 14. The options carry only callbacks, so an object
         * with none of the three keys yields options with all three set to null.
         */
        fun createUTSGetSavedFileListOptions(options: UTSJSONObject): GetSavedFileListOptions {
            return GetSavedFileListOptions(
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    val callback = options.get("success") as UTSCallback
                    // Success typed with GetSavedFileListResult.
                    callback.fnJS as ((result: GetSavedFileListResult) -> Unit)?
                        ?: { result: GetSavedFileListResult -> (options.get("success") as UTSCallback).invoke(result) }.also {
                            callback.fnJS = it
                        }
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    val callback = options.get("fail") as UTSCallback
                    callback.fnJS as ((fail: IFileSystemManagerFail) -> Unit)?
                        ?: { fail: IFileSystemManagerFail -> (options.get("fail") as UTSCallback).invoke(fail) }.also {
                            callback.fnJS = it
                        }
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    // complete for the saved-file list, same lookup-or-store rule.
                    val callback = options.get("complete") as UTSCallback
                    callback.fnJS as ((res: Any) -> Unit)?
                        ?: { res: Any -> (options.get("complete") as UTSCallback).invoke(res) }.also {
                            callback.fnJS = it
                        }
                } else null
            )
        }
    // Each callback reuses the function cached on its UTSCallback, creating and caching one on first use.
        fun createUTSMkDirOptions(options: UTSJSONObject): MkDirOptions {
            // Builds MkDirOptions for id 15. Arguments are positional, so the order dirPath,
            // recursive, success, fail, complete must stay aligned with the MkDirOptions
            // constructor; recursive is cast to non-null Boolean, so null throws.
            return MkDirOptions(
                options["dirPath"] as String,
                options["recursive"] as Boolean,
                if (options.hasOwnProperty("success") && options["success"] != null) {
                    // cb holds whatever is stored; the if/else below either returns it or creates,
                    // stores and returns fn, and the outer cast applies to both branches.
                    val cb = (options["success"] as UTSCallback).fnJS
                    (if (cb == null) {
                        // Explicit function type on fn fixes its parameter as
                        // FileManagerSuccessResult before it is stored.
                        val fn: (res: FileManagerSuccessResult) -> Unit = { res: FileManagerSuccessResult ->
                            (options["success"] as UTSCallback).invoke(res)
                        }
                        (options["success"] as UTSCallback).fnJS = fn
                        // The new wrapper is the value of this branch, so the first conversion
                        // returns exactly the instance it just stored.
                        fn
                    } else {
                        // A stored function is reused without rechecking which key or method
                        // created it.
                        cb
                    }) as (res: FileManagerSuccessResult) -> Unit
                } else {
                    null
                },
                if (options.hasOwnProperty("fail") && options["fail"] != null) {
                    // The fail branch stores its own wrapper on the fail callback, separate from
                    // the success one.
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
                    // complete lookup, same structure as success and fail.
                    val cb = (options["complete"] as UTSCallback).fnJS
                    (if (cb == null) {
                        val fn: (res: Any) -> Unit = { res : Any ->
                            (options["complete"] as UTSCallback).invoke(res)
                        }
                        (options["complete"] as UTSCallback).fnJS = fn
                        fn
                    } else {
                        cb
                    }) as (res: Any) -> Unit
                } else {
                    // An absent or null complete gives null for the last positional argument.
                    null
                }
            )
        }
        /**
         * Builds OpenFileOptions for id 17. filePath and flag are both required Strings, passed in
         * that order; this factory does not check which flag values are valid.
         */
        fun createUTSOpenFileOptions(options: UTSJSONObject): OpenFileOptions {
            return OpenFileOptions(
                options["filePath"] as String,
                options["flag"] as String,
                if (options.hasOwnProperty("success") && options["success"] != null) {
                    // The stored function is read once into cb and decides which branch runs.
                    val cb = (options["success"] as UTSCallback).fnJS
                    (if (cb == null) {
                        // The lambda's parameter type comes from the declared type of fn,
                        // OpenFileSuccessResult.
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
                    // fail wrapper for open, stored on the fail callback.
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
                    // complete wrapper for open, stored on the complete callback.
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
         * Builds OpenFileSyncOptions for id 18, whose openSync result the dispatcher returns as
         * is.
         */
        fun createUTSOpenFileSyncOptions(options: UTSJSONObject): OpenFileSyncOptions {
            return OpenFileSyncOptions(
                options["filePath"] as String,
                options["flag"] as String
            )
        }
        /**
         * Builds ReadCompressedFileOptions for id 31. filePath and compressionAlgorithm are
         * required Strings; the sync form at id 32 takes the same two strings as plain parameters
         * instead.
         */
        fun createUTSReadCompressedFileOptions(options: UTSJSONObject): ReadCompressedFileOptions {
            return ReadCompressedFileOptions(
                options["filePath"] as String,
                options["compressionAlgorithm"] as String,
                if (options.hasOwnProperty("success") && options["success"] != null) {
                    // Success lookup for the compressed read; cb decides reuse versus creation.
                    val cb = (options["success"] as UTSCallback).fnJS
                    (if (cb == null) {
                        // Success typed with ReadCompressedFileResult.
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
                    // complete lookup, same as the other callback-style factories.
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
         * Builds ReadDirOptions for id 23 with dirPath as the only data field, followed by the
         * three callbacks in position.
         */
        fun createUTSReadDirOptions(options: UTSJSONObject): ReadDirOptions {
            return ReadDirOptions(
                options["dirPath"] as String,
                if (options.hasOwnProperty("success") && options["success"] != null) {
                    // Success typed with ReadDirSuccessResult once the branch below picks or makes
                    // it.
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
                    // complete wrapper for readdir.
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
        // Companion factory functions that build the read-file, read, read-sync and read-zip-entry
        // option objects from a UTSJSONObject, wrapping each callback as a function value.
        fun createUTSReadFileOptions(options: UTSJSONObject): ReadFileOptions {
            // Each callback argument is computed by an immediately invoked labelled lambda.
            // return@out leaves only that lambda and gives the argument's value; it does not leave
            // createUTSReadFileOptions. The positional order puts encoding before filePath.
            return ReadFileOptions((options["encoding"] as String?), options["filePath"] as String, (out@ {
                // Absence and an explicit null are checked separately but both yield null.
                if (!options.hasOwnProperty("success")) {
                    return@out null
                }
                // A key present with value null also means no success callback.
                if (options["success"] == null) {
                    return@out null
                }
                // The cast throws if success holds something other than a UTSCallback.
                val callback = options["success"] as UTSCallback
                // var so that, when nothing is stored, it can be replaced by the new wrapper and
                // the single return below covers both cases.
                var fnJS = callback.fnJS
                if (fnJS == null) {
                    // Cache a function wrapper on the callback so it is created only once
                    val wrapper: (res: ReadFileSuccessResult) -> Unit = { res ->
                        (options["success"] as UTSCallback).invoke(res)
                    }
                    // The wrapper reads options["success"] again when called instead of capturing
                    // callback, so it invokes whatever callback the key holds at that moment.
                    fnJS = wrapper
                    // Once stored, a later readFile conversion with this callback takes the branch
                    // that skips creation.
                    callback.fnJS = fnJS
                }
                // Erased cast: only the one-argument shape is checked against the
                // ReadFileSuccessResult function type.
                return@out fnJS as (res: ReadFileSuccessResult) -> Unit
            })(), (out@ {
                // The fail argument is computed the same way, independently of success.
                if (!options.hasOwnProperty("fail")) {
                    return@out null
                }
                if (options["fail"] == null) {
                    return@out null
                }
                // Cast throws if fail holds a non-UTSCallback value.
                val callback = options["fail"] as UTSCallback
                var fnJS = callback.fnJS
                if (fnJS == null) {
                    val wrapper: (res: IFileSystemManagerFail) -> Unit = { failRes ->
                        (options["fail"] as UTSCallback).invoke(failRes)
                    }
                    fnJS = wrapper
                    callback.fnJS = fnJS
                }
                return@out fnJS as (res: IFileSystemManagerFail) -> Unit
            })(), (out@ {
                // complete argument, same absent-or-null rule.
                if (!options.hasOwnProperty("complete")) {
                    return@out null
                }
                if (options["complete"] == null) {
                    return@out null
                }
                val callback = options["complete"] as UTSCallback
                var fnJS = callback.fnJS
                if (fnJS == null) {
                    val wrapper: (res: Any) -> Unit = { res ->
                        (options["complete"] as UTSCallback).invoke(res)
                    }
                    fnJS = wrapper
                    callback.fnJS = fnJS
                }
                // Returns the stored or new complete function as the last positional argument.
                return@out fnJS as (res: Any) -> Unit
            })())
        }
        /**
         * Builds ReadOption for id 21. Positional order is arrayBuffer, fd, length, offset,
         * position, then complete, fail, success. That callback order is the reverse of the other
         * factories, so it must match ReadOption's own parameter order rather than the usual
         * success-fail-complete.
         */
        fun createUTSReadOption(options: UTSJSONObject): ReadOption {
            // arrayBuffer must be an ArrayBuffer and fd a String; length, offset and position are
            // cast to Number?, so each may be null but must be numeric when set.
            return ReadOption(options["arrayBuffer"] as ArrayBuffer, options["fd"] as String, options["length"] as Number?, options["offset"] as Number?, options["position"] as Number?, (out@ {
                if (!options.hasOwnProperty("complete")) {
                    return@out null
                }
                if (options["complete"] == null) {
                    return@out null
                }
                // Complete is the first callback computed here, matching its earlier position in
                // the argument list.
                val callback = options["complete"] as UTSCallback
                var fnJS = callback.fnJS
                if (fnJS == null) {
                    val wrapper: (res: Any) -> Unit = { res ->
                        (options["complete"] as UTSCallback).invoke(res)
                    }
                    fnJS = wrapper
                    callback.fnJS = fnJS
                }
                // The complete function goes into the sixth positional slot.
                return@out fnJS as (res: Any) -> Unit
            })(), (out@ {
                if (!options.hasOwnProperty("fail")) {
                    return@out null
                }
                if (options["fail"] == null) {
                    return@out null
                }
                val callback = options["fail"] as UTSCallback
                var fnJS = callback.fnJS
                if (fnJS == null) {
                    val wrapper: (res: IFileSystemManagerFail) -> Unit = { res ->
                        (options["fail"] as UTSCallback).invoke(res)
                    }
                    fnJS = wrapper
                    callback.fnJS = fnJS
                }
                // The fail function goes into the seventh slot.
                return@out fnJS as (res: IFileSystemManagerFail) -> Unit
            })(), (out@ {
                // Success comes last and is computed after complete and fail.
                if (!options.hasOwnProperty("success")) {
                    return@out null
                }
                if (options["success"] == null) {
                    return@out null
                }
                val callback = options["success"] as UTSCallback
                var fnJS = callback.fnJS
                if (fnJS == null) {
                    val wrapper: (result: ReadSuccessCallbackResult) -> Unit = { res ->
                        (options["success"] as UTSCallback).invoke(res)
                    }
                    fnJS = wrapper
                    callback.fnJS = fnJS
                }
                // Success typed with ReadSuccessCallbackResult, the eighth positional argument.
                return@out fnJS as (result: ReadSuccessCallbackResult) -> Unit
            })())
        }
        /**
         * Builds ReadSyncOption for id 22 from the same five data fields as createUTSReadOption,
         * in the same order and without callbacks.
         */
        fun createUTSReadSyncOption(options: UTSJSONObject): ReadSyncOption {
            // Same casts as the async form: ArrayBuffer and String are required, and the three
            // numbers may be null.
            return ReadSyncOption(options["arrayBuffer"] as ArrayBuffer, options["fd"] as String, options["length"] as Number?, options["offset"] as Number?, options["position"] as Number?)
        }
        /**
         * Builds ReadZipEntryOptions for id 25: filePath, encoding, entries, then the callbacks.
         * entries is optional, and when present each element becomes one EntryItem.
         */
        fun createUTSReadZipEntryOptions(options: UTSJSONObject): ReadZipEntryOptions {
            // encoding is taken as String? and passed before entries in the positional list.
            return ReadZipEntryOptions(options["filePath"] as String, (options["encoding"] as String?), (out@ {
                // Missing or null entries gives null rather than an empty array.
                if (!options.hasOwnProperty("entries")) {
                    return@out null
                }
                if (options["entries"] == null) {
                    return@out null
                }
                // The cast to UTSArray<UTSJSONObject> checks only the UTSArray type because of
                // erasure; an element that is not a UTSJSONObject fails when the mapping lambda
                // passes it to createUTSEntryItem. index is not used.
                return@out UTSArray.from((options["entries"] as UTSArray<UTSJSONObject>), closure@ { item, index ->
                    return@closure createUTSEntryItem(item)
                });
            })(), (out@ {
                if (!options.hasOwnProperty("success")) {
                    return@out null
                }
                if (options["success"] == null) {
                    return@out null
                }
                // Success lookup for readZipEntry, typed later as EntriesResult.
                val callback = options["success"] as UTSCallback
                var fnJS = callback.fnJS
                if (fnJS == null) {
                    val wrapper: (res: EntriesResult) -> Unit = { res ->
                        (options["success"] as UTSCallback).invoke(res)
                    }
                    fnJS = wrapper
                    callback.fnJS = fnJS
                }
                // Returns the EntriesResult function, new or stored.
                return@out fnJS as (res: EntriesResult) -> Unit
            })(), (out@ {
                if (!options.hasOwnProperty("fail")) {
                    return@out null
                }
                if (options["fail"] == null) {
                    return@out null
                }
                val callback = options["fail"] as UTSCallback
                var fnJS = callback.fnJS
                if (fnJS == null) {
                    val wrapper: (res: IFileSystemManagerFail) -> Unit = { failRes ->
                        (options["fail"] as UTSCallback).invoke(failRes)
                    }
                    fnJS = wrapper
                    callback.fnJS = fnJS
                }
                return@out fnJS as (res: IFileSystemManagerFail) -> Unit
            })(), (out@ {
                // complete for readZipEntry, same rule as the others.
                if (!options.hasOwnProperty("complete")) {
                    return@out null
                }
                if (options["complete"] == null) {
                    return@out null
                }
                val callback = options["complete"] as UTSCallback
                var fnJS = callback.fnJS
                if (fnJS == null) {
                    val wrapper: (res: Any) -> Unit = { res ->
                        (options["complete"] as UTSCallback).invoke(res)
                    }
                    fnJS = wrapper
                    callback.fnJS = fnJS
                }
                return@out fnJS as (res: Any) -> Unit
            })())
        }
        // Companion factory functions that read file-system option objects from UTS JSON and wrap
        // their success, fail and complete callbacks as Kotlin function values.
    fun createUTSSaveFileOptions(options: UTSJSONObject): SaveFileOptions {
      // Builds SaveFileOptions for id 33. tempFilePath is required and filePath may be null. The
      // complete wrapper here takes Any?, unlike the Any used by earlier factories, so it also
      // accepts null.
      return SaveFileOptions(
          options["tempFilePath"] as String
        ,
        options["filePath"] as String?
        ,
        if (options.hasOwnProperty("success") && options["success"] != null)
          ((options["success"] as UTSCallback).fnJS
            ?: run {
              // The trailing Unit makes the lambda's value Unit whatever invoke returns, so its
              // inferred type is (SaveFileSuccessResult) -> Unit.
              val fnSuccess = { res: SaveFileSuccessResult ->
                (options["success"] as UTSCallback).invoke(res)
                Unit
              }
              (options["success"] as UTSCallback).fnJS = fnSuccess
              // run yields fnSuccess as its last expression, so on first use the elvis produces
              // the lambda that was just stored.
              fnSuccess
            }) as ((res: SaveFileSuccessResult) -> Unit)
        else null,
        if (options.hasOwnProperty("fail") && options["fail"] != null)
          ((options["fail"] as UTSCallback).fnJS
            ?: run {
              // fail lambda with the same trailing Unit, stored on the fail callback.
              val fnFail = { fail: IFileSystemManagerFail ->
                (options["fail"] as UTSCallback).invoke(fail)
                Unit
              }
              (options["fail"] as UTSCallback).fnJS = fnFail
              fnFail
            }) as ((res: IFileSystemManagerFail) -> Unit)
        else null,
        if (options.hasOwnProperty("complete") && options["complete"] != null)
          ((options["complete"] as UTSCallback).fnJS
            ?: run {
              // Parameter typed Any?, so a null completion value is forwarded to invoke.
              val fnComplete = { res: Any? ->
                (options["complete"] as UTSCallback).invoke(res)
                Unit
              }
              (options["complete"] as UTSCallback).fnJS = fnComplete
              fnComplete
            }) as ((res: Any?) -> Unit)
        else null
      )
    }
    /**
     * Builds RemoveSavedFileOptions for id 30 from filePath and the three callbacks, in that
     * positional order.
     */
    fun createUTSRemoveSavedFileOptions(options: UTSJSONObject): RemoveSavedFileOptions {
      return RemoveSavedFileOptions(
        options["filePath"] as String
        ,
        if (options.hasOwnProperty("success") && options["success"] != null)
          ((options["success"] as UTSCallback).fnJS
            ?: run {
              // Success lambda is stored so later conversions of this callback reuse it.
              val fnSuccess = { res: FileManagerSuccessResult ->
                (options["success"] as UTSCallback).invoke(res)
                Unit
              }
              (options["success"] as UTSCallback).fnJS = fnSuccess
              fnSuccess
            }) as ((res: FileManagerSuccessResult) -> Unit)
        else null,
        if (options.hasOwnProperty("fail") && options["fail"] != null)
          ((options["fail"] as UTSCallback).fnJS
            ?: run {
              val fnFail = { fail: IFileSystemManagerFail ->
                (options["fail"] as UTSCallback).invoke(fail)
                Unit
              }
              (options["fail"] as UTSCallback).fnJS = fnFail
              fnFail
            }) as ((res: IFileSystemManagerFail) -> Unit)
        else null,
        if (options.hasOwnProperty("complete") && options["complete"] != null)
          ((options["complete"] as UTSCallback).fnJS
            ?: run {
              // complete here also takes Any?, like createUTSSaveFileOptions.
              val fnComplete = { res: Any? ->
                (options["complete"] as UTSCallback).invoke(res)
                Unit
              }
              (options["complete"] as UTSCallback).fnJS = fnComplete
              fnComplete
            }) as ((res: Any?) -> Unit)
        else null
      )
    }
    /**
     * Builds RmDirOptions for id 26. recursive must be a non-null Boolean; the sync form at id 27
     * takes the same two values as plain parameters.
     */
    fun createUTSRmDirOptions(options: UTSJSONObject): RmDirOptions {
      return RmDirOptions(
        options["dirPath"] as String
        ,
        options["recursive"] as Boolean
        ,
        if (options.hasOwnProperty("success") && options["success"] != null)
          ((options["success"] as UTSCallback).fnJS
            ?: run {
              // Success lambda for rmdir, created only when the callback has nothing stored.
              val fnSuccess = { res: FileManagerSuccessResult ->
                (options["success"] as UTSCallback).invoke(res)
                Unit
              }
              (options["success"] as UTSCallback).fnJS = fnSuccess
              fnSuccess
            }) as ((res: FileManagerSuccessResult) -> Unit)
        else null,
        if (options.hasOwnProperty("fail") && options["fail"] != null)
          ((options["fail"] as UTSCallback).fnJS
            ?: run {
              val fnFail = { fail: IFileSystemManagerFail ->
                (options["fail"] as UTSCallback).invoke(fail)
                Unit
              }
              (options["fail"] as UTSCallback).fnJS = fnFail
              fnFail
            }) as ((res: IFileSystemManagerFail) -> Unit)
        else null,
        if (options.hasOwnProperty("complete") && options["complete"] != null)
          ((options["complete"] as UTSCallback).fnJS
            ?: run {
              val fnComplete = { res: Any? ->
                (options["complete"] as UTSCallback).invoke(res)
                Unit
              }
              (options["complete"] as UTSCallback).fnJS = fnComplete
              fnComplete
            }) as ((res: Any?) -> Unit)
        else null
      )
    }
    /**
     * Builds RenameOptions for id 28 with oldPath then newPath by position; swapping them here
     * would swap source and target.
     */
    fun createUTSRenameOptions(options: UTSJSONObject): RenameOptions {
      return RenameOptions(
        options["oldPath"] as String
        ,
        options["newPath"] as String
        ,
        if (options.hasOwnProperty("success") && options["success"] != null)
          ((options["success"] as UTSCallback).fnJS
            ?: run {
              // Success lambda for rename.
              val fnSuccess = { res: FileManagerSuccessResult ->
                (options["success"] as UTSCallback).invoke(res)
                Unit
              }
              (options["success"] as UTSCallback).fnJS = fnSuccess
              fnSuccess
            }) as ((res: FileManagerSuccessResult) -> Unit)
        else null,
        if (options.hasOwnProperty("fail") && options["fail"] != null)
          ((options["fail"] as UTSCallback).fnJS
            ?: run {
              val fnFail = { fail: IFileSystemManagerFail ->
                (options["fail"] as UTSCallback).invoke(fail)
                Unit
              }
              (options["fail"] as UTSCallback).fnJS = fnFail
              fnFail
            }) as ((res: IFileSystemManagerFail) -> Unit)
        else null,
        if (options.hasOwnProperty("complete") && options["complete"] != null)
          ((options["complete"] as UTSCallback).fnJS
            ?: run {
              // complete typed Any? like the other factories in this group.
              val fnComplete = { res: Any? ->
                (options["complete"] as UTSCallback).invoke(res)
                Unit
              }
              (options["complete"] as UTSCallback).fnJS = fnComplete
              fnComplete
            }) as ((res: Any?) -> Unit)
        else null
      )
    }
        // Companion builders that turn UTS JSON options for stat, truncate, unlink and unzip file calls
        // into option objects, wiring the success, fail and complete callbacks.

        public fun createUTSStatOptions(options: UTSJSONObject): StatOptions {
            // Builds StatOptions for id 35. Fields are read into locals first and then passed by
            // name, so the order of work is path, recursive, then the three callbacks; a bad path
            // or recursive throws before any wrapper is stored.
            val path = options.get("path") as String;
            // recursive is cast to non-null Boolean, so null throws here.
            val recursive = options.get("recursive") as Boolean;
            // The trailing as applies to the whole if expression, so the null branch passes the
            // nullable cast and a stored value gets the erased function check.
            val success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success") as UTSCallback).fnJS;
                if (fnJS == null) {
                    // Wrap the JS callback once and cache the wrapper on it
                    fnJS = fun(res: StatSuccessResult) {
                        (options.get("success") as UTSCallback).invoke(res);
                    };
                    (options.get("success") as UTSCallback).fnJS = fnJS;
                }
                // fnJS is the branch's value: either the stored function or the one just created.
                fnJS
            } else {
                // Null when the success key is absent or null.
                null
            } as ((res: StatSuccessResult) -> Unit)?;
            // fail is resolved after success; each has its own UTSCallback.
            val fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail") as UTSCallback).fnJS;
                if (fnJS == null) {
                    fnJS = fun(res: IFileSystemManagerFail) {
                        (options.get("fail") as UTSCallback).invoke(res);
                    };
                    (options.get("fail") as UTSCallback).fnJS = fnJS;
                }
                fnJS
            } else {
                null
            } as ((res: IFileSystemManagerFail) -> Unit)?
            val complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                // complete lookup; the stored function wins over a new one.
                var fnJS = (options.get("complete") as UTSCallback).fnJS;
                if (fnJS == null) {
                    fnJS = fun(res: Any) {
                        (options.get("complete") as UTSCallback).invoke(res);
                    };
                    (options.get("complete") as UTSCallback).fnJS = fnJS;
                }
                // Value of the complete branch before the nullable cast.
                fnJS
            } else {
                null
            } as ((res: Any) -> Unit)?
            return StatOptions(
                path = path,
                recursive = recursive,
                success = success,
                fail = fail,
                complete = complete
            );
        }

        /**
         * Builds TruncateFileOptions for id 37 from filePath and length with the same
         * local-then-named pattern as createUTSStatOptions.
         */
        public fun createUTSTruncateFileOptions(options: UTSJSONObject): TruncateFileOptions {
            val filePath = options.get("filePath") as String;
            // length is required here as Number, unlike truncateSync at id 38, where it may be
            // left out.
            val length = options.get("length") as Number;
            // Success with FileManagerSuccessResult; lookup-or-create as above.
            val success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success") as UTSCallback).fnJS;
                if (fnJS == null) {
                    fnJS = fun(res: FileManagerSuccessResult) {
                        (options.get("success") as UTSCallback).invoke(res);
                    };
                    (options.get("success") as UTSCallback).fnJS = fnJS;
                }
                fnJS
            } else {
                null
            } as ((res: FileManagerSuccessResult) -> Unit)?;
            // fail lookup for truncate.
            val fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail") as UTSCallback).fnJS;
                if (fnJS == null) {
                    fnJS = fun(res: IFileSystemManagerFail) {
                        (options.get("fail") as UTSCallback).invoke(res);
                    };
                    (options.get("fail") as UTSCallback).fnJS = fnJS;
                }
                fnJS
            } else {
                null
            } as ((res: IFileSystemManagerFail) -> Unit)?
            val complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                // complete lookup for truncate.
                var fnJS = (options.get("complete") as UTSCallback).fnJS;
                if (fnJS == null) {
                    fnJS = fun(res: Any) {
                        (options.get("complete") as UTSCallback).invoke(res);
                    };
                    (options.get("complete") as UTSCallback).fnJS = fnJS;
                }
                fnJS
            } else {
                null
            } as ((res: Any) -> Unit)?
            return TruncateFileOptions(
                filePath = filePath,
                length = length,
                success = success,
                fail = fail,
                complete = complete
            );
        }

        /**
         * Builds UnLinkOptions for id 39 from filePath and the three callbacks.
         */
        public fun createUTSUnLinkOptions(options: UTSJSONObject): UnLinkOptions {
            val filePath = options.get("filePath") as String;
            // Success lookup for unlink.
            val success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success") as UTSCallback).fnJS;
                if (fnJS == null) {
                    fnJS = fun(res: FileManagerSuccessResult) {
                        (options.get("success") as UTSCallback).invoke(res);
                    };
                    (options.get("success") as UTSCallback).fnJS = fnJS;
                }
                fnJS
            } else {
                null
            } as ((res: FileManagerSuccessResult) -> Unit)?;
            // fail lookup for unlink.
            val fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail") as UTSCallback).fnJS;
                if (fnJS == null) {
                    fnJS = fun(res: IFileSystemManagerFail) {
                        (options.get("fail") as UTSCallback).invoke(res);
                    };
                    (options.get("fail") as UTSCallback).fnJS = fnJS;
                }
                fnJS
            } else {
                null
            } as ((res: IFileSystemManagerFail) -> Unit)?
            val complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete") as UTSCallback).fnJS;
                if (fnJS == null) {
                    fnJS = fun(res: Any) {
                        (options.get("complete") as UTSCallback).invoke(res);
                    };
                    (options.get("complete") as UTSCallback).fnJS = fnJS;
                }
                fnJS
            } else {
                null
            } as ((res: Any) -> Unit)?
            return UnLinkOptions(
                filePath = filePath,
                success = success,
                fail = fail,
                complete = complete
            );
        }

        /**
         * Builds UnzipFileOptions for id 41; zipFilePath and targetPath are both required Strings
         * and are read before any callback.
         */
        public fun createUTSUnzipFileOptions(options: UTSJSONObject): UnzipFileOptions {
            // Cast throws on null or non-String, before targetPath is read.
            val zipFilePath = options.get("zipFilePath") as String;
            val targetPath = options.get("targetPath") as String;
            // Success lookup for unzip.
            val success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success") as UTSCallback).fnJS;
                if (fnJS == null) {
                    fnJS = fun(res: FileManagerSuccessResult) {
                        (options.get("success") as UTSCallback).invoke(res);
                    };
                    (options.get("success") as UTSCallback).fnJS = fnJS;
                }
                fnJS
            } else {
                null
            } as ((res: FileManagerSuccessResult) -> Unit)?;
            // fail lookup for unzip.
            val fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail") as UTSCallback).fnJS;
                if (fnJS == null) {
                    fnJS = fun(res: IFileSystemManagerFail) {
                        (options.get("fail") as UTSCallback).invoke(res);
                    };
                    (options.get("fail") as UTSCallback).fnJS = fnJS;
                }
                fnJS
            } else {
                null
            } as ((res: IFileSystemManagerFail) -> Unit)?
            val complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                // complete lookup for unzip.
                var fnJS = (options.get("complete") as UTSCallback).fnJS;
                if (fnJS == null) {
                    fnJS = fun(res: Any) {
                        (options.get("complete") as UTSCallback).invoke(res);
                    };
                    (options.get("complete") as UTSCallback).fnJS = fnJS;
                }
                fnJS
            } else {
                null
            } as ((res: Any) -> Unit)?
            return UnzipFileOptions(
                zipFilePath = zipFilePath,
                targetPath = targetPath,
                success = success,
                fail = fail,
                complete = complete
            );
        }
        // Companion factories that build the write option objects from a UTS JSON object, wiring the
        // success, fail and complete callbacks. Each callback's wrapper function is cached on its
        // UTSCallback (fnJS) so repeated calls reuse the same function.
        fun createUTSWriteFileOptions(options: UTSJSONObject): WriteFileOptions {
            // Builds WriteFileOptions for id 42 with named arguments. data is cast to non-null
            // Any, so null throws, and encoding may be null.
            return WriteFileOptions(
                filePath = options.get("filePath") as String,
                encoding = options.get("encoding") as String?,
                data  = options.get("data") as Any,
                // 成功回调函数
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    // Reads what is stored on the success callback; a new function is made only if
                    // this is null.
                    var fnJS = (options.get("success") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: FileManagerSuccessResult) {
                            (options.get("success") as UTSCallback).invoke(res)
                        }
                        (options.get("success") as UTSCallback).fnJS = fnJS
                    }
                    // The annotation covers only the parenthesised cast and silences the
                    // unchecked-cast warning; the run-time check is still the erased one.
                    @Suppress("UNCHECKED_CAST")
                    (fnJS as (res: FileManagerSuccessResult) -> Unit)
                }
                else null,
                // 失败回调函数
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    // fail lookup for writeFile.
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
                    // complete lookup for writeFile.
                    var fnJS = (options.get("complete") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: Any) {
                            (options.get("complete") as UTSCallback).invoke(res)
                        }
                        (options.get("complete") as UTSCallback).fnJS = fnJS
                    }
                    // Same warning suppression for the complete cast.
                    @Suppress("UNCHECKED_CAST")
                    (fnJS as (res: Any) -> Unit)
                }
                else null
            )
        }

        /**
         * Builds WriteOptions for id 44. Named arguments mean the order here need not match the
         * constructor. fd and data are required; offset, length, position and encoding may be
         * null.
         */
        fun createUTSWriteOptions(options: UTSJSONObject): WriteOptions {
            // Data fields are evaluated before the callbacks, so a bad fd or data throws before
            // any wrapper is stored.
            return WriteOptions(
                fd = options.get("fd") as String,
                data  = options.get("data") as Any,
                offset = options.get("offset") as Number?,
                length = options.get("length") as Number?,
                position = options.get("position") as Number?,
                encoding  = options.get("encoding") as String?,
                // 成功回调函数
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    // Success typed with WriteResult rather than FileManagerSuccessResult.
                    var fnJS = (options.get("success") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: WriteResult) {
                            (options.get("success") as UTSCallback).invoke(res)
                        }
                        (options.get("success") as UTSCallback).fnJS = fnJS
                    }
                    // Suppression applies only to this cast expression.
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
                    // complete lookup for write.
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
         * Builds WriteSyncOptions for id 45; named arguments let encoding, length, offset and
         * position appear in a different order from createUTSWriteOptions without changing
         * meaning.
         */
        fun createUTSWriteSyncOptions(options: UTSJSONObject): WriteSyncOptions {
            // No callback keys are read; the dispatcher returns writeSync's result.
            return WriteSyncOptions(
                fd = options.get("fd") as String,
                data  = options.get("data") as Any,
                encoding = options.get("encoding") as String?,
                length = options.get("length") as Number?,
                offset = options.get("offset") as Number?,
                position  = options.get("position") as Number?
            )
        }
        // Registers the "_uni-fileSystemManager" method table, which dispatches method ids 0 to 57
        // to FileSystemManager and Stats instances. For instance methods params[0] is the receiver.
        fun registerUTSMethod() {
            // dispatch@ labels the lambda so each branch can hand back its result with
            // return@dispatch. Ids are compared with numberEquals one after another, so the first
            // matching branch handles the call.
            UTSBridge.registerUTSMethod("_uni-fileSystemManager") dispatch@{ methodId, params ->
                if (numberEquals(methodId, 0)) {
                    // Id 0 has no receiver, so the count is compared to zero and the message
                    // reports params.size itself; the instance methods below subtract one for
                    // params[0].
                    if (params.size != 0) {
                        throw UTSError("getFileSystemManager parameters length error, got " + params.size + " parameters")
                    }
                    // The manager from getFileSystemManager is returned through
                    // registerJavaScriptClassInstance, the same path id 10 uses for the fstatSync
                    // result.
                    return@dispatch UTSBridge.registerJavaScriptClassInstance(getFileSystemManager())
                } else if (numberEquals(methodId, 1)) {
                    // Count check example: manager.access(opts) arrives as params = [manager,
                    // opts], size 2. With one extra argument the size is 3, the check fails, and
                    // the message says got 2 parameters, counting only what follows the receiver.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.access parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).access(createUTSAccessOptions(params[1] as UTSJSONObject))
                    // Callback-style methods return Unit; their outcome reaches the caller only
                    // through the success, fail or complete function built by the factory.
                    return@dispatch Unit
                } else if (numberEquals(methodId, 2)) {
                    // accessSync takes a plain path String, not an options object.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.accessSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).accessSync(params[1] as String)
                    // accessSync's own return value, if any, is not passed back; the branch
                    // returns Unit.
                    return@dispatch Unit
                } else if (numberEquals(methodId, 3)) {
                    // appendFile: options converted by createUTSAppendFileOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.appendFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).appendFile(createUTSAppendFileOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 4)) {
                    // appendFileSync has an optional last argument. Size 3 (receiver, filePath,
                    // data) passes null encoding; size 4 passes params[3], which may itself be
                    // null. Size 5 throws and reports got 4 parameters.
                    when (params.size) {
                        // Without encoding the call gets an explicit null.
                        3 -> {
                            (params[0] as FileSystemManager).appendFileSync(params[1] as String, params[2] as Any, null)
                            return@dispatch Unit
                        }
                        // With encoding, params[3] is cast to String?.
                        4 -> {
                            (params[0] as FileSystemManager).appendFileSync(params[1] as String, params[2] as Any, params[3] as String?)
                            return@dispatch Unit
                        }
                        else -> throw UTSError("FileSystemManager.appendFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                } else if (numberEquals(methodId, 5)) {
                    // close takes its options object through createUTSCloseOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.close parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).close(createUTSCloseOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 6)) {
                    // closeSync also takes an options object rather than a bare fd, so the size is
                    // 2.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.closeSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).closeSync(createUTSCloseSyncOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 7)) {
                    // copyFile options come from createUTSCopyFileOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.copyFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).copyFile(createUTSCopyFileOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 8)) {
                    // copyFileSync takes two plain Strings, so with the receiver the size must be
                    // 3.
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.copyFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).copyFileSync(params[1] as String, params[2] as String)
                    return@dispatch Unit
                } else if (numberEquals(methodId, 9)) {
                    // fstat options come from createUTSFStatOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.fstat parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).fstat(createUTSFStatOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 10)) {
                    // fstatSync takes an options object holding fd.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.fstatSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // Unlike most sync results, the fstatSync value is returned through
                    // registerJavaScriptClassInstance instead of directly.
                    return@dispatch UTSBridge.registerJavaScriptClassInstance((params[0] as FileSystemManager).fstatSync(createUTSFStatSyncOptions(params[1] as UTSJSONObject)))
                } else if (numberEquals(methodId, 11)) {
                    // ftruncate options come from createUTSFTruncateFileOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.ftruncate parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).ftruncate(createUTSFTruncateFileOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 12)) {
                    // ftruncateSync returns Unit here even though it gets an options object.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.ftruncateSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).ftruncateSync(createUTSFTruncateFileSyncOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 13)) {
                    // getFileInfo options come from createUTSGetFileInfoOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.getFileInfo parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).getFileInfo(createUTSGetFileInfoOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 14)) {
                    // getSavedFileList still needs the options argument even if it holds no
                    // callbacks.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.getSavedFileList parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).getSavedFileList(createUTSGetSavedFileListOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 15)) {
                    // mkdir options come from createUTSMkDirOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.mkdir parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).mkdir(createUTSMkDirOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 16)) {
                    // mkdirSync takes dirPath and recursive directly, so the size is 3 and
                    // recursive must be a Boolean.
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.mkdirSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).mkdirSync(params[1] as String, params[2] as Boolean)
                    return@dispatch Unit
                } else if (numberEquals(methodId, 17)) {
                    // open options come from createUTSOpenFileOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.open parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).open(createUTSOpenFileOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 18)) {
                    // openSync takes an options object and returns a value.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.openSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // The openSync result is returned as is, not registered as a class instance.
                    return@dispatch (params[0] as FileSystemManager).openSync(createUTSOpenFileSyncOptions(params[1] as UTSJSONObject))
                } else if (numberEquals(methodId, 19)) {
                    // readFile options come from createUTSReadFileOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).readFile(createUTSReadFileOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 20)) {
                    // readFileSync: size 2 passes filePath with null encoding, size 3 adds
                    // params[2]; other sizes throw.
                    when (params.size) {
                        2 -> {
                            // The result of readFileSync is returned directly.
                            return@dispatch (params[0] as FileSystemManager).readFileSync(params[1] as String, null)
                        }
                        3 -> {
                            // The encoding may still be null even when passed.
                            return@dispatch (params[0] as FileSystemManager).readFileSync(params[1] as String, params[2] as String?)
                        }
                        else -> throw UTSError("FileSystemManager.readFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                } else if (numberEquals(methodId, 21)) {
                    // read options come from createUTSReadOption.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.read parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).read(createUTSReadOption(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 22)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // readSync returns its value directly.
                    return@dispatch (params[0] as FileSystemManager).readSync(createUTSReadSyncOption(params[1] as UTSJSONObject))
                } else if (numberEquals(methodId, 23)) {
                    // readdir options come from createUTSReadDirOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readdir parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).readdir(createUTSReadDirOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 24)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readdirSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // readdirSync takes the dirPath String directly and returns its result.
                    return@dispatch (params[0] as FileSystemManager).readdirSync(params[1] as String)
                } else if (numberEquals(methodId, 25)) {
                    // readZipEntry options come from createUTSReadZipEntryOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readZipEntry parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).readZipEntry(createUTSReadZipEntryOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 26)) {
                    // rmdir options come from createUTSRmDirOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.rmdir parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).rmdir(createUTSRmDirOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 27)) {
                    // rmdirSync takes dirPath and recursive as plain values, size 3.
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.rmdirSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).rmdirSync(params[1] as String, params[2] as Boolean)
                    return@dispatch Unit
                } else if (numberEquals(methodId, 28)) {
                    // rename options come from createUTSRenameOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.rename parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).rename(createUTSRenameOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 29)) {
                    // renameSync takes oldPath and newPath directly, in that order.
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.renameSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).renameSync(params[1] as String, params[2] as String)
                    return@dispatch Unit
                } else if (numberEquals(methodId, 30)) {
                    // removeSavedFile options come from createUTSRemoveSavedFileOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.removeSavedFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).removeSavedFile(createUTSRemoveSavedFileOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 31)) {
                    // readCompressedFile options come from createUTSReadCompressedFileOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readCompressedFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).readCompressedFile(createUTSReadCompressedFileOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 32)) {
                    // readCompressedFileSync takes filePath and compressionAlgorithm as two
                    // Strings, size 3.
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.readCompressedFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // Its result is returned directly.
                    return@dispatch (params[0] as FileSystemManager).readCompressedFileSync(params[1] as String, params[2] as String)
                } else if (numberEquals(methodId, 33)) {
                    // saveFile options come from createUTSSaveFileOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.saveFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).saveFile(createUTSSaveFileOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 34)) {
                    // saveFileSync: size 2 passes tempFilePath with null filePath, size 3 adds
                    // params[2]; the result is returned.
                    when (params.size) {
                        2 -> {
                            // Missing filePath is passed as null.
                            return@dispatch (params[0] as FileSystemManager).saveFileSync(params[1] as String, null)
                        }
                        3 -> {
                            return@dispatch (params[0] as FileSystemManager).saveFileSync(params[1] as String, params[2] as String?)
                        }
                        else -> throw UTSError("FileSystemManager.saveFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                } else if (numberEquals(methodId, 35)) {
                    // stat options come from createUTSStatOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.stat parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).stat(createUTSStatOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 36)) {
                    // statSync takes path and recursive directly, size 3.
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.statSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // Unlike id 10, the statSync result is returned directly without
                    // registerJavaScriptClassInstance.
                    return@dispatch (params[0] as FileSystemManager).statSync(params[1] as String, params[2] as Boolean)
                } else if (numberEquals(methodId, 37)) {
                    // truncate options come from createUTSTruncateFileOptions, where length is
                    // required.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.truncate parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).truncate(createUTSTruncateFileOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 38)) {
                    // truncateSync makes length optional: size 2 passes null, size 3 passes
                    // params[2] as Number?.
                    when (params.size) {
                        // No length given, so null is passed.
                        2 -> {
                            (params[0] as FileSystemManager).truncateSync(params[1] as String, null)
                            return@dispatch Unit
                        }
                        3 -> {
                            (params[0] as FileSystemManager).truncateSync(params[1] as String, params[2] as Number?)
                            return@dispatch Unit
                        }
                        else -> throw UTSError("FileSystemManager.truncateSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                } else if (numberEquals(methodId, 39)) {
                    // unlink options come from createUTSUnLinkOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.unlink parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).unlink(createUTSUnLinkOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 40)) {
                    // unlinkSync takes filePath directly.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.unlinkSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).unlinkSync(params[1] as String)
                    return@dispatch Unit
                } else if (numberEquals(methodId, 41)) {
                    // unzip options come from createUTSUnzipFileOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.unzip parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).unzip(createUTSUnzipFileOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 42)) {
                    // writeFile options come from createUTSWriteFileOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.writeFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).writeFile(createUTSWriteFileOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 43)) {
                    // writeFileSync: size 3 is receiver, filePath and data with null encoding;
                    // size 4 adds params[3]. Returns Unit in both cases.
                    when (params.size) {
                        3 -> {
                            (params[0] as FileSystemManager).writeFileSync(params[1] as String, params[2] as Any, null)
                            return@dispatch Unit
                        }
                        4 -> {
                            (params[0] as FileSystemManager).writeFileSync(params[1] as String, params[2] as Any, params[3] as String?)
                            return@dispatch Unit
                        }
                        else -> throw UTSError("FileSystemManager.writeFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                } else if (numberEquals(methodId, 44)) {
                    // write options come from createUTSWriteOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.write parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).write(createUTSWriteOptions(params[1] as UTSJSONObject))
                    return@dispatch Unit
                } else if (numberEquals(methodId, 45)) {
                    // writeSync takes an options object built by createUTSWriteSyncOptions.
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.writeSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // The writeSync result is returned directly.
                    return@dispatch (params[0] as FileSystemManager).writeSync(createUTSWriteSyncOptions(params[1] as UTSJSONObject))
                } else if (numberEquals(methodId, 46)) {
                    // Ids 46 to 55 are Stats property accessors in getter and setter pairs: each
                    // even id reads a property and the odd id after it writes that property. None
                    // of them checks params.size; the getter reads params[0] only, and the setter
                    // also reads params[1].
                    return@dispatch (params[0] as Stats).mode
                } else if (numberEquals(methodId, 47)) {
                    (params[0] as Stats).mode = params[1] as Number
                    // Setters return true after assigning; mode takes a Number, and so do size and
                    // the two time fields below.
                    return@dispatch true
                } else if (numberEquals(methodId, 48)) {
                    // Getter for size.
                    return@dispatch (params[0] as Stats).size
                } else if (numberEquals(methodId, 49)) {
                    (params[0] as Stats).size = params[1] as Number
                    // Setter for size; params[1] must be a Number.
                    return@dispatch true
                } else if (numberEquals(methodId, 50)) {
                    // Getter for lastAccessedTime.
                    return@dispatch (params[0] as Stats).lastAccessedTime
                } else if (numberEquals(methodId, 51)) {
                    (params[0] as Stats).lastAccessedTime = params[1] as Number
                    // Setter for lastAccessedTime returns true like the others.
                    return@dispatch true
                } else if (numberEquals(methodId, 52)) {
                    // Getter for lastModifiedTime.
                    return@dispatch (params[0] as Stats).lastModifiedTime
                } else if (numberEquals(methodId, 53)) {
                    (params[0] as Stats).lastModifiedTime = params[1] as Number
                    return@dispatch true
                } else if (numberEquals(methodId, 54)) {
                    // Getter for mIsFile; the id 57 branch calls isFile() instead.
                    return@dispatch (params[0] as Stats).mIsFile
                } else if (numberEquals(methodId, 55)) {
                    (params[0] as Stats).mIsFile = params[1] as Boolean
                    // Setter for mIsFile; params[1] must be a Boolean.
                    return@dispatch true
                } else if (numberEquals(methodId, 56)) {
                    // Stats methods take no arguments, so only the receiver is expected and the
                    // size must be 1.
                    if (params.size != 1) {
                        throw UTSError("Stats.isDirectory parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // Returns isDirectory()'s result directly.
                    return@dispatch (params[0] as Stats).isDirectory()
                } else if (numberEquals(methodId, 57)) {
                    // Same single-receiver check for isFile.
                    if (params.size != 1) {
                        throw UTSError("Stats.isFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // Returns isFile()'s result directly.
                    return@dispatch (params[0] as Stats).isFile()
                } else {
                    // Reached when no id from 0 to 57 matched; toString(10) writes methodId in
                    // base 10 for the message.
                    throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-fileSystemManager")
                }
            }
        }
    }
}
