/*
 * Shows the signed-in seller's own reviews. onCreate sets up the toolbar, hides the write button,
 * reads the seller id from the session and passes it to load. load fetches reviews off the main
 * thread, then parses the response's "reviews" array into Review objects for ReviewAdapter. Any
 * network, body or parse failure ends as an empty list, which shows the empty-state view.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.databinding.ActivityReviewsBinding
import com.example.aqualiteapp.models.Review
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SellerReviewsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityReviewsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReviewsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = "My Reviews"
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnWrite.visibility = View.GONE

        // With no stored user the id falls back to 0, and that 0 is still sent as seller_id.
        val sellerId = SessionManager(this).getUser()?.id ?: 0
        load(sellerId)
    }

    private fun load(sellerId: Int) {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                // Catching every exception here turns a failed call into null, so the coroutine
                // never crashes and the screen takes the empty-list path.
                try { RetrofitClient.apiService.getReviews(mapOf("seller_id" to sellerId.toString())) } catch (e: Exception) { null }
            }
            binding.progress.visibility = View.GONE
            // A missing body, an absent or JSON-null "reviews" field, or a Gson failure each give
            // null here, and the elvis below turns that into emptyList().
            val list = res?.body()?.let { o ->
                (if (o.has("reviews") && !o.get("reviews").isJsonNull) {
                    // The anonymous TypeToken subclass keeps the full List<Review> type, which
                    // erasure would otherwise lose, so Gson builds Review items.
                    val t = object : TypeToken<List<Review>>() {}.type
                    runCatching { JsonExt.gson.fromJson<List<Review>>(o.get("reviews"), t) }.getOrNull()
                } else null)
            } ?: emptyList()
            binding.empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            // Layout manager and adapter are set only after the coroutine resumes on the main
            // thread, so the list appears only once the result is known.
            binding.rv.layoutManager = LinearLayoutManager(this@SellerReviewsActivity)
            binding.rv.adapter = ReviewAdapter(list)
        }
    }
}
