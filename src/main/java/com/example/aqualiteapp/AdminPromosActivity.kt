/*
 * Admin screen for listing, creating, editing and deleting promo codes through the app's API.
 * onCreate wires the toolbar, the add button, swipe-to-refresh and an adapter built over the
 * shared `items` list, then calls load. load fetches the promos, replaces the contents of `items`
 * in place and calls render, which pushes the list to the adapter and toggles the empty state. The
 * edit and delete dialogs each send their request in a coroutine and call load again afterwards,
 * so the list is always refreshed from the server rather than patched locally.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.AdminPromoAdapter
import com.example.aqualiteapp.databinding.ActivityAdminPromosBinding
import com.example.aqualiteapp.models.PromoCode
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class AdminPromosActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminPromosBinding
    /**
     * The same list instance is handed to the adapter at construction and again through update, so
     * load must clear and refill it rather than assign a new list.
     */
    private val items = mutableListOf<PromoCode>()
    private lateinit var adapter: AdminPromoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminPromosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // Passing null puts showEdit in create mode.
        binding.btnAdd.setOnClickListener { showEdit(null) }
        binding.swipeRefresh.setOnRefreshListener { load() }
        adapter = AdminPromoAdapter(items, { showEdit(it) }, { confirmDelete(it) })
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        load()
    }

    /**
     * If the response is not successful, `items` is left unchanged. A successful response always
     * replaces the list, even with an empty one.
     */
    fun load() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getAdminPromos()
                if (resp.isSuccessful) {
                    val list = resp.body()?.let {
                        // A body without "promos", with a JSON null there, or whose array fails to
                        // parse yields an empty list. For example, {"promos": null} clears all
                        // rows.
                        if (!it.has("promos") || it.get("promos").isJsonNull) emptyList()
                        else runCatching { JsonExt.gson.fromJson<List<PromoCode>>(it.get("promos"), object : TypeToken<List<PromoCode>>() {}.type) }.getOrNull() ?: emptyList()
                    }
                    // A null body gives a null `list`, which also clears the screen.
                    items.clear(); items.addAll(list ?: emptyList())
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminPromosActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after both success and an exception, so the refresh spinner is always
                // stopped and the view is re-rendered with whatever `items` holds.
                binding.swipeRefresh.isRefreshing = false; render()
            }
        }
    }

    private fun render() {
        adapter.update(items)
        binding.emptyState.visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
    }

    private fun showEdit(p: PromoCode?) {
        // When editing, fields are prefilled from `p`. For a new promo, type defaults to "percent"
        // and min order to "0".
        val codeEt = android.widget.EditText(this).apply { hint = "CODE"; setText(p?.code ?: "") }
        val typeEt = android.widget.EditText(this).apply { hint = "percent | fixed"; setText(p?.type ?: "percent") }
        val valEt = android.widget.EditText(this).apply { hint = "Value"; setText(p?.value?.toString() ?: "") }
        val minEt = android.widget.EditText(this).apply { hint = "Min order"; setText(p?.min_order?.toString() ?: "0") }
        val maxEt = android.widget.EditText(this).apply { hint = "Max uses (blank=∞)"; setText(p?.max_uses?.toString() ?: "") }
        val expEt = android.widget.EditText(this).apply { hint = "Expires YYYY-MM-DD HH:MM:SS"; setText(p?.expires_at ?: "") }
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, 0)
            addView(codeEt); addView(typeEt); addView(valEt); addView(minEt); addView(maxEt); addView(expEt)
        }
        AlertDialog.Builder(this)
            .setTitle(if (p == null) "New promo" else "Edit promo")
            .setView(layout)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val data = mutableMapOf<String, Any>(
                    "code" to codeEt.text.toString().uppercase(),
                    "type" to typeEt.text.toString(),
                    "value" to (valEt.text.toString().toDoubleOrNull() ?: 0.0),
                    "min_order" to (minEt.text.toString().toDoubleOrNull() ?: 0.0),
                    "is_active" to 1
                )
                // max_uses is sent only if the text parses as an integer. For example, "abc" omits
                // the key. Before this, an unparsable value or min order became 0.0, the code was
                // uppercased and is_active was fixed at 1.
                if (maxEt.text.isNotBlank()) maxEt.text.toString().toIntOrNull()?.let { data["max_uses"] = it }
                // The expiry text is sent exactly as typed. Its format is not checked here.
                if (expEt.text.isNotBlank()) data["expires_at"] = expEt.text.toString()
                lifecycleScope.launch {
                    try {
                        // A null `p` selects create. For an edit, a null id throws inside the try
                        // and ends in the error toast.
                        val r = if (p == null) RetrofitClient.apiService.adminCreatePromo(data)
                                else RetrofitClient.apiService.updatePromo(p.id!!, data)
                        // A non-successful status neither reloads nor shows any message.
                        if (r.isSuccessful) load()
                    } catch (e: Exception) { Toast.makeText(this@AdminPromosActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
                }
            }
            .show()
    }

    /**
     * Asks for confirmation, then deletes and reloads. load runs once deletePromo returns, without
     * checking the response status.
     */
    private fun confirmDelete(p: PromoCode) {
        AlertDialog.Builder(this)
            .setTitle("Delete?").setMessage(p.code)
            .setNegativeButton("No", null)
            .setPositiveButton("Yes") { _, _ ->
                // A thrown exception shows an error toast
                lifecycleScope.launch { try { RetrofitClient.apiService.deletePromo(p.id!!); load() } catch (e: Exception) { Toast.makeText(this@AdminPromosActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() } }
            }
            .show()
    }
}
