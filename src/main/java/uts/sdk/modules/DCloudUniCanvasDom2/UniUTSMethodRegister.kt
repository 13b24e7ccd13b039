/*
 * Registers one dispatcher with UTSBridge under the module name "_uni-canvas-dom2". The dispatcher
 * routes numeric method ids 0 to 12 from the JS side to UniNativeCanvas, UniCanvasElement and the
 * module-level createCanvasContextAsync. Each branch casts entries of the positional argument
 * array, checks its length for most ids, and calls the Kotlin member. It then returns that
 * member's result, or Unit for actions and true for property setters. For instance members args[0]
 * is the receiver, and JS callbacks are wrapped once in Kotlin function values cached on the
 * UTSCallback's fnJS. JS calls reach these members only after registerUTSMethod has run.
 */
package uts.sdk.modules.DCloudUniCanvasDom2

import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniappxv.js_invoke.JSAble
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds no instance state; both entry points live in the companion object.
 */
open class UniUTSMethodRegister {
    companion object {
        // Converts the JS options object into CreateCanvasContextAsyncOptions, caching the wrapped callbacks on each UTSCallback
        fun createUTSCreateCanvasContextAsyncOptions(options: UTSJSONObject): CreateCanvasContextAsyncOptions {
                    // A missing, null or non-string id makes this cast throw before any callback
                    // is wrapped.
                    val id = options["id"] as String
                    // The nullable cast lets an absent or null component pass through as null.
                    val component = options["component"] as ComponentPublicInstance?
                    val success = if (options.hasOwnProperty("success") && options["success"] != null) {
                        val success_ = options["success"] as UTSCallback
                        var success_fnJS = success_.fnJS
                        // A null fnJS means this UTSCallback has not been wrapped yet; the wrapper
                        // re-reads options["success"] when it runs instead of capturing success_.
                        if (success_fnJS == null) {
                                success_fnJS = fun (context: JSAble){                    (options["success"] as UTSCallback).invoke(context);
                }
                
                                (options["success"] as UTSCallback).fnJS = success_fnJS
                            }
                            // A cached fnJS is reused as is, so converting the same options twice
                            // yields the same function object.
                            success_fnJS as ((context: JSAble) -> Unit)
                        } else {
                            null
                        }
                    // Same wrap-and-cache pattern as success, with the wrapper forwarding a
                    // UniError.
                    val fail = if (options.hasOwnProperty("fail") && options["fail"] != null) {
                        val fail_ = options["fail"] as UTSCallback
                        var fail_fnJS = fail_.fnJS
                        if (fail_fnJS == null) {
                                fail_fnJS = fun (error: UniError){                    (options["fail"] as UTSCallback).invoke(error);
                }
                
                                (options["fail"] as UTSCallback).fnJS = fail_fnJS
                            }
                            fail_fnJS as ((error: UniError) -> Unit)
                        } else {
                            null
                        }
                    // Same pattern again; the complete wrapper forwards no arguments.
                    val complete = if (options.hasOwnProperty("complete") && options["complete"] != null) {
                        val complete_ = options["complete"] as UTSCallback
                        var complete_fnJS = complete_.fnJS
                        if (complete_fnJS == null) {
                                complete_fnJS = fun (){                    (options["complete"] as UTSCallback).invoke();
                }
                
                                (options["complete"] as UTSCallback).fnJS = complete_fnJS
                            }
                            complete_fnJS as (() -> Unit)
                        } else {
                            null
                        }
                    // Callbacks that were absent or null are passed as null.
                    return CreateCanvasContextAsyncOptions(id, component, success, fail, complete)
        }

        fun registerUTSMethod() {
            // methodId is matched with numberEquals, not ==, because it arrives as a Number whose
            // boxed type is not fixed. The first matching branch returns, and unmatched ids fall
            // through to the final throw.
            UTSBridge.registerUTSMethod("_uni-canvas-dom2", fun(methodId: Number, args: Array<Any?>): Any? {
            
            // methodId:0, UniNativeCanvas.constructor
            if (numberEquals(methodId, 0)) {
              // The constructor has no receiver, so the reported count is args.size itself, e.g.
              // two args report "got 2".
              if (args.size != 1) {
                throw UTSError("UniNativeCanvas.constructor parameters length error, got " + (args.size) + " parameters")
              }
              val view = args[0] as UniNativeViewElement
              // The new UniNativeCanvas is handed to the bridge, and the bridge's return value
              // goes back to JS.
              return UTSBridge.registerJavaScriptClassInstance(UniNativeCanvas(view));
            }
            
            // methodId:1, UniNativeCanvas.destroy
            if (numberEquals(methodId, 1)) {
              if (args.size != 1) {
                // args[0] is the receiver, so the message subtracts one: three args report "got 2
                // parameters".
                throw UTSError("UniNativeCanvas.destroy parameters length error, got " + (args.size - 1) + " parameters")
              }
              val thisObject = (args[0] as UniNativeCanvas);
              thisObject.destroy()
              return Unit
            }
            
            // methodId:2, UniNativeCanvas.updateBackground
            if (numberEquals(methodId, 2)) {
              if (args.size != 2) {
                throw UTSError("UniNativeCanvas.updateBackground parameters length error, got " + (args.size - 1) + " parameters")
              }
              val thisObject = (args[0] as UniNativeCanvas);
              val color = args[1] as String
              thisObject.updateBackground(color)
              return Unit
            }
            
            // methodId:3, UniCanvasElement.getTagName
            if (numberEquals(methodId, 3)) {
              // The getter and setter branches skip the length check; an empty array fails here
              // with an index error.
              val thisObject = (args[0] as UniCanvasElement);
              return thisObject.tagName
            }
            
            // methodId:4, UniCanvasElement.setTagName
            if (numberEquals(methodId, 4)) {
              val thisObject = (args[0] as UniCanvasElement);
              thisObject.tagName = (args[1] as String)
              // Setters return true rather than Unit.
              return true
            }
            
            // methodId:5, UniCanvasElement.getNodeName
            if (numberEquals(methodId, 5)) {
              val thisObject = (args[0] as UniCanvasElement);
              return thisObject.nodeName
            }
            
            // methodId:6, UniCanvasElement.setNodeName
            if (numberEquals(methodId, 6)) {
              val thisObject = (args[0] as UniCanvasElement);
              thisObject.nodeName = (args[1] as String)
              return true
            }
            
            // methodId:7, UniCanvasElement.onViewReady
            if (numberEquals(methodId, 7)) {
              if (args.size != 2) {
                throw UTSError("UniCanvasElement.onViewReady parameters length error, got " + (args.size - 1) + " parameters")
              }
                val thisObject = (args[0] as UniCanvasElement);
                // Caches the wrapper on the UTSCallback exactly as the options conversion does, so
                // repeated registrations reuse one function.
                var callback_fnJS = (args[1] as UTSCallback).fnJS
                if (callback_fnJS == null) {
                    callback_fnJS = fun (){                    (args[1] as UTSCallback).invoke();
                }
                
                    (args[1] as UTSCallback).fnJS = callback_fnJS
                }
                // The cast is unchecked; a cached fnJS of another signature would only fail when
                // invoked.
                thisObject.onViewReady(callback_fnJS as (() -> Unit))
                return Unit
            }
            
            // methodId:8, UniCanvasElement.notifyViewReady
            if (numberEquals(methodId, 8)) {
              if (args.size != 1) {
                throw UTSError("UniCanvasElement.notifyViewReady parameters length error, got " + (args.size - 1) + " parameters")
              }
              val thisObject = (args[0] as UniCanvasElement);
              thisObject.notifyViewReady()
              return Unit
            }
            
            // methodId:9, UniCanvasElement.bindView
            if (numberEquals(methodId, 9)) {
              if (args.size != 1) {
                throw UTSError("UniCanvasElement.bindView parameters length error, got " + (args.size - 1) + " parameters")
              }
              val thisObject = (args[0] as UniCanvasElement);
              thisObject.bindView()
              return Unit
            }
            
            // methodId:10, UniCanvasElement.getRenderView
            if (numberEquals(methodId, 10)) {
              if (args.size != 1) {
                throw UTSError("UniCanvasElement.getRenderView parameters length error, got " + (args.size - 1) + " parameters")
              }
              val thisObject = (args[0] as UniCanvasElement);
              // The render view is returned directly to the bridge without registering it.
              return thisObject.getRenderView()
            }
            
            // methodId:11, UniCanvasElement.uni_destroy
            if (numberEquals(methodId, 11)) {
              if (args.size != 1) {
                throw UTSError("UniCanvasElement.uni_destroy parameters length error, got " + (args.size - 1) + " parameters")
              }
              val thisObject = (args[0] as UniCanvasElement);
              thisObject.uni_destroy()
              return Unit
            }
            
            // methodId:12, createCanvasContextAsync
            if (numberEquals(methodId, 12)) {
                // createCanvasContextAsync has no receiver, so the reported count is not reduced.
                if (args.size != 1) {
                throw UTSError("createCanvasContextAsync parameters length error, got " + (args.size) + " parameters")
                }
                
                // Converting the options wraps any success, fail and complete callbacks before the
                // call.
                val options = createUTSCreateCanvasContextAsyncOptions(args[0] as UTSJSONObject)
                    createCanvasContextAsync(options);
                    return Unit
                }
            
            // An id with no branch, e.g. 13, throws "methodId 13 not found in module
            // _uni-canvas-dom2".
            throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-canvas-dom2");  });
        }
    }
}
