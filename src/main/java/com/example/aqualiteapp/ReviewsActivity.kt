/*
 * Lists reviews and lets the user post a new one. The list is for one product when a positive
 * product_id extra is present, and unfiltered otherwise. onCreate wires the views and then calls
 * load. load fetches on the IO dispatcher and rebuilds the list on the main thread. A successful
 * post from the dialog calls load again, so the list is refreshed from the server rather than
 * edited in place.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.databinding.ActivityReviewsBinding
import com.example.aqualiteapp.databinding.DialogWriteReviewBinding
import com.example.aqualiteapp.models.Review
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReviewsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityReviewsBinding
    /**
     * Backing list handed to each new ReviewAdapter; load clears and refills it on every call.
     */
    private val items = mutableListOf<Review>()
    // The product whose reviews ProductDetailActivity opened; none from the drawer.
    private val productId by lazy { intent.getIntExtra("product_id", 0).takeIf { it > 0 } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReviewsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.rv.layoutManager = LinearLayoutManager(this)
        binding.btnWrite.setOnClickListener { showWriteDialog() }

        load()
    }

    fun load() {
        binding.progress.visibility = android.view.View.VISIBLE
        lifecycleScope.launch {
            // A failed request yields null and is treated as an empty list
            val resp = withContext(Dispatchers.IO) {
                try {
                    // With productId 7 the map is product_id to "7"; without a product it is
                    // empty, so no filter is sent.
                    RetrofitClient.apiService.getReviews(productId?.let { mapOf("product_id" to it.toString()) } ?: emptyMap())
                } catch (e: Exception) {
                    null
                }
            }
            // Hidden before parsing, whether the request succeeded, failed or threw.
            binding.progress.visibility = android.view.View.GONE

            // Cleared first so a reload after posting does not append duplicates.
            items.clear()
            val obj = resp?.body()
            // Only a present, non-null "reviews" member is parsed; a null body, a missing key or a
            // JSON null all give an empty list.
            val lst: List<Review> = if (obj != null && obj.has("reviews") && !obj.get("reviews").isJsonNull) {
                val type = object : TypeToken<List<Review>>() {}.type
                // If "reviews" is not a list of reviews, such as a plain object, parsing fails and
                // an empty list is used instead of crashing.
                runCatching { JsonExt.gson.fromJson<List<Review>>(obj.get("reviews"), type) }.getOrNull()
                    ?: emptyList()
            } else {
                emptyList()
            }
            items.addAll(lst)
            binding.empty.visibility =
                if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
            // A fresh adapter is set on each load instead of notifying the old one; both adapters
            // read the same items list.
            binding.rv.adapter = ReviewAdapter(items)
        }
    }

    private fun showWriteDialog() {
        val dlg = DialogWriteReviewBinding.inflate(layoutInflater)
        AlertDialog.Builder(this)
            .setTitle("Write a review")
            .setView(dlg.root)
            .setPositiveButton("Submit") { d, _ ->
                val rating = dlg.rb.rating.toInt()
                val title = dlg.etTitle.text.toString().trim()
                val body = dlg.etBody.text.toString().trim()
                if (rating == 0) {
                    Toast.makeText(this, "Tap a star", Toast.LENGTH_SHORT).show()
                    // Leaves only this click handler, so no request is sent for an unrated review.
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    val res = withContext(Dispatchers.IO) {
                        try {
                            // product_id is null when the screen was opened without a product.
                            RetrofitClient.apiService.postReview(mapOf(
                                "rating" to rating, "title" to title, "body" to body, "product_id" to productId
                            ))
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // A thrown exception gives null, so it falls into the failure branch like a
                    // non-2xx response.
                    if (res != null && res.isSuccessful) {
                        Toast.makeText(this@ReviewsActivity, "Posted", Toast.LENGTH_SHORT).show()
                        // Reloads from the server so the new review appears with its server-side
                        // fields.
                        load()
                    } else {
                        Toast.makeText(this@ReviewsActivity, "Failed", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
