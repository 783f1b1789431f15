/*
 * Shows a seller's promo codes and lets them create new ones. Opening the screen calls load, which
 * fetches the codes on the IO dispatcher and rebuilds the list on the main thread. The add button
 * opens a form dialog whose Save posts the new promo and, on success, calls load again so the list
 * refreshes.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivitySellerPromosBinding
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SellerPromosActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySellerPromosBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySellerPromosBinding.inflate(layoutInflater); setContentView(binding.root)
        // load runs only after the binding is inflated and set, because it writes to the progress,
        // container and empty views at once.
        binding.toolbar.setNavigationOnClickListener { finish() }; binding.fabAdd.setOnClickListener { prompt() }; load()
    }
    fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Any exception becomes null, which the following lines treat the same as an empty
            // list.
            val res = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.getPromoCodes() } catch (_: Exception) { null } }
            binding.progress.visibility = View.GONE
            val arr = res?.body()?.getAsJsonArray("promos") ?: JsonArray()
            // The list is cleared before rows are added, so each reload, including the one after a
            // save, replaces the rows instead of duplicating them.
            binding.container.removeAllViews()
            for (e in arr) { val j = e.asJsonObject
                binding.container.addView(TextView(this@SellerPromosActivity).apply {
                    // Missing fields fall back to defaults. For example, {"code":"A"} is shown as
                    // "A ·  0.0% off".
                    text = "${JsonExt.optString(j,"code","")} · ${JsonExt.optString(j,"type","")} ${JsonExt.optDouble(j,"value",0.0)}% off"
                    setPadding(20,16,20,16) })
            }
            // This also covers a missing "promos" array or a failed request, since both fall
            // back to an empty JsonArray.
            binding.empty.visibility = if (binding.container.childCount == 0) View.VISIBLE else View.GONE
        }
    }
    private fun prompt() {
        val code = EditText(this).apply { hint = "Code (e.g. CLEAN10)" }
        val value = EditText(this).apply { hint = "Value"; inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL }
        val type = EditText(this).apply { hint = "percent or fixed" }
        val min = EditText(this).apply { hint = "Min order KES"; inputType = android.text.InputType.TYPE_CLASS_NUMBER }
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24,16,24,16); addView(code); addView(value); addView(type); addView(min) }
        // On Save, a value or minimum that does not parse as a number, such as "" or ".", is sent
        // as 0.0. A blank type is sent as "percent", and the code is sent trimmed.
        AlertDialog.Builder(this).setTitle("Create promo").setView(box)
            .setPositiveButton("Save") { _, _ ->
                val payload = mapOf("code" to code.text.toString().trim(),
                    "discount_value" to (value.text.toString().toDoubleOrNull() ?: 0.0),
                    "discount_type" to type.text.toString().trim().ifEmpty { "percent" },
                    "min_order" to (min.text.toString().toDoubleOrNull() ?: 0.0))
                lifecycleScope.launch {
                    // A thrown exception yields null here, and a non-2xx response gives
                    // isSuccessful false. Both take the toast branch.
                    val r = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.createPromo(payload) } catch (_: Exception) { null } }
                    // The list reloads only on a successful response; an error or a thrown
                    // exception leaves it unchanged and says so.
                    if (r != null && r.isSuccessful) load()
                    else Toast.makeText(this@SellerPromosActivity, "Could not save promo", Toast.LENGTH_SHORT).show()
                }
            }.setNegativeButton("Cancel", null).show()
    }
}
