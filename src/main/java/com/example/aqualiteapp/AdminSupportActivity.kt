/*
 * Shows support tickets to an admin in a swipe-to-refresh list and lets them change a ticket's
 * status or priority. onCreate wires the toolbar, refresh gesture and adapter, then calls load.
 * load fetches tickets, refills the shared items list, and in every case ends by stopping the
 * refresh spinner and calling render. Tapping a row opens showActions, whose dialog sends a
 * one-field update and calls load again when the server accepts it.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.AdminSupportAdapter
import com.example.aqualiteapp.databinding.ActivityAdminSupportBinding
import com.example.aqualiteapp.models.SupportTicket
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class AdminSupportActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminSupportBinding
    /**
     * One list instance is refilled in place by load and handed to the adapter on each render.
     */
    private val items = mutableListOf<SupportTicket>()
    private lateinit var adapter: AdminSupportAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminSupportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.swipeRefresh.setOnRefreshListener { load() }
        adapter = AdminSupportAdapter(items) { showActions(it) }
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        load()
    }

    /**
     * An unsuccessful response leaves items unchanged. A missing, JSON-null or unparseable
     * "tickets" field clears the list instead.
     */
    fun load() { lifecycleScope.launch {
        try {
            val r = RetrofitClient.apiService.getAdminTickets(emptyMap())
            if (r.isSuccessful) {
                val el = r.body()?.get("tickets")
                val list = if (el != null && !el.isJsonNull) {
                    // runCatching turns a parse failure into an empty list instead of the catch
                    // block's error toast.
                    runCatching { JsonExt.gson.fromJson<List<SupportTicket>>(el, object : TypeToken<List<SupportTicket>>() {}.type) }.getOrNull() ?: emptyList()
                } else emptyList()
                items.clear(); items.addAll(list)
            }
        } catch (e: Exception) { Toast.makeText(this@AdminSupportActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
        finally { binding.swipeRefresh.isRefreshing = false; render() }
    } }

    /**
     * The empty-state view shows only when items has no entries, for example after a response with
     * no tickets.
     */
    private fun render() { adapter.update(items); binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE }

    private fun showActions(t: SupportTicket) {
        val opts = arrayOf("Mark resolved", "Mark closed", "Set urgent", "Set high", "Set normal", "Set low")
        AlertDialog.Builder(this).setTitle(t.subject).setItems(opts) { _, w ->
            val body = when (w) {
                0 -> mapOf("status" to "resolved"); 1 -> mapOf("status" to "closed")
                2 -> mapOf("priority" to "urgent"); 3 -> mapOf("priority" to "high")
                4 -> mapOf("priority" to "normal"); else -> mapOf("priority" to "low")
            }
            // Reload only after a successful update
            lifecycleScope.launch {
                try {
                    val r = RetrofitClient.apiService.updateTicket(t.id, body)
                    if (r.isSuccessful) load()
                    else Toast.makeText(this@AdminSupportActivity, "Error: ${r.code()}", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) { Toast.makeText(this@AdminSupportActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
            }
        }.show()
    }
}
