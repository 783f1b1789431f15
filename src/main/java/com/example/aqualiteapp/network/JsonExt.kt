package com.example.aqualiteapp.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/** JsonObject field helpers backed by Gson. */
object JsonExt {

    /**
     * Public because the public inline helpers use it at call sites.
     */
    val gson = Gson()

    /** Get a JsonArray field from a JsonObject as List<T>. Returns empty list if null/missing. */
    inline fun <reified T : Any> JsonObject.getList(name: String): List<T> {
        // An explicit JSON null counts the same as a missing field.
        if (!has(name) || get(name).isJsonNull) return emptyList()
        // Any parse failure gives an empty list, unlike the scalar helpers below, which throw on a
        // mismatched type.
        return runCatching { gson.fromJson<List<T>>(get(name), object : TypeToken<List<T>>() {}.type) }
            .getOrNull() ?: emptyList()
    }

    /** Get a JsonObject field as T via Gson. Returns null if missing. */
    inline fun <reified T : Any> JsonObject.getObj(name: String): T? {
        if (!has(name) || get(name).isJsonNull) return null
        // A present field of the wrong shape also gives null, so null does not mean missing.
        return runCatching { gson.fromJson<T>(get(name), object : TypeToken<T>() {}.type) }.getOrNull()
    }

    /** Get a JsonObject field as Map<K,V> via Gson. Returns empty map if missing. */
    inline fun <reified K : Any, reified V : Any> JsonObject.getMap(name: String): Map<K, V> {
        if (!has(name) || get(name).isJsonNull) return emptyMap()
        // JSON object keys arrive as strings; one that cannot convert to K empties the whole map.
        return runCatching { gson.fromJson<Map<K, V>>(get(name), object : TypeToken<Map<K, V>>() {}.type) }
            .getOrNull() ?: emptyMap()
    }

    /** Safely get a string field. */
    fun JsonObject.str(name: String): String? =
        if (has(name) && !get(name).isJsonNull) get(name).asString else null

    /** Safely get an int field. */
    fun JsonObject.int_(name: String): Int? =
        if (has(name) && !get(name).isJsonNull) get(name).asInt else null

    /** Safely get a double field. */
    fun JsonObject.dbl(name: String): Double? =
        if (has(name) && !get(name).isJsonNull) get(name).asDouble else null

    /** Safely get a boolean field. */
    fun JsonObject.bool(name: String): Boolean? =
        if (has(name) && !get(name).isJsonNull) get(name).asBoolean else null

    /** Get string with a default fallback. */
    fun JsonObject.optString(name: String, default: String = ""): String =
        if (has(name) && !get(name).isJsonNull) get(name).asString else default

    /** Get int with a default. */
    fun JsonObject.optInt(name: String, default: Int = 0): Int =
        if (has(name) && !get(name).isJsonNull) get(name).asInt else default

    /** Get double with a default. */
    fun JsonObject.optDouble(name: String, default: Double = 0.0): Double =
        if (has(name) && !get(name).isJsonNull) get(name).asDouble else default

    // The same helpers called as JsonExt.optString(obj, name, default) and so on (other JVM names: the
    // extensions above compile to the same signatures).
    @JvmName("optStringOf") fun optString(obj: JsonObject, name: String, default: String = ""): String = obj.optString(name, default)
    @JvmName("optIntOf") fun optInt(obj: JsonObject, name: String, default: Int = 0): Int = obj.optInt(name, default)
    @JvmName("optDoubleOf") fun optDouble(obj: JsonObject, name: String, default: Double = 0.0): Double = obj.optDouble(name, default)
    @JvmName("strOf") fun str(obj: JsonObject, name: String): String? = obj.str(name)
    @JvmName("getListOf") inline fun <reified T : Any> getList(obj: JsonObject, name: String): List<T> = obj.getList(name)
}
