package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.MobilePaymentRequest
import com.example.aqualiteapp.network.PaymentInit
import com.example.aqualiteapp.network.PaymentStatus
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Repository for mobile-money payments: starting a payment and looking up its status.
 */
class PaymentRepository(
    private val api: ApiService,
    private val session: SessionManager,
) {

    /**
     * Returns Success only when the server reports success and supplies a parsable "data" object.
     */
    suspend fun initiateMobilePayment(request: MobilePaymentRequest): Resource<PaymentInit> {
        return try {
            val response = api.initiateMobilePayment(request)
            val body = response.body()
            // Success needs both an HTTP 2xx and a "success" field of true; a missing field counts
            // as failure, and a non-boolean value throws into the catch below.
            if (response.isSuccessful && body?.has("success") == true && body["success"].asBoolean) {
                val type = object : TypeToken<PaymentInit>() {}.type
                val data = body["data"]?.takeIf { !it.isJsonNull }
                // A missing "data" field falls back to Unit, so the cast below fails and is reported as an error
                val parsed: Any = (if (data != null) Gson().fromJson<PaymentInit>(data, type) else null) ?: Unit
                Resource.Success(parsed as PaymentInit)
            } else {
                // Prefers the server's "message"; otherwise the HTTP code is shown, e.g. "Request
                // failed (500)".
                Resource.Error(body?.get("message")?.asString ?: "Request failed (${response.code()})")
            }
        } catch (e: Exception) {
            // Any thrown error, including a failed parse or cast, becomes an Error that keeps the
            // exception.
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }

    suspend fun getPaymentStatus(orderId: Int): Resource<PaymentStatus> {
        return try {
            val response = api.getPaymentStatus(orderId = orderId)
            val body = response.body()
            // Same success rule as initiateMobilePayment.
            if (response.isSuccessful && body?.has("success") == true && body["success"].asBoolean) {
                val type = object : TypeToken<PaymentStatus>() {}.type
                val data = body["data"]?.takeIf { !it.isJsonNull }
                // A missing "data" field falls back to Unit, so the cast below fails and is reported as an error
                val parsed: Any = (if (data != null) Gson().fromJson<PaymentStatus>(data, type) else null) ?: Unit
                Resource.Success(parsed as PaymentStatus)
            } else {
                Resource.Error(body?.get("message")?.asString ?: "Request failed (${response.code()})")
            }
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }
}
