/*
 * Registers a bridge handler for the "_uni-getSystemSetting" module that sends method id 0, called
 * with no arguments, to getSystemSetting.
 */
package uts.sdk.modules.DCloudUniGetSystemSetting

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("_uni-getSystemSetting", fun(methodId: Number, args: Array<Any?>): Any? {
				if (numberEquals(methodId, 0)) {
					if (args.size != 0) {
						throw UTSError("getSystemSetting parameters length error, got " + args.size + " parameters");
					}
					return getSystemSetting()
				} else {
					// Unknown ids throw, with the id printed in base 10.
					throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getSystemSetting");
				}
			})
		}
	}
}
