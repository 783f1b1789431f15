/*
 * Shows the admin list of all orders, reloaded from the server when the search text or status chip
 * changes or on pull-to-refresh. The query and status fields feed both the server request in load
 * and the local filter in apply. Each load ends by calling apply, which rebuilds the list, empty
 * state and summary.
 */
package com.example.aqualiteapp

import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import android.os.Bundle
import com.example.aqualiteapp.adapters.OrderAdapter
import com.example.aqualiteapp.databinding.ActivityAdminOrdersBinding
import com.example.aqualiteapp.models.Order
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import java.util.Locale
import kotlinx.coroutines.launch

class AdminOrdersActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminOrdersBinding
    /**
     * Last list the server returned. A failed or unsuccessful request leaves it unchanged.
     */
    private var allOrders: List<Order> = emptyList()
    private var query = ""
    private var status = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminOrdersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(q: String?) = true
            // Each keystroke starts a new request. The trimmed text is stored first, so both the
            // request and the local filter use it.
            override fun onQueryTextChange(t: String?): Boolean { query = t.orEmpty().trim(); load(); return true }
        })
        binding.chipGroupFilters.setOnCheckedStateChangeListener { _, ids ->
            status = when (ids.firstOrNull()) {
                // The confirmed chip sends the status value "assigned".
                R.id.chipPending -> "pending"; R.id.chipConfirmed -> "assigned"
                R.id.chipDelivered -> "delivered"; R.id.chipCancelled -> "cancelled"; else -> ""
            }
            load()
        }
        binding.swipeRefresh.setOnRefreshListener { load() }
        load()
    }

    private fun load() {
        binding.progressBar.isVisible = true
        lifecycleScope.launch {
            try {
                // Only non-empty filters are sent to the server
                val opts = mapOf("q" to query, "status" to status).filterValues { it.isNotEmpty() }
                val resp = RetrofitClient.apiService.getAdminOrders(opts)
                // A successful response with no body clears the list.
                if (resp.isSuccessful) allOrders = resp.body()?.let { body -> with(JsonExt) { body.getList<Order>("orders") } } ?: emptyList()
            } catch (e: Exception) { Toast.makeText(this@AdminOrdersActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
            finally { binding.progressBar.isVisible = false; binding.swipeRefresh.isRefreshing = false }
            // Runs after failure too, so an error re-renders the previous orders.
            apply()
        }
    }

    private fun apply() {
        val filtered = allOrders.filter {
            // Case-insensitive substring match on name, area or bottle size; for example, "north"
            // matches area "Northside". An empty query keeps every order.
            query.isEmpty() || it.full_name.lowercase(Locale.getDefault()).contains(query.lowercase()) ||
                it.area.lowercase(Locale.getDefault()).contains(query.lowercase()) ||
                it.bottle_size.lowercase(Locale.getDefault()).contains(query.lowercase())
        }
        binding.rvAllOrders.adapter = OrderAdapter(filtered)
        binding.emptyState.isVisible = filtered.isEmpty()
        // The total wording is used only when neither a query nor a status filter is active.
        binding.tvOrderSummary.text =
            if (query.isBlank() && status.isBlank()) "${filtered.size} orders in your workspace"
            else "${filtered.size} matching orders"
    }
}
