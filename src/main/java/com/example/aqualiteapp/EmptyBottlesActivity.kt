/*
 * Shows the empty-bottle returns fetched from the API and lets the user log a new pickup. Loading
 * runs the request on the IO dispatcher, then back on the main thread refills the shared items
 * list, rebuilds one clickable row per return and updates the totals line. The add dialog sends
 * size, quantity and note, and a successful response triggers another load so the list matches the
 * server.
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
import com.example.aqualiteapp.databinding.ActivityEmptyBottlesBinding
import com.example.aqualiteapp.models.EmptyBottleReturn
import com.example.aqualiteapp.network.JsonExt.getList
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EmptyBottlesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityEmptyBottlesBinding
    /**
     * Cleared and refilled on every load, so rows and totals reflect only the latest response.
     */
    private val items = mutableListOf<EmptyBottleReturn>()
    private var totalCO2 = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEmptyBottlesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.fabAdd.setOnClickListener { prompt() }
        binding.swipe.setOnRefreshListener { load() }

        load()
    }

    /**
     * Runs on create, on swipe-to-refresh and after a successful save; each run clears the
     * container before adding rows, so repeated calls do not stack duplicate rows.
     */
    fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                // Any exception during the call becomes null, which the steps below show as an
                // empty list rather than an error.
                try { RetrofitClient.apiService.getEmptyBottles() } catch (_: Exception) { null }
            }
            binding.progress.visibility = View.GONE
            binding.swipe.isRefreshing = false
            items.clear()
            // A null response or body falls back to an empty list.
            items.addAll(res?.body()?.getList<EmptyBottleReturn>("returns") ?: emptyList())
            binding.container.removeAllViews()
            // 110 g of CO₂ counted per returned bottle
            totalCO2 = items.sumOf { it.quantity * 110 }
            // With quantities 3 and 2 this reads 5 empties and 550 g.
            binding.tvTotal.text = "Total empties: ${items.sumOf { it.quantity }} · CO₂ saved: $totalCO2 g"
            for (e in items) {
                val tv = TextView(this@EmptyBottlesActivity).apply {
                    // The row shows only the first ten characters of collected_at, while the
                    // dialog shows the full value.
                    text = "♻ ${e.size} × ${e.quantity} · ${e.collected_at.take(10)}"
                    setPadding(20, 12, 20, 12)
                    setOnClickListener {
                        AlertDialog.Builder(this@EmptyBottlesActivity).setTitle("Return #${e.id}")
                            .setMessage("Size: ${e.size}\nQuantity: ${e.quantity}\nCollected: ${e.collected_at}\nNotes: ${e.notes ?: "none"}")
                            .setPositiveButton("Close", null).show()
                    }
                }
                binding.container.addView(tv)
            }
            // The placeholder is visible only when no rows were added.
            binding.empty.visibility = if (binding.container.childCount == 0) View.VISIBLE else View.GONE
        }
    }

    private fun prompt() {
        val size = EditText(this).apply { hint = "Size (20L / 10L / 5L / 1.5L)" }
        val qty = EditText(this).apply { hint = "Quantity"; inputType = android.text.InputType.TYPE_CLASS_NUMBER }
        val notes = EditText(this).apply { hint = "Note" }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; setPadding(24, 16, 24, 16)
            addView(size); addView(qty); addView(notes)
        }
        AlertDialog.Builder(this).setTitle("Log empty bottle pickup").setView(layout)
            .setPositiveButton("Save") { _, _ ->
                val s = size.text.toString().trim().uppercase()
                // Blank or non-numeric input parses to 0, which the next check rejects; the size
                // was uppercased, so "20l" is sent as "20L".
                val q = qty.text.toString().toIntOrNull() ?: 0
                // Returning here still closes the dialog, so the user must reopen it and re-enter
                // the values.
                if (s.isEmpty() || q <= 0) { Toast.makeText(this, "Required", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                lifecycleScope.launch {
                    val r = withContext(Dispatchers.IO) {
                        try { RetrofitClient.apiService.addEmptyBottle(mapOf("size" to s, "quantity" to q, "notes" to notes.text.toString().trim())) } catch (_: Exception) { null }
                    }
                    // A failed or thrown request leaves the list unchanged with no message; only
                    // success reloads.
                    if (r?.isSuccessful == true) { Toast.makeText(this@EmptyBottlesActivity, "Logged. Thank you! 🌱", Toast.LENGTH_SHORT).show(); load() }
                }
            }.setNegativeButton("Cancel", null).show()
    }
}
