/*
 * Admin screen that lists water lab reports from the API and lets the user add a report through a
 * form dialog or delete one after confirming. onCreate wires the toolbar, add button, RecyclerView
 * and swipe-to-refresh, then calls load. load refills the shared items list from the server's
 * "reports" array and finishes by rendering it. A successful create, and any delete call that
 * returns without throwing, calls load again so the list follows the server.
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
import com.example.aqualiteapp.adapters.AdminWaterReportAdapter
import com.example.aqualiteapp.databinding.ActivityAdminWaterReportsBinding
import com.example.aqualiteapp.models.WaterReport
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class AdminWaterReportsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminWaterReportsBinding
    private lateinit var adapter: AdminWaterReportAdapter
    /**
     * Single list instance handed to the adapter in onCreate. load changes it in place and render
     * passes it to the adapter again.
     */
    private val items = mutableListOf<WaterReport>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminWaterReportsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnAdd.setOnClickListener { showEdit() }
        // A row's delete callback receives the tapped report, which goes to the confirmation
        // dialog.
        adapter = AdminWaterReportAdapter(items) { confirmDelete(it) }
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { load() }
        load()
    }

    fun load() {
        lifecycleScope.launch {
            try {
                val r = RetrofitClient.apiService.getAdminWaterReports()
                if (r.isSuccessful) {
                    // A null body, a missing "reports" key or a JSON null all give an empty list.
                    // For example, {"reports": null} clears the screen. A non-successful response
                    // skips this block and leaves items unchanged.
                    val arr = r.body()?.let {
                        if (it.has("reports") && !it.get("reports").isJsonNull)
                            // A malformed list is treated as empty
                            runCatching {
                                JsonExt.gson.fromJson<List<WaterReport>>(
                                    it.get("reports"),
                                    object : TypeToken<List<WaterReport>>() {}.type
                                )
                            }.getOrNull() ?: emptyList()
                        else emptyList()
                    } ?: emptyList()
                    // Cleared and refilled rather than reassigned, so the adapter keeps working
                    // with the same list object.
                    items.clear(); items.addAll(arr)
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminWaterReportsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, an HTTP error or an exception alike. This stops the refresh
                // spinner and re-renders whatever items now holds.
                binding.swipeRefresh.isRefreshing = false
                render()
            }
        }
    }

    private fun render() {
        adapter.update(items)
        // The empty-state view shows only when there are no reports to list.
        binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showEdit() {
        val title = EditText(this).apply { hint = "Title" }
        val lab = EditText(this).apply { hint = "Lab name" }
        val date = EditText(this).apply { hint = "Test date (YYYY-MM-DD)" }
        val pdf = EditText(this).apply { hint = "PDF URL" }
        val sum = EditText(this).apply { hint = "Summary" }
        val ll = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 16dp to pixels. At density 2.0, p is 32, which gives 32px side padding,
            // 16px top padding and none at the bottom.
            val p = (16 * resources.displayMetrics.density).toInt()
            setPadding(p, p / 2, p, 0)
            addView(title); addView(lab); addView(date); addView(pdf); addView(sum)
        }
        AlertDialog.Builder(this)
            .setTitle("New lab report")
            .setView(ll)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val map = mapOf(
                    "title" to title.text.toString(),
                    "lab_name" to lab.text.toString(),
                    "test_date" to date.text.toString(),
                    "pdf_url" to pdf.text.toString(),
                    "summary" to sum.text.toString(),
                    "is_active" to 1
                )
                // The field text is sent exactly as typed, including empty strings, and is_active
                // is always 1. A failed status shows its code, and the list is reloaded only on
                // success.
                lifecycleScope.launch {
                    try {
                        val r = RetrofitClient.apiService.createWaterReport(map)
                        if (r.isSuccessful) load()
                        else Toast.makeText(this@AdminWaterReportsActivity, "Error: ${r.code()}", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminWaterReportsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    private fun confirmDelete(r: WaterReport) {
        AlertDialog.Builder(this)
            .setTitle("Delete?")
            .setMessage(r.title)
            .setNegativeButton("No", null)
            .setPositiveButton("Yes") { _, _ ->
                lifecycleScope.launch {
                    // load runs once the delete call returns, whatever its status code. Only a
                    // thrown exception skips the reload and shows a toast instead.
                    try { RetrofitClient.apiService.deleteWaterReport(r.id); load() }
                    catch (e: Exception) { Toast.makeText(this@AdminWaterReportsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
                }
            }
            .show()
    }
}
