package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// Companion builders that turn UTS JSON options for stat, truncate, unlink and unzip file calls
// into option objects, wiring the success, fail and complete callbacks.
open class UniUTSMethodRegister {
    companion object {

        /**
         * Builds StatOptions from the JS object. path and recursive are required: a missing key or
         * a value of another type makes the cast throw before any callback is wrapped.
         */
        public fun createUTSStatOptions(options: UTSJSONObject): StatOptions {
            val path = options.get("path") as String;
            // recursive has no default. An absent key throws here instead of being read as false.
            val recursive = options.get("recursive") as Boolean;
            val hasSuccess = options.hasOwnProperty("success");
            // A key that is present but holds null counts as no callback, so success stays null.
            val success = if (hasSuccess && options.get("success") != null) {
                // The wrapper is cached on the UTSCallback, so a later call with the same callback
                // reuses that function object instead of wrapping it again.
                var fnJS = (options.get("success") as UTSCallback).fnJS;
                // The wrapper looks up the callback on this options object each time it runs. A
                // wrapper cached here therefore stays tied to the options object it was first
                // built from.
                if (fnJS == null) {
                    // Wrap the JS callback once and cache the wrapper on it
                    fnJS = fun(res: StatSuccessResult) {
                        (options.get("success") as UTSCallback).invoke(res);
                    };
                    (options.get("success") as UTSCallback).fnJS = fnJS;
                }
                fnJS
            } else {
                // The cast to a nullable function type lets the cached fnJS, or null, fill the
                // typed success field.
                null
            } as ((res: StatSuccessResult) -> Unit)?;
            // fail follows the same rule: absent or null means no callback, and a wrapper is built
            // only when none is cached yet.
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
                    // complete takes Any, so one wrapper passes on whatever result it is handed.
                    fnJS = fun(res: Any) {
                        (options.get("complete") as UTSCallback).invoke(res);
                    };
                    (options.get("complete") as UTSCallback).fnJS = fnJS;
                }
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
         * Builds TruncateFileOptions. filePath and length are required, and a missing or mistyped
         * value throws at its cast.
         */
        public fun createUTSTruncateFileOptions(options: UTSJSONObject): TruncateFileOptions {
            val filePath = options.get("filePath") as String;
            // length is kept as the Number it arrived as, with no conversion to Int or Long and no
            // range check.
            val length = options.get("length") as Number;
            val hasSuccess = options.hasOwnProperty("success");
            val success = if (hasSuccess && options.get("success") != null) {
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
            return TruncateFileOptions(
                filePath = filePath,
                length = length,
                success = success,
                fail = fail,
                complete = complete
            );
        }

        /**
         * Builds UnLinkOptions. Only filePath is read besides the callbacks, and a missing or
         * non-string value throws.
         */
        public fun createUTSUnLinkOptions(options: UTSJSONObject): UnLinkOptions {
            val filePath = options.get("filePath") as String;
            val hasSuccess = options.hasOwnProperty("success");
            val success = if (hasSuccess && options.get("success") != null) {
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
         * Builds UnzipFileOptions. zipFilePath and targetPath are both required strings, and the
         * cast throws if either is missing.
         */
        public fun createUTSUnzipFileOptions(options: UTSJSONObject): UnzipFileOptions {
            val zipFilePath = options.get("zipFilePath") as String;
            val targetPath = options.get("targetPath") as String;
            val hasSuccess = options.hasOwnProperty("success");
            val success = if (hasSuccess && options.get("success") != null) {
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
            return UnzipFileOptions(
                zipFilePath = zipFilePath,
                targetPath = targetPath,
                success = success,
                fail = fail,
                complete = complete
            );
        }
    }
}
