/*
 * Sets the order's driver and its status to assigned through the API, shows the outcome in a
 * toast, and reloads the order on success.
 */
package com.example.aqualiteapp

import android.widget.Toast
import com.example.aqualiteapp.models.Driver
import com.example.aqualiteapp.network.RetrofitClient

suspend fun OrderDetailActivity.assignDriver(driver: Driver) {
    val resp = RetrofitClient.apiService.updateOrder(orderId, mapOf("driver_id" to driver.id, "status" to "assigned"))
    // Only an explicit false success flag fails a 2xx response; a missing body or flag still
    // counts as success.
    val ok = resp.isSuccessful && resp.body()?.get("success")?.asBoolean != false
    val msg = if (ok) "Assigned ${driver.full_name ?: "driver"}" else "Assign failed"
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    if (ok) load()
}
