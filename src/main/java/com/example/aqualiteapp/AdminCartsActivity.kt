/*
 * Shows an admin list of carts fetched from the server and lets the admin inspect, share a
 * recovery link for, or convert each cart. The list lives in `items`: `load` refills it from the
 * API and the inner `Adapter` renders it row by row. Row taps open a text dialog built from the
 * cart detail endpoint. The row buttons call `generateRecovery` or `convertCartToOrder`, and a
 * successful conversion calls `load` again so the list refreshes. Every method uses the binding
 * `b`, so none of them may run before `onCreate` assigns it.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ActivityAdminCartsBinding
import com.example.aqualiteapp.databinding.ItemAdminCartBinding
import com.example.aqualiteapp.network.RetrofitClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

class AdminCartsActivity : AppCompatActivity() {
    lateinit var b: ActivityAdminCartsBinding
    /**
     * Shared between `load`, which rewrites it, and `Adapter`, which reads it by position; both
     * run on the main thread through `lifecycleScope`.
     */
    private val items: MutableList<JsonObject> = mutableListOf()

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityAdminCartsBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.toolbar.setNavigationOnClickListener { finish() }

        b.rvCarts.layoutManager = LinearLayoutManager(this)
        b.rvCarts.adapter = Adapter()
        b.swipeRefresh.setOnRefreshListener { load() }
        // The first fetch follows the same path as a swipe refresh, so the spinner, empty view and
        // refresh indicator are handled in one place.
        load()
    }

    fun load() {
        b.progress.visibility = View.VISIBLE
        // The statements after the try/catch run whether the call succeeded, was refused or threw,
        // so the spinner and refresh indicator are always cleared.
        lifecycleScope.launch {
            try {
                val res = RetrofitClient.apiService.getAdminCarts(mapOf())
                if (res.isSuccessful) {
                    val obj = res.body()
                    // A successful response with a null body or no "carts" key leaves `arr` null,
                    // yet `items` is still cleared, so the list ends up empty rather than stale.
                    val arr = obj?.getAsJsonArray("carts")
                    items.clear()
                    arr?.forEach { items.add(it.asJsonObject) }
                    // The whole list is replaced, so the adapter is told everything changed
                    // instead of being given item ranges.
                    b.rvCarts.adapter?.notifyDataSetChanged()
                }
            } catch (_: Exception) { Toast.makeText(this@AdminCartsActivity, "Failed to load carts", Toast.LENGTH_SHORT).show() }
            b.progress.visibility = View.GONE
            b.swipeRefresh.isRefreshing = false
            // A refused or failed first load leaves `items` empty, so the empty view also shows in
            // that case.
            b.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun showCartDetailDialog(cartId: Int) {
        b.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                // The cart id is put into the request path, e.g. cartId 7 becomes "admin/carts/7".
                val res = RetrofitClient.apiService.getAdminCartDetail("admin/carts/$cartId")
                // The spinner is hidden before the body is checked, so both the dialog branch and
                // the toast branch leave it cleared. The catch block covers the thrown case.
                b.progress.visibility = View.GONE
                if (res.isSuccessful && res.body() != null) {
                    val body = res.body()!!
                    val itemsArr = body.getAsJsonArray("items")
                    val revsArr = body.getAsJsonArray("revisions")

                    val sb = StringBuilder()
                    sb.append("🛒 CART ITEMS:\n")
                    if (itemsArr == null || itemsArr.size() == 0) {
                        sb.append("  (No items in cart)\n")
                    } else {
                        itemsArr.forEach { 
                            val o = it.asJsonObject
                            // A missing key and a JSON null both fall back to the default. An item
                            // with name "Water", bottle_size "20L", quantity 2 and unit_price 150
                            // is listed as "• Water (20L) x 2 @ KES 150".
                            val name = o["name"]?.takeUnless { it.isJsonNull }?.asString ?: "Product"
                            val size = o["bottle_size"]?.takeUnless { it.isJsonNull }?.asString ?: ""
                            // A missing quantity or price key shows as 0.
                            val qty = o["quantity"]?.asInt ?: 0
                            val price = o["unit_price"]?.asInt ?: 0
                            sb.append("  • $name ($size) x $qty @ KES $price\n")
                        }
                    }
                    sb.append("\n📜 REVISION HISTORY:\n")
                    if (revsArr == null || revsArr.size() == 0) {
                        sb.append("  (No revisions logged)\n")
                    } else {
                        revsArr.forEach {
                            val o = it.asJsonObject
                            val action = o["action"]?.asString ?: ""
                            val product = o["product_name"]?.asString ?: "Product"
                            val qtyBefore = o["qty_before"]?.asInt ?: 0
                            val qtyAfter = o["qty_after"]?.asInt ?: 0
                            val note = o["note"]?.takeUnless { it.isJsonNull }?.asString ?: ""
                            // A revision with action "remove", product "Water", qty 3 before, 0
                            // after and no note is listed as "• REMOVE: Water (3 -> 0) []".
                            sb.append("  • ${action.uppercase()}: $product ($qtyBefore -> $qtyAfter) [$note]\n")
                        }
                    }
                    MaterialAlertDialogBuilder(this@AdminCartsActivity)
                        .setTitle("Cart details #$cartId")
                        .setMessage(sb.toString())
                        .setPositiveButton("Close", null)
                        .show()
                } else {
                    Toast.makeText(this@AdminCartsActivity, "Failed to load cart details", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                b.progress.visibility = View.GONE
                Toast.makeText(this@AdminCartsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Asks for a delivery area and address in a dialog, then posts a "convert" action for the cart
     * to its own path, the same path the detail dialog reads.
     */
    private fun convertCartToOrder(cartId: Int) {
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // These values are raw pixels, not dp.
            setPadding(40, 20, 40, 20)
        }
        val etArea = TextInputEditText(this).apply { hint = "Delivery Area (e.g. Kilimani)" }
        val etAddress = TextInputEditText(this).apply { hint = "Exact Address / Apartment / Door" }
        layout.addView(etArea)
        layout.addView(etAddress)

        MaterialAlertDialogBuilder(this)
            .setTitle("Convert Cart to Order")
            .setView(layout)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Convert") { _, _ ->
                val area = etArea.text.toString().trim()
                val address = etAddress.text.toString().trim()
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // nothing is sent.
                if (area.isNotEmpty() && address.isNotEmpty()) {
                    b.progress.visibility = View.VISIBLE
                    lifecycleScope.launch {
                        try {
                            val res = RetrofitClient.apiService.postAdminCartAction(
                                "admin/carts/$cartId",
                                mapOf("action" to "convert", "area" to area, "address" to address)
                            )
                            b.progress.visibility = View.GONE
                            if (res.isSuccessful) {
                                Toast.makeText(this@AdminCartsActivity, "Successfully converted to order!", Toast.LENGTH_LONG).show()
                                // The list is reloaded so it shows the carts as the server holds
                                // them after the conversion.
                                load()
                            } else {
                                Toast.makeText(this@AdminCartsActivity, "Conversion failed", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            b.progress.visibility = View.GONE
                            Toast.makeText(this@AdminCartsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(this@AdminCartsActivity, "Area and Address are required", Toast.LENGTH_SHORT).show()
                }
            }
            .show()
    }

    private fun generateRecovery(cartId: Int) {
        lifecycleScope.launch {
            try {
                // Unlike the detail and convert calls, this request puts the cart id in the
                // request map instead of the path.
                val r = RetrofitClient.apiService.adminCartAction(
                    mapOf("id" to cartId, "action" to "recovery_url")
                )
                // The share chooser opens only on a successful response; a refused response shows
                // nothing, a thrown one shows the error, and no spinner is used.
                if (r.isSuccessful) {
                    // The link is read from the "url" field of the response body.
                    val url = r.body()?.get("url")?.asString
                    val share = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, "Hi! You left some items in your Bluewell cart. Resume here: $url")
                    }
                    startActivity(Intent.createChooser(share, "Share recovery link"))
                }
            } catch (e: Exception) { Toast.makeText(this@AdminCartsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Reads `items` directly, so `load` has to call `notifyDataSetChanged` after every change to
     * that list.
     */
    private inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        override fun onCreateViewHolder(p: ViewGroup, t: Int): VH { val b = ItemAdminCartBinding.inflate(LayoutInflater.from(p.context), p, false); return VH(b) }
        override fun getItemCount() = items.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            val c = items[pos]
            // Each cart object is expected to carry "full_name", "subtotal", "status",
            // "abandoned_at" and "id". A missing key throws while the row is being bound.
            h.bind.tvCustomerName.text = c["full_name"].asString
            h.bind.tvCartValue.text = "KES ${c["subtotal"].asInt}"
            val status = c["status"].asString
            // Keeps at most the first 16 characters of the "abandoned_at" string.
            h.bind.tvCartMeta.text = "Status: $status • Last updated: ${c["abandoned_at"].asString.take(16)}"
            // Each listener captures the cart bound at this position. When the holder is rebound,
            // new listeners replace the old ones, so a tap acts on the row the user currently
            // sees.
            h.itemView.setOnClickListener { showCartDetailDialog(c["id"].asInt) }
            h.bind.btnRecovery.setOnClickListener { generateRecovery(c["id"].asInt) }
            h.bind.btnConvert.setOnClickListener { convertCartToOrder(c["id"].asInt) }
        }
        /**
         * Keeps the row binding so `onBindViewHolder` can reach the row's views without looking
         * them up again.
         */
        inner class VH(val bind: ItemAdminCartBinding) : RecyclerView.ViewHolder(bind.root)
    }
}
