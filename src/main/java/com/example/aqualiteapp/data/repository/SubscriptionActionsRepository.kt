/*
 * Wraps the subscription API calls and turns each Retrofit response into a Resource. The four
 * actions go through safeUnit, which counts a call as successful only when the HTTP status is
 * successful and the JSON body has a true "success" field. events applies the same check, then
 * parses the "events" array. Any failure becomes Resource.Error with the body's "message", a fixed
 * fallback, or the exception message.
 */
package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.models.SubscriptionEvent
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.JsonExt
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import retrofit2.Response

class SubscriptionActionsRepository(private val api: ApiService) {

    suspend fun pause(id: Int): Resource<Unit> = safeUnit { api.pauseSubscription(id) }
    suspend fun resume(id: Int): Resource<Unit> = safeUnit { api.resumeSubscription(id) }
    /**
     * The week count goes in the request body as a map, so the default sends {"weeks": 1}.
     */
    suspend fun skip(id: Int, weeks: Int = 1): Resource<Unit> =
        safeUnit { api.skipSubscription(id, mapOf("weeks" to weeks)) }

    suspend fun swap(
        id: Int,
        bottleSize: String,
        quantity: Int,
        frequency: String
    ): Resource<Unit> = safeUnit {
        api.swapSubscription(
            id,
            mapOf("bottle_size" to bottleSize, "quantity" to quantity, "frequency" to frequency)
        )
    }

    suspend fun events(id: Int): Resource<List<SubscriptionEvent>> = try {
        val resp = api.getSubscriptionEvents(id)
        val b = resp.body()
        if (resp.isSuccessful && b != null && b.has("success") && b.get("success").asBoolean) {
            // Missing, null or unparsable "events" yields an empty list
            val list = if (b.has("events") && !b.get("events").isJsonNull) {
                val type = object : TypeToken<List<SubscriptionEvent>>() {}.type
                runCatching { JsonExt.gson.fromJson<List<SubscriptionEvent>>(b.get("events"), type) }
                    .getOrNull() ?: emptyList()
            } else emptyList()
            Resource.Success(list)
        } else {
            // Retrofit leaves body() null on non-2xx statuses, so those responses fall back to
            // "Failed" rather than reading a server message.
            Resource.Error(b?.get("message")?.asString ?: "Failed")
        }
    } catch (e: Exception) { Resource.Error(e.message ?: "Network error", cause = e) }

    /** Run a subscription action; treat a successful HTTP response with {success:true} as success. */
    private suspend fun safeUnit(call: suspend () -> Response<JsonObject>): Resource<Unit> = try {
        // The call runs inside the try, so a thrown request or I/O exception becomes an Error that
        // keeps the exception as its cause.
        val resp = call()
        val b = resp.body()
        // If "success" cannot be read as a boolean, the exception is caught below and also
        // returned as Error.
        if (resp.isSuccessful && b != null && b.has("success") && b.get("success").asBoolean) {
            Resource.Success(Unit)
        } else {
            Resource.Error(b?.get("message")?.asString ?: "Action failed")
        }
    } catch (e: Exception) { Resource.Error(e.message ?: "Network error", cause = e) }
}
