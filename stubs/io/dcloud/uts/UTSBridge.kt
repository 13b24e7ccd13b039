// Stand-in for the host engine: the bridge between the script side and the modules. Not the real host.
package io.dcloud.uts

/** Keeps each module's method table and dispatches calls by module name and method id. */
object UTSBridge {
    private val modules = LinkedHashMap<String, (Number, Array<Any?>) -> Any?>()
    private val instances = LinkedHashMap<String, Any?>()
    private var nextInstance = 1

    fun registerUTSMethod(name: String, fn: (methodId: Number, args: Array<Any?>) -> Any?) {
        modules[name] = fn
    }

    val moduleNames: List<String> get() = modules.keys.toList()

    /** Runs method [methodId] of module [name]; an unknown module is a UTSError. */
    fun call(name: String, methodId: Number, args: List<Any?>): Any? {
        val fn = modules[name] ?: throw UTSError("module $name not found")
        return fn(methodId, args.toTypedArray())
    }

    /** Hands the object to the script side as a handle that later calls resolve with [instance]. */
    @Synchronized
    fun registerJavaScriptClassInstance(obj: Any?): String {
        val handle = "instance:${nextInstance++}"
        instances[handle] = obj
        return handle
    }

    @Synchronized
    fun instance(handle: String): Any? = instances[handle] ?: throw UTSError("no instance $handle")
}
