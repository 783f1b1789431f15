/*
 * Shows the user's past orders, newest first, and lets them repeat one. onCreate sets up the
 * toolbar and a RecyclerView whose adapter is built on the orders list, then calls load to fetch
 * orders and refill that list. Tapping an order calls confirmReorder, which logs an analytics
 * event and asks for confirmation. Only the positive button calls doReorder, which posts the
 * request and offers to open tracking for the new order.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.ReorderAdapter
import com.example.aqualiteapp.databinding.ActivityReorderBinding
import com.example.aqualiteapp.features.tracking.TrackingActivity
import com.example.aqualiteapp.models.Order
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.ReorderRequest
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.launch

class ReorderActivity : AppCompatActivity() {
    private lateinit var binding: ActivityReorderBinding
    private lateinit var adapter: ReorderAdapter
    /**
     * The same list instance is given to the adapter and later refilled in place by load.
     */
    private val orders = mutableListOf<Order>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReorderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        adapter = ReorderAdapter(orders) { order -> confirmReorder(order) }
        binding.rvOrders.layoutManager = LinearLayoutManager(this)
        binding.rvOrders.adapter = adapter
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getOrders()
                if (resp.isSuccessful) {
                    // A null body yields an empty list, so the empty state is shown rather than an
                    // error.
                    val allOrders = resp.body()?.let { JsonExt.getList<Order>(it, "orders") } ?: emptyList()
                    // Orders with the largest created_at come first.
                    val newestFirst = allOrders
                        .sortedByDescending { it.created_at }
                    // Clearing and refilling keeps the list instance the adapter was built with.
                    orders.clear(); orders.addAll(newestFirst); adapter.update(orders)
                    // Checked after the refill, so it reflects the fetched result; a failed HTTP
                    // response leaves both the list and the empty state untouched.
                    binding.emptyState.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) { Toast.makeText(this@ReorderActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Any Throwable from the analytics call is swallowed, so logging never stops the dialog from
     * appearing.
     */
    private fun confirmReorder(o: Order) {
        // Log which past order is being repeated.
        try {
            (application as AqualiteApp).appContainer.analyticsClient.logEvent(
                "reorder_initiated", mapOf("from_order_id" to o.id.toString())
            )
        } catch (_: Throwable) {}
        AlertDialog.Builder(this)
            .setTitle("Reorder?")
            .setMessage("Repeat order #${o.id} — ${o.bottle_size} x ${o.quantity} to ${o.address}?")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Yes, reorder") { _, _ -> doReorder(o.id) }
            .show()
    }

    private fun doReorder(id: Int) {
        lifecycleScope.launch {
            try {
                val req = ReorderRequest(id)
                val resp = RetrofitClient.apiService.reorder(req)
                if (resp.isSuccessful) {
                    // A reorder counts as done only when the HTTP call succeeds and the body's
                    // success field is true.
                    if (resp.body()?.get("success")?.asBoolean == true) {
                        // May be null; the message then shows "null" and the tracking extra falls
                        // back to 0.
                        val newId = resp.body()?.get("order_id")?.asInt
                        AlertDialog.Builder(this@ReorderActivity)
                            .setTitle("Done!")
                            .setMessage("Reordered as order #${newId}")
                            .setPositiveButton("Track now") { _, _ ->
                                startActivity(Intent(this@ReorderActivity, TrackingActivity::class.java).putExtra("order_id", newId ?: 0))
                            }
                            .setNegativeButton("OK", null)
                            .show()
                        // Skips the failure toast below.
                        return@launch
                    }
                }
                // Reached on an HTTP error or when success is missing or false.
                Toast.makeText(this@ReorderActivity, "Failed", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) { Toast.makeText(this@ReorderActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
        }
    }
}
