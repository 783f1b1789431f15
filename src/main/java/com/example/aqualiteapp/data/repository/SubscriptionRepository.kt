/*
 * Wraps the subscription endpoints of ApiService and turns each reply into a Resource. Each method
 * makes one API call, reads the JSON body and counts it as a success only when the HTTP status
 * succeeded and the body holds "success": true. Any other reply becomes Resource.Error carrying
 * the server's "message", or the status code when there is none. Exceptions are caught and kept as
 * the error's cause. The methods share no state, so they can be called in any order.
 */
package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.models.Subscription
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.SubscriptionRequest
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SubscriptionRepository(
    private val api: ApiService,

    private val session: SessionManager
) {

    suspend fun getSubscriptions(): Resource<List<Subscription>> {
        return try {
            val response = api.getSubscriptions()
            val json = response.body()

            // A 200 reply whose body says "success": false still takes this error path.
            if (!response.isSuccessful || json == null || !json.has("success") || !json["success"].asBoolean) {
                // The server's message wins; for example, a 404 with no body gives "Request failed
                // (404)".
                val message = json?.get("message")?.asString ?: "Request failed (${response.code()})"
                return Resource.Error(message)
            }

            // The anonymous TypeToken subclass keeps the List element type, so Gson builds
            // Subscription objects rather than generic maps.
            val type = object : TypeToken<List<Subscription>>() {}.type
            val element = json["data"]
            // A missing or null "data" field falls back to Unit before the cast
            val parsed: Any? = if (element != null && !element.isJsonNull) Gson().fromJson(element, type) else null
            @Suppress("UNCHECKED_CAST")
            val data = (parsed ?: Unit) as List<Subscription>
            Resource.Success(data)
        } catch (e: Exception) {
            // Anything thrown above ends here, including parse errors; the original exception is
            // kept as the cause.
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }

    suspend fun createSubscription(
        bottleSize: String?,
        quantity: Int,
        frequency: String?,
        deliveryDay: String?,
        addressId: Int?,
        deliveryTime: String?,
        notes: String?
    ): Resource<Unit> {

        return try {
            // A null bottle size or frequency becomes an empty string, a null delivery time
            // becomes "ASAP" and null notes become ""; the day and address id stay null.
            val request = SubscriptionRequest(
                bottle_size = bottleSize.orEmpty(),
                quantity = quantity,
                frequency = frequency.orEmpty(),
                delivery_day = deliveryDay,
                address_id = addressId,
                delivery_time = deliveryTime ?: "ASAP",
                notes = notes ?: ""
            )

            val response = api.createSubscription(request)
            val json = response.body()

            if (!response.isSuccessful || json == null || !json.has("success") || !json["success"].asBoolean) {
                val message = json?.get("message")?.asString ?: "Request failed (${response.code()})"
                return Resource.Error(message)
            }

            // The payload carries no value, so whatever "data" holds gives Success(Unit).
            Resource.Success(Unit)
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }

    /**
     * The id goes straight to the API, and the reply gets the same success-flag check as the other
     * calls.
     */
    suspend fun cancelSubscription(id: Int): Resource<Unit> {
        return try {
            val response = api.cancelSubscription(id)
            val json = response.body()

            if (!response.isSuccessful || json == null || !json.has("success") || !json["success"].asBoolean) {
                val message = json?.get("message")?.asString ?: "Request failed (${response.code()})"
                return Resource.Error(message)
            }

            // The payload carries no value, so whatever "data" holds gives Success(Unit).
            Resource.Success(Unit)
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }
}
