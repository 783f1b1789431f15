/*
 * Shows an admin list of dispatch runs loaded from the API, and lets the user change a run's
 * status or create a new run through dialogs. The activity's `items` list is the single source for
 * the adapter: `load` refills it from the server and `render` pushes it to the adapter and toggles
 * the empty-state view. Both the status dialog and the create dialog call `load` again after their
 * request returns, so the list is refetched rather than edited locally.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.AdminDispatchAdapter
import com.example.aqualiteapp.databinding.ActivityAdminDispatchBinding
import com.example.aqualiteapp.models.DispatchRun
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.launch

class AdminDispatchActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminDispatchBinding
    private lateinit var adapter: AdminDispatchAdapter
    /**
     * Shared with the adapter at construction; cleared and refilled in place by `load`.
     */
    private val items = mutableListOf<DispatchRun>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminDispatchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnAdd.setOnClickListener { showEdit() }

        adapter = AdminDispatchAdapter(items) { showStatusActions(it) }
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { load() }
        // Initial fetch; later fetches come from pull-to-refresh or after a status change or
        // creation.
        load()
    }

    fun load() {
        lifecycleScope.launch {
            try {
                val r = RetrofitClient.apiService.getDispatchRuns()
                if (r.isSuccessful) {
                    val body = r.body()
                    // A null body gives a null list, and a missing "runs" key gives an empty one;
                    // either way `items` ends up empty.
                    val list = body?.let {
                        JsonExt.getList<DispatchRun>(it, "runs") ?: emptyList()
                    }
                    // On a non-successful response this is skipped, so the previous items stay and
                    // are rendered again.
                    items.clear(); items.addAll(list ?: emptyList())
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminDispatchActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on success, error or failure, so the refresh spinner always stops and the
                // view matches `items`.
                binding.swipeRefresh.isRefreshing = false
                render()
            }
        }
    }

    private fun render() {
        adapter.update(items)
        binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showStatusActions(r: DispatchRun) {
        val opts = arrayOf("Mark active", "Mark completed", "Mark cancelled")
        AlertDialog.Builder(this).setTitle("Run #${r.id}")
            .setItems(opts) { _, w ->
                val s = when (w) { 0 -> "active"; 1 -> "completed"; else -> "cancelled" }
                lifecycleScope.launch {
                    try {
                        // The response is not inspected; `load` runs whenever this call returns
                        // without throwing.
                        RetrofitClient.apiService.updateDispatchRun(r.id, mapOf("status" to s))
                        load()
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminDispatchActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }.show()
    }

    private fun showEdit() {
        val seller = EditText(this).apply { hint = "Seller user id" }
        val vehicle = EditText(this).apply { hint = "Vehicle id (optional)" }
        val zone = EditText(this).apply { hint = "Zone id (optional)" }
        val orderIds = EditText(this).apply { hint = "Order ids (comma separated)" }
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // Converts 16 dp to pixels, e.g. density 2.0 gives 32 px at the sides and 16 px on
            // top.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad/2, pad, 0)
            addView(seller); addView(vehicle); addView(zone); addView(orderIds)
        }
        AlertDialog.Builder(this).setTitle("New dispatch run")
            .setView(layout)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val ids = orderIds.text.toString().split(",").mapNotNull { it.trim().toIntOrNull() }
                // A blank or non-numeric seller field is sent as 0 rather than left out.
                val payload = mutableMapOf<String, Any>(
                    "seller_id" to (seller.text.toString().toIntOrNull() ?: 0),
                    "status" to "planned"
                )
                // Optional keys are left out of the payload entirely when their fields are blank or not a number.
                vehicle.text.toString().toIntOrNull()?.let { payload["vehicle_id"] = it }
                zone.text.toString().toIntOrNull()?.let { payload["zone_id"] = it }
                // When no valid order id was entered, `order_ids` is omitted.
                if (ids.isNotEmpty()) payload["order_ids"] = ids
                lifecycleScope.launch {
                    try {
                        val r = RetrofitClient.apiService.createDispatchRun(payload)
                        if (r.isSuccessful) load()
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminDispatchActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }.show()
    }
}
