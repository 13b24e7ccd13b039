package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// Companion factory functions that read file-system option objects from UTS JSON and wrap
// their success, fail and complete callbacks as Kotlin function values.
class UniUTSMethodRegister {
  public companion object {
    /**
     * tempFilePath is required and filePath may be missing or null. Arguments are evaluated left
     * to right, so a missing or non-String tempFilePath throws before any callback is wrapped or
     * any fnJS is written.
     */
    fun createUTSSaveFileOptions(options: UTSJSONObject): SaveFileOptions {
      // A callback key that is absent and one set to null both become a null callback, so the
      // options object never holds a wrapper around nothing.
      return SaveFileOptions(
          options["tempFilePath"] as String
        ,
        options["filePath"] as String?
        ,
        if (options.hasOwnProperty("success") && options["success"] != null)
          ((options["success"] as UTSCallback).fnJS
            ?: run {
              // The wrapper is built only when fnJS is empty and is then stored there. Converting
              // the same success callback again returns that same function value instead of a new
              // lambda.
              val fnSuccess = { res: SaveFileSuccessResult ->
                (options["success"] as UTSCallback).invoke(res)
                Unit
              }
              (options["success"] as UTSCallback).fnJS = fnSuccess
              fnSuccess
            }) as ((res: SaveFileSuccessResult) -> Unit)
        else null,
        if (options.hasOwnProperty("fail") && options["fail"] != null)
          ((options["fail"] as UTSCallback).fnJS
            ?: run {
              // fnJS belongs to the UTSCallback object, so the fail wrapper is shared by every
              // options object built from that same callback.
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
              // The trailing Unit gives each wrapper a return type of Unit, whatever invoke
              // returns, so it matches the function type in the cast.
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
     * filePath is required here. Unlike SaveFileOptions, a missing value throws instead of being
     * passed on as null.
     */
    fun createUTSRemoveSavedFileOptions(options: UTSJSONObject): RemoveSavedFileOptions {
      return RemoveSavedFileOptions(
        options["filePath"] as String
        ,
        if (options.hasOwnProperty("success") && options["success"] != null)
          ((options["success"] as UTSCallback).fnJS
            ?: run {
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
     * recursive must be an actual Boolean. If it is missing or null, the cast throws rather than
     * defaulting to false.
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
     * Both oldPath and newPath are required Strings. If either is bad, the method throws before
     * any of its callbacks get an fnJS wrapper.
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
  }
}
