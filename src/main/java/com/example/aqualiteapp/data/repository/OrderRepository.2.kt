package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import retrofit2.Response

/* ---------------- minimal helper ---------------- */
suspend inline fun <reified T> safeApi(
    crossinline call: suspend () -> Response<JsonObject>,
    onSuccess: (T) -> Unit = {}
): Resource<T> = try {
    val resp = call()
    val body = resp.body()

    // Needs a 2xx status and a true "success" flag in the body; a missing flag counts as failure.
    val ok = resp.isSuccessful && body?.has("success") == true && body["success"].asBoolean
    if (ok) {
        val dataNode = body?.get("data")
        val data: T? = if (dataNode != null && !dataNode.isJsonNull) {
            val gson = Gson()
            // The anonymous TypeToken keeps T's type arguments, so a List<Foo> is parsed into Foo
            // elements.
            val type = object : TypeToken<T>() {}.type
            gson.fromJson(dataNode, type)
        } else null

        if (data != null) onSuccess(data)
        // With absent or null data, onSuccess is skipped and Success carries Unit in place of T.
        Resource.Success(data ?: Unit as T)
    } else {
        // Retrofit gives a null body() for non-2xx responses, so those fall back to the status
        // code, e.g. "Request failed (404)".
        val msg = body?.get("message")?.asString ?: "Request failed (${resp.code()})"
        Resource.Error(msg)
    }
} catch (e: Exception) {
    Resource.Error(e.message ?: "Network error", throwable = e)
}




// variant that parses "data" with the plain class of T
suspend inline fun <reified T> safeApiJson(
    crossinline call: suspend () -> Response<JsonObject>
): Resource<T> = try {
    val resp = call()
    val body = resp.body()
    val ok = resp.isSuccessful && body?.has("success") == true && body["success"].asBoolean
    if (ok) {
        val node = body?.get("data")
        // T::class.java loses type arguments, so a generic T gets Gson's default element types.
        val data: T? = if (node == null || node.isJsonNull) null
        else Gson().fromJson(node, T::class.java)

        Resource.Success(data ?: Unit as T)
    } else {
        Resource.Error(body?.get("message")?.asString ?: "Request failed (${resp.code()})")
    }
} catch (e: Exception) {
    Resource.Error(e.message ?: "Network error", throwable = e)
}
