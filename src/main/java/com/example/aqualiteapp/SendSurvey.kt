/*
 * Posts the order's survey scores and comment, shows the result in a toast, and hides the progress
 * bar whether the call succeeds, fails or throws.
 */
package com.example.aqualiteapp

import android.view.View
import android.widget.Toast
import com.example.aqualiteapp.network.RetrofitClient

suspend fun OrderDetailActivity.sendSurvey(csat: Int, delivery: Int, product: Int, comment: String) {
    try {
        val resp = RetrofitClient.apiService.submitSurvey(orderId, mapOf(
            "csat_score" to csat,
            "delivery_rating" to delivery,
            "product_rating" to product,
            "comment" to comment
        ))
        // Requires an explicit true success flag; a missing body or flag is a failure.
        val ok = resp.isSuccessful && resp.body()?.get("success")?.asBoolean == true
        Toast.makeText(this, if (ok) "Thanks for the feedback" else "Failed to submit feedback", Toast.LENGTH_SHORT).show()
        // The button stays visible after a failure, so the survey can be sent again.
        if (ok) binding.btnSubmitSurvey.visibility = View.GONE
    } catch (e: Exception) {
        Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        binding.progressBar.setVisibility(View.GONE)
    }
}
