/*
 * Shows retention statistics fetched when the activity is created: a ghost-pending count and three
 * monthly lists. load runs in the lifecycle scope, reads one JSON object and passes each named
 * array to renderBucket. renderBucket rebuilds a LinearLayout with a bold header followed by one
 * line per month, or a "No data" line.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.graphics.Typeface
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityRetentionBinding
import com.example.aqualiteapp.models.MonthlyBucket
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.network.JsonExt
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException

class RetentionActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRetentionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRetentionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getRetention()
                if (resp.isSuccessful) {
                    // A successful response with no body leaves the views as laid out, and a
                    // non-success status is ignored the same way.
                    val body = resp.body() ?: return@launch
                    // A missing ghost_pending key shows 0.
                    binding.tvGhost.text = "Ghost pending (>2h): ${body.get("ghost_pending")?.asInt ?: 0}"
                    renderBucket(binding.layoutNew, "New customers / month", JsonExt.getList<MonthlyBucket>(body, "monthly_customers"))
                    renderBucket(binding.layoutReturning, "Returning buyers / month", JsonExt.getList<MonthlyBucket>(body, "returning_buyers"))
                    renderBucket(binding.layoutCancel, "Cancellations / month", JsonExt.getList<MonthlyBucket>(body, "cancellations"))
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that leaving the screen stops the coroutine instead
                // of showing the error toast.
                if (e is CancellationException) throw e
                Toast.makeText(this@RetentionActivity, "Could not load retention data", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun renderBucket(container: LinearLayout, title: String, rows: List<MonthlyBucket>) {
        // Clearing first lets the method run again without duplicating the header or rows.
        container.removeAllViews()
        val hdr = TextView(this)
        hdr.text = title
        hdr.setTypeface(hdr.typeface, Typeface.BOLD)
        hdr.setPadding(0, 16, 0, 4)
        container.addView(hdr)
        if (rows.isEmpty()) {
            val tv = TextView(this)
            tv.text = "No data"
            container.addView(tv)
            return
        }
        rows.forEach { r ->
            val tv = TextView(this)
            // Each row is indented two spaces, and r.m and r.c are printed as they arrive.
            tv.text = "  ${r.m}: ${r.c}"
            container.addView(tv)
        }
    }
}
