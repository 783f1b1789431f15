/*
 * Fetches tracking details for one order and maps the reply to a Resource. It uses the same rule
 * as the subscription calls: a successful HTTP status plus "success": true in the body, otherwise
 * an error built from the server message or status code. The "data" object is then parsed into
 * TrackingInfo with Gson.
 */
package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.models.TrackingInfo
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class TrackingRepository(
    private val api: ApiService,

    private val session: SessionManager
) {

    suspend fun getTracking(orderId: Int): Resource<TrackingInfo> {
        return try {
            val response = api.getTracking(orderId)
            val json = response.body()

            if (!response.isSuccessful || json == null || !json.has("success") || !json["success"].asBoolean) {
                val message = json?.get("message")?.asString ?: "Request failed (${response.code()})"
                return Resource.Error(message)
            }

            // The TypeToken gives Gson the target type for parsing the "data" element.
            val type = object : TypeToken<TrackingInfo>() {}.type
            val element = json["data"]
            // A missing or null "data" field falls back to Unit before the cast
            val parsed: Any? = if (element != null && !element.isJsonNull) Gson().fromJson(element, type) else null
            val data = (parsed ?: Unit) as TrackingInfo
            Resource.Success(data)
        } catch (e: Exception) {
            // Network, parse and cast failures all arrive here and become an error, with the
            // exception kept as the cause.
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }
}
