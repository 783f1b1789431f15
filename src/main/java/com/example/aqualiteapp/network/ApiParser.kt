package com.example.aqualiteapp.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.IOException
import retrofit2.Response

object ApiParser {
    /**
     * Public because the public inline parse reads it at call sites.
     */
    val gson = Gson()

    /** Parse a Retrofit response (JsonObject body) into an [ApiResult]<T>.
     *  Checks `success`, extracts `message`, deserializes the body as T. */
    @Throws(IOException::class)
    inline fun <reified T> parse(response: Response<JsonObject>): ApiResult<T> {
        // Raw error body text becomes the message; reading it can throw the declared IOException.
        if (!response.isSuccessful) {
            val msg = response.errorBody()?.string() ?: "HTTP ${response.code()}"
            return ApiResult.Failure(msg, response.code())
        }

        val body = response.body() ?: return ApiResult.Failure("Empty body", response.code())

        // Only an explicit `success: true` counts as success; anything else is a failure
        if (body.has("success") && body["success"].asBoolean) {
            // A body that fails to deserialize as T still gives Success, with null data.
            val data = runCatching {
                gson.fromJson<T>(body, object : TypeToken<T>() {}.type)
            }.getOrNull()
            val message = body["message"]?.asString ?: ""
            return ApiResult.Success(data, message)
        }

        val message = body["message"]?.asString ?: "Unknown error"
        return ApiResult.Failure(message, response.code())
    }
}
