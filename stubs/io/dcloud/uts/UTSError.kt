// Stand-in for the host engine: the script-side error type. Not the real host.
package io.dcloud.uts

open class UTSError(message: String? = null) : Exception(message)
