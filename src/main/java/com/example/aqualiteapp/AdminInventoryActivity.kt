/*
 * Admin screen for listing and editing per-seller product inventory records. load() fetches the
 * records from the API, parses the "items" array and refills the shared items list in place. That
 * same list is held by the adapter and the reorder helper, and render() pushes it to the view.
 * Each edit dialog and the delete action send saveInventory and then call load(). Inventory events
 * from the realtime channel also trigger load(). The adapter must exist before the first load(),
 * because render() uses it.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.AdminInventoryAdapter
import com.example.aqualiteapp.databinding.ActivityAdminInventoryBinding
import com.example.aqualiteapp.models.InventoryItem
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.AdminReorderHelper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminInventoryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminInventoryBinding
    private lateinit var adapter: AdminInventoryAdapter
    /**
     * One list instance is shared with the adapter and the reorder helper, so it is only ever
     * cleared and refilled, never reassigned.
     */
    private val items = mutableListOf<InventoryItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminInventoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.btnAdd.setOnClickListener { showEdit() }
        binding.swipeRefresh.setOnRefreshListener { load() }

        // The first callback opens the adjust dialog for a row and the second zeroes it out. The
        // adapter is created before load() at the end of onCreate, because render() reads the
        // lateinit adapter.
        adapter = AdminInventoryAdapter(items,
            { showAdjust(it) },
            { deleteItem(it) })
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        // The helper is handed the same items list, each item's id and the "inventory" key.
        AdminReorderHelper(binding.rvItems, items, { it.id }, "inventory", lifecycleScope, binding.root).attach()

        load()

        // Reload whenever the inventory channel reports a change
        val rc = (application as AqualiteApp).appContainer.realtimeClient
        lifecycleScope.launch {
            rc.subscribe("inventory") { ev, _ ->
                if (ev in listOf("updated", "created", "deleted", "reordered")) {
                    runOnUiThread { load() }
                }

            }
        }
    }

    /**
     * An unsuccessful response leaves items unchanged, but the finally block still stops the
     * refresh spinner and re-renders.
     */
    fun load() {
        lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { RetrofitClient.apiService.getInventory() }
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // A missing "items" key, a JSON null or an array that fails to parse all yield
                    // an empty list. For example, {"items": null} clears the screen and shows the
                    // empty state.
                    val list: MutableList<InventoryItem> = if (body?.has("items") == true && !body.get("items").isJsonNull) {
                        val type = object : TypeToken<MutableList<InventoryItem>>() {}.type
                        runCatching { JsonExt.gson.fromJson<MutableList<InventoryItem>>(body.get("items"), type) }.getOrNull() ?: mutableListOf()
                    } else mutableListOf()

                    items.clear()
                    items.addAll(list)
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminInventoryActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // This runs after success, after an HTTP error and after an exception alike.
                binding.swipeRefresh.isRefreshing = false
                render()
            }
        }
    }

    private fun render() {
        adapter.update(items)
        binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The fields are prefilled with the item's current values, and the seller and product ids are
     * copied unchanged into the payload.
     */
    private fun showAdjust(item: InventoryItem) {
        val qty = EditText(this).apply {
            hint = "On hand"
            setText(item.on_hand.toString())
        }
        val reorder = EditText(this).apply {
            hint = "Reorder at"
            setText(item.reorder_at.toString())
        }
        val wrap = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 16dp to pixels. At density 2.0, p is 32, so the sides get 32px and the top
            // gets 16px.
            val p = (16 * resources.displayMetrics.density).toInt()
            setPadding(p, p / 2, p, 0)
            addView(qty)
            addView(reorder)
        }
        AlertDialog.Builder(this)
            .setTitle("Update ${item.bottle_size}")
            .setView(wrap)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val payload = mapOf(
                    "seller_id" to item.seller_id,
                    "product_id" to item.product_id,
                    "on_hand" to (qty.text.toString().toIntOrNull() ?: item.on_hand),
                    "reorder_at" to (reorder.text.toString().toIntOrNull() ?: 10)
                )
                lifecycleScope.launch {
                    try {
                        withContext(Dispatchers.IO) { RetrofitClient.apiService.saveInventory(payload) }
                        // Reached only if the save call does not throw; exceptions are shown
                        // to the user and no reload happens.
                        load()
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminInventoryActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    /**
     * Sets a record from typed ids. Any blank or non-numeric field is sent as 0, and no reorder_at
     * is included.
     */
    private fun showEdit() {
        val seller = EditText(this).apply { hint = "Seller user id" }
        val product = EditText(this).apply { hint = "Product id" }
        val qty = EditText(this).apply { hint = "On hand" }
        val wrap = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val p = (16 * resources.displayMetrics.density).toInt()
            setPadding(p, p / 2, p, 0)
            addView(seller); addView(product); addView(qty)
        }
        AlertDialog.Builder(this)
            .setTitle("Set inventory")
            .setView(wrap)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val payload = mapOf(
                    "seller_id" to (seller.text.toString().toIntOrNull() ?: 0),
                    "product_id" to (product.text.toString().toIntOrNull() ?: 0),
                    "on_hand" to (qty.text.toString().toIntOrNull() ?: 0)
                )
                lifecycleScope.launch {
                    try {
                        withContext(Dispatchers.IO) { RetrofitClient.apiService.saveInventory(payload) }
                        load()
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminInventoryActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    /**
     * Called from the adapter's second callback.
     */
    private fun deleteItem(item: InventoryItem) {
        lifecycleScope.launch {
            try {
                // Soft-delete by setting on_hand to 0
                withContext(Dispatchers.IO) {
                    RetrofitClient.apiService.saveInventory(mapOf("seller_id" to item.seller_id, "product_id" to item.product_id, "on_hand" to 0))
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminInventoryActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            // Because this sits outside the try, the list reloads whether or not the save threw.
            load()
        }
    }

}
