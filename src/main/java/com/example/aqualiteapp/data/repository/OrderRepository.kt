/*
 * Wraps ApiService order calls and turns each reply into a Resource value, using CacheStore to
 * keep the caller's orders and a pending payment order id. getMyOrders writes the fetched list
 * under the key that observeCachedOrders streams, and reads that key back when a fetch fails.
 * placeOrder and getTracking read a JSON envelope with a "success" flag, a payload and an optional
 * "message". The top-level safeApi and safeApiJson helpers apply the same envelope rule to any
 * call that returns a JsonObject.
 */
package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.data.local.CacheStore
import com.example.aqualiteapp.models.Order
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.OrderPlaceResult
import com.example.aqualiteapp.network.OrderRequest
import com.example.aqualiteapp.network.TrackingInfo
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import com.google.gson.JsonObject
import retrofit2.Response

class OrderRepository(
    private val api: ApiService,
    private val cache: CacheStore,
    private val gson: Gson,
    private val session: SessionManager
) {
    /**
     * Shared type token, so cache reads and cache observation both deserialize the "orders_mine"
     * value as List<Order>.
     */
    private val ordersType = object : TypeToken<List<Order>>() {}

    /**
     * Streams the list that getMyOrders stores under the same key.
     */
    fun observeCachedOrders(): Flow<List<Order>?> = cache.observe("orders_mine", ordersType)

    fun observePendingPaymentOrderId() = cache.observe("pending_payment_order_id", object : TypeToken<Int?>() {})

    suspend fun setPendingPaymentOrderId(orderId: Int?) {
        // A null id removes the key instead of storing a null value.
        if (orderId == null) cache.clear("pending_payment_order_id") else cache.put("pending_payment_order_id", orderId)
    }

    /**
     * Always calls the network. It overwrites the cache only after a 2xx reply that parses.
     */
    suspend fun getMyOrders(forceRefresh: Boolean = false): Resource<List<Order>> {
        return try {
            val resp = api.getMyOrders()
            val json = resp.body()
            // A missing or null "orders" field gives an empty list, which is cached. A non-2xx reply,
            // an empty body or unparseable JSON falls back to the cached orders below.
            val list = if (resp.isSuccessful && json != null) {
                val ordersElement = if (json.has("orders") && !json["orders"].isJsonNull) json["orders"] else null
                val type = object : TypeToken<List<Order>>() {}.type
                JsonExt.gson.fromJson<List<Order>>(ordersElement, type) ?: emptyList()
            } else throw IllegalStateException("Request failed (${resp.code()})")

            cache.put("orders_mine", list)
            Resource.Success(list)
        } catch (e: Exception) {
            // Fall back to the last cached orders when the network call fails
            val cached = cache.get("orders_mine", ordersType)
            // An empty cached list counts as no cache. For example, if [] was cached earlier and
            // the network now fails, the original error is returned.
            if (!cached.isNullOrEmpty()) {
                Resource.Success(cached)
            } else {
                Resource.Error(e.message ?: "Network error", cause = e)
            }
        }
    }


/**
 * Success needs both a 2xx status and "success" true in the body. Missing numbers default to 0 or
 * 0.0, so order_id 0 means the field was absent, and qr_token may be null.
 */
suspend fun placeOrder(request: OrderRequest): Resource<OrderPlaceResult> {
    return try {
        val response = api.placeCustomerOrder(request)
        val body = response.body()
        if (response.isSuccessful && body?.get("success")?.asBoolean == true) {
            Resource.Success(
                OrderPlaceResult(
                    order_id = body.get("order_id")?.asInt ?: 0,
                    discount = body.get("discount")?.asDouble ?: 0.0,
                    delivery_fee = body.get("delivery_fee")?.asDouble ?: 0.0,
                    subtotal = body.get("subtotal")?.asDouble ?: 0.0,
                    total = body.get("total")?.asDouble ?: 0.0,
                    qr_token = body.get("qr_token")?.asString
                )
            )
        } else {
            // Retrofit's body() is null on non-2xx replies, so those replies always get the
            // generic text. Only a 2xx reply with "success" false can carry a server message.
            Resource.Error(body?.get("message")?.asString ?: "Failed to place order")
        }
    } catch (e: Exception) {
        Resource.Error(e.message ?: "Network error", cause = e)
    }
}

suspend fun getTracking(orderId: Int): Resource<TrackingInfo> {
    return try {
        val resp = api.getTracking(orderId)
        val json = resp.body()
        // Checking has("success") first keeps json["success"] from being read when the field is
        // absent.
        if (resp.isSuccessful && json?.has("success") == true && json["success"].asBoolean) {
            val dataEl = json["data"]
            val data = (if (dataEl == null || dataEl.isJsonNull) null
            else Gson().fromJson<TrackingInfo>(dataEl, object : TypeToken<TrackingInfo>() {}.type)) ?: Unit
            Resource.Success(data as TrackingInfo)
        } else {
            // With no server message, the HTTP status code is put into the error text.
            Resource.Error(json?.get("message")?.asString ?: "Request failed (${resp.code()})")
        }
    } catch (e: Exception) {
        Resource.Error(e.message ?: "Network error", cause = e)
    }
}

}

/* ---------------- minimal helper ---------------- */
suspend inline fun <reified T> safeApi(
    crossinline call: suspend () -> Response<JsonObject>,
    onSuccess: (T) -> Unit = {}
): Resource<T> = try {
    val resp = call()
    val body = resp.body()

    // Same envelope rule as getTracking: a 2xx status plus "success" true in the body.
    val ok = resp.isSuccessful && body?.has("success") == true && body["success"].asBoolean
    if (ok) {
        val dataNode = body?.get("data")
        val data: T? = if (dataNode != null && !dataNode.isJsonNull) {
            val gson = Gson()
            // Because T is reified, the token keeps type arguments, so a List<Order> payload
            // parses into Order elements.
            val type = object : TypeToken<T>() {}.type
            gson.fromJson(dataNode, type)
        } else null

        // The callback runs only for non-null data, before the Success is returned.
        if (data != null) onSuccess(data)
        Resource.Success(data ?: Unit as T)
    } else {
        val msg = body?.get("message")?.asString ?: "Request failed (${resp.code()})"
        Resource.Error(msg)
    }
} catch (e: Exception) {
    // Any thrown exception, parse errors included, becomes an Error that carries the cause.
    Resource.Error(e.message ?: "Network error", cause = e)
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
        val data: T? = if (node == null || node.isJsonNull) null
        else Gson().fromJson(node, T::class.java)

        Resource.Success(data ?: Unit as T)
    } else {
        Resource.Error(body?.get("message")?.asString ?: "Request failed (${resp.code()})")
    }
} catch (e: Exception) {
    // Errors are reported the same way as in safeApi, but with no success callback.
    Resource.Error(e.message ?: "Network error", cause = e)
}
