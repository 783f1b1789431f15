/*
 * Shows a list of water reports fetched from the API and opens a dialog with lab, date and summary
 * when one is tapped. onCreate sets up the toolbar and list, wires drag reordering only for the
 * super_admin role, then calls load. load refills the shared items list in place and passes it to
 * the adapter.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.WaterReportAdapter
import com.example.aqualiteapp.databinding.ActivityWaterReportsBinding
import com.example.aqualiteapp.models.WaterReport
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.AdminReorderHelper
import com.example.aqualiteapp.utils.SessionManager
import kotlinx.coroutines.launch

class WaterReportsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWaterReportsBinding
    private lateinit var adapter: WaterReportAdapter
    /**
     * The same list object is given to the adapter and the reorder helper; load clears and refills
     * it rather than replacing it.
     */
    private val items = mutableListOf<WaterReport>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWaterReportsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        val session = SessionManager(this)
        // Only set for super admins; the adapter's drag callback reads it lazily
        var reorderHelper: AdminReorderHelper<WaterReport>? = null
        if (session.getRole() == "super_admin") {
            binding.toolbar.subtitle = "Admin — reorder enabled"
        }

        // The drag lambda reads reorderHelper only when a handle is touched, so for other roles
        // the safe call makes the touch do nothing.
        adapter = WaterReportAdapter(
            items,
            onItemClick = { r -> showReportDialog(r) },
            onDragHandleTouch = { vh ->
                reorderHelper?.startDrag(vh)
            }
        )
        binding.rvReports.layoutManager = LinearLayoutManager(this)
        binding.rvReports.adapter = adapter

        // The helper is built after rvReports already has its adapter and layout manager.
        if (session.getRole() == "super_admin") {
            reorderHelper = AdminReorderHelper(
                recyclerView = binding.rvReports,
                items = items,
                idOf = { it.id },
                type = "water_reports",
                scope = lifecycleScope,
                hostView = binding.root
            )
            reorderHelper.attach()
        }

        load()
    }

    private fun showReportDialog(r: WaterReport) {
        val lab = r.lab_name
        val date = r.test_date
        val summary = r.summary
        // A null summary adds nothing after the two line breaks.
        val msg = Html.fromHtml(
            "<b>Lab:</b> $lab<br/><b>Date:</b> $date<br/><br/>${summary ?: ""}"
        )

        AlertDialog.Builder(this, R.style.Theme_AqualiteApp)
            .setTitle(r.title)
            .setMessage(msg)
            .setPositiveButton("Close", null)
            .show()
    }

    private fun load() {
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.apiService.getWaterReports()
                // A non-successful response skips this block, so the previous items and
                // empty-state visibility stay as they were.
                if (response.isSuccessful) {
                    val body = response.body()
                    // A null body, a missing or JSON-null "reports" key, or JSON that Gson cannot
                    // parse all give an empty list. For example, {"reports": null} shows the empty
                    // state instead of failing.
                    val list: List<WaterReport> = if (body != null && body.has("reports") && !body.get("reports").isJsonNull) {
                        val reportsJson = body.get("reports")
                        val type = object : com.google.gson.reflect.TypeToken<List<WaterReport>>() {}.type
                        kotlin.runCatching { JsonExt.gson.fromJson(reportsJson, type) as List<WaterReport> }.getOrElse { emptyList() }
                    } else emptyList()

                    items.clear()
                    items.addAll(list)
                    adapter.update(items)

                    // Zero reports shows the empty-state view, and one or more hides it.
                    binding.emptyState.visibility =
                        if (list.isEmpty()) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
                // An exception thrown by the request lands here and only shows a short toast,
                // leaving the list unchanged.
                Toast.makeText(this@WaterReportsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
