/*
 * Shows the customer's orders in a list that can be narrowed by a search query and one status
 * chip. onCreate wires the toolbar, search box, chips and pull-to-refresh, then calls load, which
 * fetches orders in a coroutine and stores them in all. Each query or chip change, and each
 * finished load, calls apply, which filters all by q and status and toggles the empty-state view.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.adapters.OrderAdapter
import com.example.aqualiteapp.databinding.ActivityCustomerOrdersBinding
import com.example.aqualiteapp.models.Order
import com.example.aqualiteapp.network.JsonExt.getList
import com.example.aqualiteapp.network.RetrofitClient
import java.util.Locale
import kotlinx.coroutines.launch

class CustomerOrdersActivity : AppCompatActivity() {
    private lateinit var binding: ActivityCustomerOrdersBinding
    /**
     * Holds the last fetched orders; a failed fetch leaves it unchanged, so earlier results stay
     * listed.
     */
    private var all: List<Order> = emptyList()
    private var q = ""
    /**
     * "All" turns status filtering off; any other value is compared with the order status ignoring
     * case.
     */
    private var status = "All"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomerOrdersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(p: String?) = true
            override fun onQueryTextChange(t: String?): Boolean {
                q = t.orEmpty().trim()
                apply()
                return true
            }
        })

        binding.chipGroupFilters.setOnCheckedStateChangeListener { _, ids ->
            status = when (ids.firstOrNull()) {
                R.id.chipPending -> "pending"
                R.id.chipConfirmed -> "assigned"
                R.id.chipDelivered -> "delivered"
                R.id.chipCancelled -> "cancelled"
                else -> "All"
            }
            apply()
        }

        binding.swipeRefresh.setOnRefreshListener { load() }
        load()
    }

    private fun load() {
        binding.emptyState.visibility = View.GONE
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getOrders()
                // A missing body or list yields an empty list rather than keeping the old orders.
                all = resp.body()?.getList<Order>("orders") ?: emptyList()
            } catch (e: Exception) {
                Toast.makeText(this@CustomerOrdersActivity, "Could not refresh: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
                apply()
            }
        }
    }

    private fun apply() {
        // The query matches the id text or, ignoring case, the bottle size, area or status; for
        // example, "pend" matches a status of "Pending".
        val filtered = all.filter { o ->
            val m1 = q.isEmpty() || o.id.toString().contains(q) ||
                    o.bottle_size.lowercase(Locale.getDefault()).contains(q.lowercase()) ||
                    o.area.lowercase(Locale.getDefault()).contains(q.lowercase()) ||
                    o.status.lowercase(Locale.getDefault()).contains(q.lowercase())
            val m2 = status == "All" || o.status.equals(status, true)
            m1 && m2
        }
        binding.rvOrders.adapter = OrderAdapter(filtered)
        binding.emptyState.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        binding.rvOrders.visibility = if (filtered.isEmpty()) View.GONE else View.VISIBLE
    }
}
