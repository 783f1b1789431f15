/*
 * Saves a push token locally, registers it with the server, and reports the result as a Resource
 * using the same success and error rules as the other repositories.
 */
package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.data.local.AppPreferences
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.DeviceTokenRequest
import com.example.aqualiteapp.utils.SessionManager

class NotificationRepository(
    private val api: ApiService,
    private val prefs: AppPreferences,
    private val session: SessionManager
) {
    suspend fun registerToken(token: String): Resource<Unit> {
        // The token is saved before the network call, so it stays stored even when registration
        // fails or throws.
        prefs.setFcmToken(token)
        return try {
            val resp = api.registerDeviceToken(DeviceTokenRequest(token))
            val body = resp.body()
            if (resp.isSuccessful && body?.get("success")?.asBoolean == true) {
                // The payload carries no value, so whatever "data" holds gives Success(Unit).
                Resource.Success(Unit)
            } else {
                // For example, a 401 with no body gives "Request failed (401)".
                Resource.Error(body?.get("message")?.asString ?: "Request failed (${resp.code()})")
            }
        } catch (e: Exception) {
            // Exceptions thrown by the call become Error with the exception kept as cause.
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }
}
