/*
 * Registers a bridge handler named "_uni-base64ToArrayBuffer" that dispatches calls by numeric
 * method id. Id 0 needs exactly one argument, casts it to String and returns base64ToArrayBuffer's
 * result. A wrong argument count raises a UTSError, as does any other id.
 */
package uts.sdk.modules.DCloudUniBase64ToArrayBuffer

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-base64ToArrayBuffer") { id: Number, arguments: Array<Any?> ->
                when {
                    numberEquals(id, 0) -> run {
                        if (arguments.size != 1) {
                            throw UTSError("base64ToArrayBuffer parameters length error, got ${arguments.size} parameters")
                        }
                        // A null or non-String argument makes this cast throw before the
                        // conversion runs.
                        return@registerUTSMethod base64ToArrayBuffer(arguments[0] as String)
                    }
                }
                // Reached only when no branch returned, so every id other than 0 ends here.
                throw UTSError("methodId ${id.toString(10)} not found in module _uni-base64ToArrayBuffer")
            }
        }
    }
}
