/*
 * Loads loyalty data and submits referral codes through ApiService, turning each HTTP response
 * into a Resource. Both calls succeed only when the HTTP status is successful and the JSON body's
 * "success" flag is true. Otherwise the body's "message", or a text with the status code, becomes
 * the error. Any thrown exception becomes an Error that keeps it as cause.
 */
package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.models.LoyaltyData
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.ReferralRequest
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LoyaltyRepository(
    private val api: ApiService,
    private val session: SessionManager
) {
    suspend fun getLoyalty(): Resource<LoyaltyData> = try {
        val resp = api.getLoyalty()
        val body = resp.body()
        // A successful status whose body has "success": false still falls to the error branch.
        if (resp.isSuccessful && body?.get("success")?.asBoolean == true) {
            // Missing or null "data" is reported as an error
            val data: LoyaltyData? = body["data"]?.takeIf { !it.isJsonNull }
                ?.let { Gson().fromJson<LoyaltyData>(it, object : TypeToken<LoyaltyData>() {}.type) }
            if (data != null) Resource.Success(data) else Resource.Error("Missing data in response")
        } else {
            // For example, a 500 response with no body gives "Request failed (500)".
            Resource.Error(body?.get("message")?.asString ?: "Request failed (${resp.code()})")
        }
    } catch (e: Exception) {
        // This also catches Gson parse failures from fromJson, which then surface as Error rather
        // than crashing.
        Resource.Error(e.message ?: "Network error", cause = e)
    }

    suspend fun applyReferral(code: String): Resource<Unit> = try {
        val resp = api.applyReferral(ReferralRequest(code))
        val body = resp.body()
        if (resp.isSuccessful && body?.get("success")?.asBoolean == true) {
            // The payload carries no value, so whatever "data" holds gives Success(Unit).
            Resource.Success(Unit)
        } else {
            Resource.Error(body?.get("message")?.asString ?: "Request failed (${resp.code()})")
        }
    } catch (e: Exception) {
        Resource.Error(e.message ?: "Network error", cause = e)
    }
}
