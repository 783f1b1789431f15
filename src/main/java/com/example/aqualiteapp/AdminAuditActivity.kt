/*
 * Shows the admin audit log as a scrollable list and opens a detail dialog when an entry is
 * tapped. onCreate sets up the toolbar, pull-to-refresh and the adapter, then calls load for the
 * first fetch, and each pull calls load again. load requests the log in the lifecycle scope,
 * parses the "logs" array into the items list the adapter shares, and shows the empty state when
 * nothing came back.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.AdminAuditAdapter
import com.example.aqualiteapp.databinding.ActivityAdminAuditBinding
import com.example.aqualiteapp.models.AuditEntry
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class AdminAuditActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminAuditBinding
    /**
     * Shared with the adapter by reference, so load clears and refills this list in place rather
     * than replacing it.
     */
    private val items = mutableListOf<AuditEntry>()
    private lateinit var adapter: AdminAuditAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminAuditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.swipeRefresh.setOnRefreshListener { load() }
        // Each missing field gets a fallback: no entity shows "unknown", the actor falls back from
        // name to role to "system", and a missing entity ID or meta shows "-" or "none".
        adapter = AdminAuditAdapter(items) { log ->
            val title = "${log.action} on ${log.entity ?: "unknown"}"
            val actor = log.actor_name ?: log.actor_role ?: "system"
            val time = log.created_at
            val id = log.entity_id ?: "-"
            val meta = log.meta?.toString() ?: "none"
            AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage("Actor: $actor\nTime: $time\nEntity ID: $id\nMeta: $meta")
                .setPositiveButton("Close", null)
                .show()
        }
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            try {
                // An empty map sends the request with no query filters.
                val resp = RetrofitClient.apiService.getAuditLog(emptyMap())
                // A non-success status leaves the previous rows and empty state as they were and
                // shows no message.
                if (resp.isSuccessful) {
                    val body: JsonObject? = resp.body()
                    // A missing or JSON-null "logs" field is treated as an empty list, which shows
                    // the empty state.
                    val list: List<AuditEntry> = if (body != null && body.has("logs") && !body.get("logs").isJsonNull) {
                        val type = object : TypeToken<List<AuditEntry>>() {}.type
                        // A malformed "logs" array yields an empty list instead of an error
                        runCatching {
                            JsonExt.gson.fromJson<List<AuditEntry>>(body.get("logs"), type)
                        }.getOrNull() ?: emptyList()
                    } else emptyList()
                    items.clear()
                    items.addAll(list)
                    adapter.update(items)
                    binding.emptyState.visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
                }
            } catch (e: Exception) {
                // Thrown errors only show a toast, and the rows already on screen stay.
                Toast.makeText(this@AdminAuditActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, a non-success status and an error alike, so the
                // pull-to-refresh spinner always stops.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }
}
