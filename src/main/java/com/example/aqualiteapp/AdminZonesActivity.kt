/*
 * Lets an admin list, create, edit and delete delivery zones through the API service. onCreate
 * wires the toolbar, add button, adapter and swipe-to-refresh, then calls load. load fetches the
 * zones into the shared items list and ends with render, which updates the adapter and the
 * empty-state view. The edit and delete dialogs send their calls from lifecycleScope coroutines.
 * They then call load again after a save succeeds or a delete returns, so the screen redraws from
 * the server's list rather than patching items locally.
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
import com.example.aqualiteapp.adapters.AdminZoneAdapter
import com.example.aqualiteapp.databinding.ActivityAdminZonesBinding
import com.example.aqualiteapp.models.Zone
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class AdminZonesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminZonesBinding
    /**
     * The one list the adapter is built on; load clears and refills it in place, and render hands
     * it to the adapter.
     */
    private val items = mutableListOf<Zone>()
    private lateinit var adapter: AdminZoneAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminZonesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.btnAdd.setOnClickListener { showEdit(null) }

        // onEdit opens the dialog prefilled with the tapped zone, while onDelete asks for
        // confirmation first.
        adapter = AdminZoneAdapter(items, onEdit = { showEdit(it) }, onDelete = { confirmDelete(it) })
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { load() }

        load()
    }

    /**
     * On a non-successful response items is left as it was, yet finally still stops the spinner
     * and renders, so the previous rows stay on screen.
     */
    fun load() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getAdminZones()
                if (resp.isSuccessful) {
                    val obj = resp.body()
                    // A null body, a missing or JSON-null "zones" key, or a value Gson cannot read
                    // as a list all become an empty list, which then replaces the current items.
                    val arr = if (obj == null) emptyList<Zone>() else if (obj.has("zones") && !obj.get("zones").isJsonNull){
                        val t = object : TypeToken<List<Zone>>() {}.type
                        runCatching { JsonExt.gson.fromJson<List<Zone>>(obj.get("zones"), t) }.getOrNull() ?: emptyList()
                    } else emptyList()
                    items.clear(); items.addAll(arr)
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminZonesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // finally runs after success, a failed response or an exception, so the refresh
                // spinner is cleared in each case.
                binding.swipeRefresh.isRefreshing = false
                render()
            }
        }
    }

    private fun render() {
        adapter.update(items)
        // The empty-state view shows whenever items holds no rows, including after a parse that
        // yielded nothing.
        binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showEdit(z: Zone?) {
        // A null zone means create, so the fields start as an empty name, "Nairobi", fee "0" and
        // ETA 60.
        val name = EditText(this).apply { hint = "Name"; setText(z?.name ?: "") }
        val city = EditText(this).apply { hint = "City"; setText(z?.city ?: "Nairobi") }
        val fee = EditText(this).apply { hint = "Delivery fee"; setText(z?.delivery_fee?.toString() ?: "0") }
        val eta = EditText(this).apply { hint = "ETA minutes"; setText((z?.eta_minutes ?: 60).toString()) }
        val box = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // 16dp in pixels: at a density of 2.0, p is 32, giving 32px sides and 16px top
            // padding.
            val p = (16 * resources.displayMetrics.density).toInt()
            setPadding(p, p/2, p, 0)
            addView(name); addView(city); addView(fee); addView(eta)
        }
        // On Save, fee text such as "abc" becomes 0.0 and unparseable ETA text becomes 60.
        // is_active is always sent as 1, and a blank name is sent as is.
        AlertDialog.Builder(this)
            .setTitle(if (z == null) "New zone" else "Edit zone")
            .setView(box)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val payload = mapOf(
                    "name" to name.text.toString(),
                    "city" to city.text.toString(),
                    "delivery_fee" to (fee.text.toString().toDoubleOrNull() ?: 0.0),
                    "eta_minutes" to (eta.text.toString().toIntOrNull() ?: 60),
                    "is_active" to 1
                )
                lifecycleScope.launch {
                    try {
                        // A null zone picks createZone; otherwise updateZone is called with the
                        // zone's id, and both receive the same payload.
                        val r = if (z == null) RetrofitClient.apiService.createZone(payload)
                        else RetrofitClient.apiService.updateZone(z.id, payload)
                        // The list is reloaded only on success. A non-successful response shows its
                        // status code.
                        if (r.isSuccessful) load()
                        else Toast.makeText(this@AdminZonesActivity, "Error: ${r.code()}", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminZonesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }.show()
    }

    /**
     * Reached from the adapter's onDelete, so the zone comes from the loaded list; its name is
     * shown as the dialog message.
     */
    private fun confirmDelete(z: Zone) {
        AlertDialog.Builder(this)
            .setTitle("Delete?").setMessage(z.name)
            .setNegativeButton("No", null)
            .setPositiveButton("Yes") { _, _ ->
                lifecycleScope.launch {
                    // An exception shows a message; the list is only reloaded after the delete call returns
                    try {
                        RetrofitClient.apiService.deleteZone(z.id)
                        load()
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminZonesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }.show()
    }
}
