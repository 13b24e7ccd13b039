/*
 * Registers a dispatcher that exposes a permission-request listener object to script code through
 * UTSBridge. Id 0 creates the listener and registers it as a JavaScript class instance, so the
 * caller receives a handle to it. Ids 1 to 4 are instance methods, and for these args[0] is that
 * listener passed back as the receiver. The remaining args are the method's real parameters.
 * onRequest, onConfirm and onComplete share one pattern: they wrap a script callback as a function
 * taking the permission list, cache it on the callback, and hand it to the listener.
 */
package uts.sdk.modules.DCloudUniCreateRequestPermissionListener

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod(): Unit {
            UTSBridge.registerUTSMethod("_uni-createRequestPermissionListener", fun(methodId: Number, args: Array<Any?>): Any? {
                if (numberEquals(methodId, 0)) {
                    if (args.size != 0) {
                        throw UTSError("createRequestPermissionListener parameters length error, got ${args.size} parameters");
                    }
                    // Whatever registerJavaScriptClassInstance returns for the new listener goes
                    // straight back across the bridge to the caller.
                    return UTSBridge.registerJavaScriptClassInstance(createRequestPermissionListener.invoke());
                } else if (numberEquals(methodId, 1)) {
                    if (args.size != 2) {
                        // The count in the message subtracts the receiver. A call that passes only
                        // the listener has args.size 1, so it reports "got 0 parameters".
                        throw UTSError("RequestPermissionListener.onRequest parameters length error, got ${args.size - 1} parameters");
                    }
                    var listener = args[0] as RequestPermissionListener;
                    // Reuse the wrapper cached on the callback, creating it on first use
                    var fnJS = (args[1] as UTSCallback).fnJS;
                    if (fnJS == null) {
                        // The wrapper forwards the UTSArray<String> of permissions unchanged to
                        // the script callback's invoke.
                        fnJS = fun(permissions: UTSArray<String>) {
                            (args[1] as UTSCallback).invoke(permissions);
                        };
                        (args[1] as UTSCallback).fnJS = fnJS;
                    }
                    return listener.onRequest(fnJS as (permissions: UTSArray<String>) -> Unit);
                } else if (numberEquals(methodId, 2)) {
                    if (args.size != 2) {
                        throw UTSError("RequestPermissionListener.onConfirm parameters length error, got ${args.size - 1} parameters");
                    }
                    var listener = args[0] as RequestPermissionListener;
                    // The wrapper is cached on the callback object itself. A single callback
                    // passed to onRequest and then onConfirm therefore reuses the wrapper built by
                    // whichever call came first.
                    var fnJS = (args[1] as UTSCallback).fnJS;
                    if (fnJS == null) {
                        fnJS = fun(permissions: UTSArray<String>) {
                            (args[1] as UTSCallback).invoke(permissions);
                        };
                        (args[1] as UTSCallback).fnJS = fnJS;
                    }
                    return listener.onConfirm(fnJS as (permissions: UTSArray<String>) -> Unit);
                } else if (numberEquals(methodId, 3)) {
                    if (args.size != 2) {
                        throw UTSError("RequestPermissionListener.onComplete parameters length error, got ${args.size - 1} parameters");
                    }
                    var listener = args[0] as RequestPermissionListener;
                    var fnJS = (args[1] as UTSCallback).fnJS;
                    if (fnJS == null) {
                        fnJS = fun(permissions: UTSArray<String>) {
                            (args[1] as UTSCallback).invoke(permissions);
                        };
                        (args[1] as UTSCallback).fnJS = fnJS;
                    }
                    return listener.onComplete(fnJS as (permissions: UTSArray<String>) -> Unit);
                } else if (numberEquals(methodId, 4)) {
                    if (args.size != 1) {
                        // stop takes no parameters besides the receiver, so args must hold exactly
                        // the listener.
                        throw UTSError("RequestPermissionListener.stop parameters length error, got ${args.size - 1} parameters");
                    }
                    return (args[0] as RequestPermissionListener).stop();
                } else {
                    throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-createRequestPermissionListener");
                }
            });
        }
    }
}
