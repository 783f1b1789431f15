/*
 * Fetches the settings and returns the string entries of settings.cms, or an empty map when the
 * request, the body or the expected shape is missing.
 */
package com.example.aqualiteapp.fragments

import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken

/**
 * Reads the cms map from the settings response (nested under "settings").
 */
suspend fun loadManagedSettings(): Map<String, String> {
    val response = try {
        RetrofitClient.apiService.getSettings()
    } catch (_: Exception) {
        // A failed request gives an empty map instead of throwing to the caller.
        return emptyMap()
    }

    return try {
        val obj = response.body() ?: return emptyMap()
        val nested = if (obj.has("settings") && !obj.get("settings").isJsonNull) {
            // The anonymous TypeToken subclass keeps the generic map type so Gson can use it.
            val type = object : TypeToken<Map<String, Any?>>() {}.type
            runCatching { JsonExt.gson.fromJson<Map<String, Any?>>(obj.get("settings"), type) }.getOrNull()
        } else {
            null
        }
        // Only string keys with string values are kept, so {"a":"x","b":2} yields {"a":"x"}.
        val cms = (nested?.get("cms") as? Map<*, *>)?.entries
            ?.mapNotNull { (k, v) -> if (k is String && v is String) k to v else null }
            ?.toMap() ?: return emptyMap()
        cms
    } catch (_: Exception) {
        emptyMap()
    }
}
