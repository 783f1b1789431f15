package com.example.aqualiteapp

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivitySellerProductsBinding
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the signed-in seller's products from the API as tappable rows, and opens a dialog to add,
 * edit or delete one; each successful save or delete reloads the whole list.
 */
class SellerProductsActivity : AppCompatActivity() {
    private lateinit var b: ActivitySellerProductsBinding
    private lateinit var session: SessionManager
    /**
     * Holds each shown row's JSON by product id, filled by load and read by prompt to prefill the
     * edit dialog; entries are overwritten by id and never removed here.
     */
    private val products = mutableMapOf<Int, JsonObject>()

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivitySellerProductsBinding.inflate(layoutInflater); setContentView(b.root)
        session = SessionManager(this)
        b.toolbar.title = "My Products"
        b.toolbar.setNavigationOnClickListener { finish() }
        b.fabAdd.setOnClickListener { prompt(null) }
        load()
    }

    /**
     * Fetches on the IO dispatcher, then rebuilds the rows on the main thread; lifecycleScope
     * cancels the coroutine if the activity is destroyed.
     */
    fun load() {
        b.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Any thrown error becomes null, so a network failure shows a message and keeps the
            // current rows, not a crash.
            val res = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.getProducts() } catch (e: Exception) { null } }
            b.progress.visibility = View.GONE
            if (res == null) { Toast.makeText(this@SellerProductsActivity, "Could not load products. Please try again.", Toast.LENGTH_LONG).show(); return@launch }
            // A null body or a missing "products" key falls back to an empty array, so the list is
            // cleared and the empty view shows.
            val arr: JsonArray = res?.body()?.getAsJsonArray("products") ?: JsonArray()
            // With no stored user myId is -1, so in practice only rows with seller_id 0 pass the
            // filter below.
            val myId = session.getUser()?.id ?: -1
            // Rows are rebuilt from scratch on every load, so a reload after a save or delete does
            // not duplicate them.
            b.container.removeAllViews()
            arr.forEach { el ->
                val o = el.asJsonObject
                val sid = JsonExt.optInt(o, "seller_id", 0)
                // show products with seller_id == myId or without a seller_id (0)
                if (sid != myId && sid != 0) return@forEach
                val name = JsonExt.optString(o, "name", "")
                val price = JsonExt.optDouble(o, "price", 0.0)
                // A product without an "id" gets 0, so all such products share one map key and the
                // last one wins.
                val id = JsonExt.optInt(o, "id", 0)
                products[id] = o
                val tv = TextView(this@SellerProductsActivity).apply {
                    // toInt truncates, so a price of 149.9 shows as "KES 149".
                    text = "$name — KES ${price.toInt()}"; setPadding(20, 16, 20, 16)
                    setOnClickListener { prompt(id) }
                    // Returning true consumes the long press, so no click follows it.
                    setOnLongClickListener { prompt(id); true }
                }
                b.container.addView(tv)
            }
            // The empty view reflects only the rows that passed the seller filter, not the raw
            // response size.
            if (b.container.childCount == 0) b.empty.visibility = View.VISIBLE else b.empty.visibility = View.GONE
        }
    }

    /**
     * A null id means add; otherwise the dialog edits that id, prefilled from products, and starts
     * blank if the id is not in the map.
     */
    private fun prompt(id: Int?) {
        val nameE = EditText(this).apply { hint = "Name" }
        val sizeE = EditText(this).apply { hint = "Size (20L)" }
        val priceE = EditText(this).apply { hint = "Price KES"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL }
        val descE = EditText(this).apply { hint = "Description" }
        id?.let { products[it] }?.let { o ->
            nameE.setText(JsonExt.optString(o, "name", "")); sizeE.setText(JsonExt.optString(o, "size", JsonExt.optString(o, "bottle_size", "")))
            priceE.setText(JsonExt.optDouble(o, "unit_price", JsonExt.optDouble(o, "price", 0.0)).toString()); descE.setText(JsonExt.optString(o, "description", ""))
        }
        val body = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 16, 24, 16); addView(nameE); addView(sizeE); addView(priceE); addView(descE) }
        AlertDialog.Builder(this)
            .setTitle(if (id == null) "Add product" else "Edit product #$id")
            .setView(body)
            .setPositiveButton("Save") { _, _ ->
                val n = nameE.text.toString().trim(); val s = sizeE.text.toString().trim()
                // Unparsable text becomes 0.0, so "abc" fails the check below.
                val p = priceE.text.toString().toDoubleOrNull() ?: 0.0; val d = descE.text.toString().trim()
                // The dialog still closes after this listener returns, so a rejected entry loses
                // what was typed.
                if (n.isEmpty() || p <= 0.0) { Toast.makeText(this, "Name + price required", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                lifecycleScope.launch {
                    val r = withContext(Dispatchers.IO) {
                        // Create and update send the same four fields, with the price under
                        // "price".
                        val m = mapOf("name" to n, "size" to s, "price" to p, "description" to d)
                        try { if (id == null) RetrofitClient.apiService.createProduct(m) else RetrofitClient.apiService.updateProduct(id, m) } catch (e: Exception) { null }
                    }
                    // A thrown error (null) and a non-2xx response both show "Save failed"; only
                    // success triggers a reload.
                    if (r != null && r.isSuccessful) { Toast.makeText(this@SellerProductsActivity, "Saved", Toast.LENGTH_SHORT).show(); load() }
                    else Toast.makeText(this@SellerProductsActivity, "Save failed", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .setNeutralButton(if (id != null) "Delete" else "Close") { _, _ -> if (id != null) deleteProduct(id) }
            .show()
    }

    private fun deleteProduct(id: Int) {
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.deleteProduct(id) } catch (e: Exception) { null } }
            // A thrown error or non-2xx response shows no message and leaves the list unchanged.
            if (r != null && r.isSuccessful) { Toast.makeText(this@SellerProductsActivity, "Deleted", Toast.LENGTH_SHORT).show(); load() }
        }
    }
}
