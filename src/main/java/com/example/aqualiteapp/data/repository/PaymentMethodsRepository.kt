/*
 * Wraps the payment-method endpoints of ApiService in calls that return Resource values instead of
 * throwing. Each method makes one request and counts it as a success only when the HTTP call
 * succeeded and the JSON body holds a true "success" flag. Otherwise it returns an Error carrying
 * the body's "message" or a fixed fallback text. Exceptions raised inside each call become an
 * Error with the exception kept as cause.
 */
package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.models.SavedPaymentMethod
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.JsonExt

class PaymentMethodsRepository(private val api: ApiService) {

    suspend fun getAll(): Resource<List<SavedPaymentMethod>> = try {
        val r = api.getPaymentMethods()
        val b = r.body()
        if (r.isSuccessful && b?.has("success") == true && b["success"].asBoolean) {
            val list = if (b.has("methods") && !b["methods"].isJsonNull)
                // A "methods" value that cannot be parsed as a list of SavedPaymentMethod yields
                // an empty list, so the call still returns Success rather than Error.
                runCatching {
                    JsonExt.gson.fromJson<List<SavedPaymentMethod>>(
                        b["methods"], object : com.google.gson.reflect.TypeToken<List<SavedPaymentMethod>>() {}.type
                    )
                }.getOrNull() ?: emptyList()
            else emptyList()
            Resource.Success(list)
        } else Resource.Error(b?.get("message")?.asString ?: "Failed to load methods")
    } catch (e: Exception) { Resource.Error(e.message ?: "Network error", cause = e) }


    suspend fun add(method: SavedPaymentMethod, token: String): Resource<Int> = try {
        // Nulls are mapped to "" or 0 so the filter below drops them. For example, a null phone
        // becomes "" and is removed, while is_default false stays because a Boolean never equals
        // "" or 0.
        val req = mapOf(
            "method" to method.method,
            "label" to method.label,
            "token" to token,
            "phone" to (method.phone ?: ""),
            "masked_pan" to (method.masked_pan ?: ""),
            "card_brand" to (method.card_brand ?: ""),
            "card_exp_month" to (method.card_exp_month ?: 0),
            "card_exp_year" to (method.card_exp_year ?: 0),
            "is_default" to method.is_default
        ).filterValues { it != "" && it != 0 } // light cleanup
        val r = api.addPaymentMethod(req)
        val b = r.body()
        if (r.isSuccessful && b?.has("success") == true && b["success"].asBoolean) {
            // If the body has no "id" field, the result is Success(0).
            Resource.Success(b["id"]?.asInt ?: 0)
        } else Resource.Error(b?.get("message")?.asString ?: "Add failed")
    } catch (e: Exception) { Resource.Error(e.message ?: "Network error", cause = e) }


    suspend fun setDefault(id: String): Resource<Unit> = try {
        // Only marks the given id as default.
        val r = api.updatePaymentMethod(mapOf("id" to id, "is_default" to true))
        val b = r.body()
        if (r.isSuccessful && b?.has("success") == true && b["success"].asBoolean) Resource.Success(Unit)
        else Resource.Error(b?.get("message")?.asString ?: "Update failed")
    } catch (e: Exception) { Resource.Error(e.message ?: "Network error", cause = e) }


    suspend fun remove(id: String): Resource<Unit> = try {
        val r = api.deletePaymentMethod(mapOf("id" to id))
        val b = r.body()
        if (r.isSuccessful && b?.has("success") == true && b["success"].asBoolean) Resource.Success(Unit)
        else Resource.Error(b?.get("message")?.asString ?: "Delete failed")
    } catch (e: Exception) { Resource.Error(e.message ?: "Network error", cause = e) }
}
