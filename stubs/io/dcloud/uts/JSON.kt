// Stand-in for the host engine: the script JSON object, on org.json. Not the real host.
package io.dcloud.uts

import kotlin.collections.Map
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.lang.reflect.Modifier

object JSON {
    /** Parses JSON text into script values: UTSJSONObject, UTSArray, String, Number, Boolean or null. */
    fun parse(text: String): Any? = fromJson(JSONTokener(text).nextValue())

    fun parseObject(text: String): UTSJSONObject? = try {
        parse(text) as? UTSJSONObject
    } catch (e: Exception) {
        null
    }

    fun stringify(value: Any?): String = when (val j = toJson(value)) {
        null -> "null"
        is String -> JSONObject.quote(j)
        else -> j.toString()
    }

    private fun fromJson(v: Any?): Any? = when (v) {
        is JSONObject -> UTSJSONObject().also { o -> v.keys().forEach { k -> o[k] = fromJson(v.opt(k)) } }
        is JSONArray -> UTSArray<Any?>().also { a -> for (i in 0 until v.length()) a.add(fromJson(v.opt(i))) }
        JSONObject.NULL -> null
        else -> v
    }

    /** Converts a value to org.json form: objects by their map or their fields, lists and arrays element-wise. */
    fun toJson(v: Any?): Any? = when (v) {
        null, JSONObject.NULL -> null
        is String, is Boolean -> v
        is Number -> if (v is Double && (v.isNaN() || v.isInfinite())) null else v
        is UTSJSONObject -> JSONObject().also { o -> v.toMap().forEach { (k, x) -> o.put(k, toJson(x) ?: JSONObject.NULL) } }
        is Map<*, *> -> JSONObject().also { o -> v.forEach { (k, x) -> o.put(k.toString(), toJson(x) ?: JSONObject.NULL) } }
        is Iterable<*> -> JSONArray().also { a -> v.forEach { a.put(toJson(it) ?: JSONObject.NULL) } }
        is Array<*> -> toJson(v.toList())
        is ByteArray -> toJson(v.toList())
        is Enum<*> -> v.name
        is CharSequence -> v.toString()
        is Function<*> -> "[function]"
        is Unit -> null
        else -> JSONObject().also { o ->
            var c: Class<*>? = v.javaClass
            while (c != null && c != Any::class.java) {
                for (f in c.declaredFields) {
                    if (Modifier.isStatic(f.modifiers) || f.isSynthetic || f.name.contains('$') || o.has(f.name)) continue
                    try {
                        f.isAccessible = true
                        o.put(f.name, toJson(f.get(v)) ?: JSONObject.NULL)
                    } catch (e: Exception) {
                        // a field that can't be read is left out
                    }
                }
                c = c.superclass
            }
        }
    }
}
