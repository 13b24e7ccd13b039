/*
 * Registers one dispatcher with UTSBridge under the module name "_uni-crash". Each incoming call
 * carries a numeric methodId and an argument array. The dispatcher checks the argument count for
 * that id, then forwards to one of five crash functions. Only id 0 receives a script callback,
 * which it wraps as a Kotlin function before passing it on. An unknown id or a wrong argument
 * count throws UTSError rather than returning.
 */
package uts.sdk.modules.DCloudUniCrash

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod(): Unit {
            // methodId arrives as a generic Number, so each branch compares it with numberEquals
            // instead of matching it against Int literals.
            UTSBridge.registerUTSMethod("_uni-crash", fun(methodId: Number, args: Array<Any?>): Any? {
                if (numberEquals(methodId, 0)) {
                    if (args.size != 1) {
                        throw UTSError("__onAppCrash parameters length error, got ${args.size} parameters");
                    }
                    // Reuse the wrapper cached on the callback, creating it on first use
                    var fnJS = (args[0] as UTSCallback).fnJS;
                    // Because the wrapper is stored on the UTSCallback object, registering the
                    // same callback again passes the identical function instance.
                    if (fnJS == null) {
                        fnJS = fun() {
                            (args[0] as UTSCallback).invoke();
                        };
                        (args[0] as UTSCallback).fnJS = fnJS;
                    }
                    // fnJS is loosely typed where it is stored, so it is cast here; the wrapper
                    // takes no arguments and calls invoke() with none.
                    return __onAppCrash(fnJS as () -> Unit);
                } else if (numberEquals(methodId, 1)) {
                    if (args.size != 0) {
                        throw UTSError("__createAppCrash parameters length error, got ${args.size} parameters");
                    }
                    return __createAppCrash.invoke();
                } else if (numberEquals(methodId, 2)) {
                    if (args.size != 0) {
                        throw UTSError("__offAppCrash parameters length error, got ${args.size} parameters");
                    }
                    return __offAppCrash.invoke();
                } else if (numberEquals(methodId, 3)) {
                    if (args.size != 0) {
                        throw UTSError("__getAppCrashInfo parameters length error, got ${args.size} parameters");
                    }
                    return __getAppCrashInfo.invoke();
                } else if (numberEquals(methodId, 4)) {
                    // Id 4 is the only one with an optional argument. For example, with empty args
                    // it calls __deleteAppCrashInfo(null), and with one argument that value is
                    // cast to String? and passed on.
                    if (args.size != 0 && args.size != 1) {
                        throw UTSError("__deleteAppCrashInfo parameters length error, got ${args.size} parameters");
                    }
                    return __deleteAppCrashInfo.invoke(if (args.size == 1) args[0] as String? else null);
                } else {
                    // toString(10) prints the unmatched id in base 10 inside the error message.
                    throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-crash");
                }
            });
        }
    }
}
