/*
 * Submits a refund-type return request for the activity's order, shows the outcome in a toast, and
 * always hides the progress bar afterwards.
 */
package com.example.aqualiteapp

import android.view.View
import android.widget.Toast
import com.example.aqualiteapp.network.RetrofitClient

suspend fun OrderDetailActivity.requestReturn(reason: String, details: String) {
    try {
        val resp = RetrofitClient.apiService.submitReturn(orderId, mapOf("reason" to reason, "details" to details, "return_type" to "refund"))
        // Unlike assignDriver, a missing body or success flag counts as failure here.
        val ok = resp.isSuccessful && resp.body()?.get("success")?.asBoolean == true
        Toast.makeText(this, if (ok) "Return requested" else "Failed to request return", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        binding.progressBar.setVisibility(View.GONE)
    }
}
