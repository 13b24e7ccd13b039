package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// Companion factory functions that build the read-file, read, read-sync and read-zip-entry
// option objects from a UTSJSONObject, wrapping each callback as a function value.
open class UniUTSMethodRegister {
    companion object {
        /**
         * Builds ReadFileOptions. The casts throw if filePath is absent or not a string; a missing
         * encoding becomes null instead.
         */
        open fun createUTSReadFileOptions(options: UTSJSONObject): ReadFileOptions {
            return ReadFileOptions((options["encoding"] as String?), options["filePath"] as String, (out@ {
                // A missing key and an explicit null both give a null callback, so the two cases
                // cannot be told apart downstream.
                if (!options.hasOwnProperty("success")) {
                    return@out null
                }
                if (options["success"] == null) {
                    return@out null
                }
                val fn = options["success"] as UTSCallback
                var fnJS = fn.fnJS
                if (fnJS == null) {
                    // Cache a function wrapper on the callback so it is created only once
                    val callback: (res: ReadFileSuccessResult) -> Unit = { res ->
                        (options["success"] as UTSCallback).invoke(res)
                    }
                    // The wrapper reads options["success"] again when called instead of capturing
                    // fn, so it invokes whatever callback the key holds at that moment.
                    fnJS = callback
                    (options["success"] as UTSCallback).fnJS = fnJS
                }
                // Later builds from the same UTSCallback return the cached wrapper, so every
                // option object built from it shares one function instance.
                return@out fnJS as (res: ReadFileSuccessResult) -> Unit
            })(), (out@ {
                if (!options.hasOwnProperty("fail")) {
                    return@out null
                }
                if (options["fail"] == null) {
                    return@out null
                }
                val fn = options["fail"] as UTSCallback
                var fnJS = fn.fnJS
                if (fnJS == null) {
                    val callback: (res: IFileSystemManagerFail) -> Unit = { failRes ->
                        (options["fail"] as UTSCallback).invoke(failRes)
                    }
                    fnJS = callback
                    (options["fail"] as UTSCallback).fnJS = fnJS
                }
                return@out fnJS as (res: IFileSystemManagerFail) -> Unit
            })(), (out@ {
                if (!options.hasOwnProperty("complete")) {
                    return@out null
                }
                if (options["complete"] == null) {
                    return@out null
                }
                val fn = options["complete"] as UTSCallback
                var fnJS = fn.fnJS
                if (fnJS == null) {
                    // complete is typed as Any, so its payload is handed to the script callback
                    // without any type check.
                    val callback: (res: Any) -> Unit = { res ->
                        (options["complete"] as UTSCallback).invoke(res)
                    }
                    fnJS = callback
                    (options["complete"] as UTSCallback).fnJS = fnJS
                }
                return@out fnJS as (res: Any) -> Unit
            })())
        }
        open fun createUTSReadOption(options: UTSJSONObject): ReadOption {
            // The callbacks go in complete, fail, success order, the reverse of the read-file
            // factory. The constructor takes positional arguments, so this order must match it.
            return ReadOption(options["arrayBuffer"] as ArrayBuffer, options["fd"] as String, options["length"] as Number?, options["offset"] as Number?, options["position"] as Number?, (out@ {
                if (!options.hasOwnProperty("complete")) {
                    return@out null
                }
                if (options["complete"] == null) {
                    return@out null
                }
                val fn = options["complete"] as UTSCallback
                var fnJS = fn.fnJS
                if (fnJS == null) {
                    val callback: (res: Any) -> Unit = { res ->
                        (options["complete"] as UTSCallback).invoke(res)
                    }
                    fnJS = callback
                    (options["complete"] as UTSCallback).fnJS = fnJS
                }
                return@out fnJS as (res: Any) -> Unit
            })(), (out@ {
                if (!options.hasOwnProperty("fail")) {
                    return@out null
                }
                if (options["fail"] == null) {
                    return@out null
                }
                val fn = options["fail"] as UTSCallback
                var fnJS = fn.fnJS
                if (fnJS == null) {
                    val callback: (res: IFileSystemManagerFail) -> Unit = { res ->
                        (options["fail"] as UTSCallback).invoke(res)
                    }
                    fnJS = callback
                    (options["fail"] as UTSCallback).fnJS = fnJS
                }
                return@out fnJS as (res: IFileSystemManagerFail) -> Unit
            })(), (out@ {
                if (!options.hasOwnProperty("success")) {
                    return@out null
                }
                if (options["success"] == null) {
                    return@out null
                }
                val fn = options["success"] as UTSCallback
                var fnJS = fn.fnJS
                if (fnJS == null) {
                    val callback: (result: ReadSuccessCallbackResult) -> Unit = { res ->
                        (options["success"] as UTSCallback).invoke(res)
                    }
                    fnJS = callback
                    (options["success"] as UTSCallback).fnJS = fnJS
                }
                return@out fnJS as (result: ReadSuccessCallbackResult) -> Unit
            })())
        }
        /**
         * The sync variant carries no callbacks. arrayBuffer and fd are required casts, while
         * length, offset and position pass through as null when absent.
         */
        open fun createUTSReadSyncOption(options: UTSJSONObject): ReadSyncOption {
            return ReadSyncOption(options["arrayBuffer"] as ArrayBuffer, options["fd"] as String, options["length"] as Number?, options["offset"] as Number?, options["position"] as Number?)
        }
        open fun createUTSReadZipEntryOptions(options: UTSJSONObject): ReadZipEntryOptions {
            // Here filePath comes before encoding, unlike the read-file factory.
            return ReadZipEntryOptions(options["filePath"] as String, (options["encoding"] as String?), (out@ {
                if (!options.hasOwnProperty("entries")) {
                    return@out null
                }
                if (options["entries"] == null) {
                    return@out null
                }
                // Each plain object in entries is converted through createUTSEntryItem, and the
                // index argument is ignored. An absent or null entries key yields null, not an
                // empty array.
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
                val fn = options["success"] as UTSCallback
                var fnJS = fn.fnJS
                if (fnJS == null) {
                    val callback: (res: EntriesResult) -> Unit = { res ->
                        (options["success"] as UTSCallback).invoke(res)
                    }
                    fnJS = callback
                    (options["success"] as UTSCallback).fnJS = fnJS
                }
                return@out fnJS as (res: EntriesResult) -> Unit
            })(), (out@ {
                if (!options.hasOwnProperty("fail")) {
                    return@out null
                }
                if (options["fail"] == null) {
                    return@out null
                }
                val fn = options["fail"] as UTSCallback
                var fnJS = fn.fnJS
                if (fnJS == null) {
                    val callback: (res: IFileSystemManagerFail) -> Unit = { failRes ->
                        (options["fail"] as UTSCallback).invoke(failRes)
                    }
                    fnJS = callback
                    (options["fail"] as UTSCallback).fnJS = fnJS
                }
                return@out fnJS as (res: IFileSystemManagerFail) -> Unit
            })(), (out@ {
                if (!options.hasOwnProperty("complete")) {
                    return@out null
                }
                if (options["complete"] == null) {
                    return@out null
                }
                val fn = options["complete"] as UTSCallback
                var fnJS = fn.fnJS
                if (fnJS == null) {
                    val callback: (res: Any) -> Unit = { res ->
                        (options["complete"] as UTSCallback).invoke(res)
                    }
                    fnJS = callback
                    (options["complete"] as UTSCallback).fnJS = fnJS
                }
                return@out fnJS as (res: Any) -> Unit
            })())
        }
    }
}
