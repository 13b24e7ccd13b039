// Stand-in for the host engine: the error objects that modules hand to fail callbacks. Not the real host.
package io.dcloud.uniapp

import io.dcloud.uts.UTSError

interface IUniError {
    var errSubject: String
    var errCode: Number
    var errMsg: String
}

open class UniError(override var errSubject: String, override var errCode: Number, override var errMsg: String) :
    UTSError(errMsg), IUniError {
    constructor() : this("", 0, "")

    var data: Any? = null
}
