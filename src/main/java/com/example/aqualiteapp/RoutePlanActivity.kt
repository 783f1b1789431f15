/*
 * Shows the current day's route plans and lets the user ask the server to build a new one.
 * onCreate wires the buttons and calls load, which fetches plans on the IO dispatcher and passes
 * the parsed list to render on the main thread. generate posts a create request and, on success,
 * calls load again. Both network paths share the progress indicator and turn any thrown exception
 * into a null response.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityRoutePlanBinding
import com.example.aqualiteapp.models.RoutePlan
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RoutePlanActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRoutePlanBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRoutePlanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnGenerate.setOnClickListener { generate() }
        binding.btnDate.setOnClickListener { showDate() }
        load()
    }

    /**
     * The fixed pattern and Locale.US keep ASCII digits whatever the device locale, and the date
     * is recomputed on each call.
     */
    fun today(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        binding.btnDate.text = "Date: " + today()
        // lifecycleScope cancels this coroutine when the activity is destroyed, and code after
        // withContext resumes on the main thread, where the views may be touched.
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                // A thrown exception becomes null, which ends as an empty list below, so a failed
                // load looks like a day with no plans.
                try {
                    RetrofitClient.apiService.getRoutePlans(mapOf("date" to today()))
                } catch (e: Exception) {
                    null
                }
            }
            binding.progress.visibility = View.GONE
            val plans = res?.body()?.let { b ->
                if (b.has("plans") && !b.get("plans").isJsonNull) {
                    // The anonymous TypeToken subclass keeps the generic List<RoutePlan> type at
                    // runtime so Gson builds RoutePlan elements; a parse failure also yields an
                    // empty list.
                    val t = object : TypeToken<List<RoutePlan>>() {}.type
                    runCatching {
                        JsonExt.gson.fromJson<List<RoutePlan>>(b.get("plans"), t)
                    }.getOrNull()
                } else null
            } ?: emptyList()
            render(plans)
        }
    }

    private fun render(plans: List<RoutePlan>) {
        // Clearing first stops repeated loads, such as the one after generate, from stacking
        // duplicate rows.
        binding.container.removeAllViews()
        if (plans.isEmpty()) {
            binding.empty.visibility = View.VISIBLE
            return
        }
        binding.empty.visibility = View.GONE
        for (p in plans) {
            val tv = TextView(this)
            tv.text = "🛣 " + (
                if (p.is_ai_optimized) "AI-optimized" else "Standard"
            ) + " plan · " + p.stops.size + " stops\n" +
                "Distance: " + p.total_distance_km + " km · ETA: " + p.total_minutes +
                " min · CO₂: " + p.co2_kg + " kg"
            tv.setPadding(20, 16, 20, 16)
            // The literal is a Long because it exceeds Int.MAX_VALUE, and toInt keeps the same 32
            // bits as the signed int the method takes.
            tv.setBackgroundColor(0xFFD1F0FF.toInt())
            binding.container.addView(tv)
            for (s in p.stops) {
                val line = TextView(this)
                val nav = if (s.lat != null && s.lng != null) " [Navigate 🗺]" else ""
                line.text = "  " + s.sequence + ". Order #" + (s.order_id ?: "?") +
                    "  ·  " + s.distance_from_prev_km + " km from prev" +
                    "  ·  ETA +" + s.eta_minutes + "m" +
                    "  ·  " + s.status + nav
                line.setPadding(36, 8, 12, 8)

                // Only stops with both coordinates become clickable, matching the Navigate marker;
                // a stop with a lat but no lng gets neither.
                if (s.lat != null && s.lng != null) {
                    line.setOnClickListener {
                        val uri = Uri.parse(
                            "google.navigation:q=" + s.lat + "," + s.lng)
                        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                            // With the package set, startActivity throws when that app is absent,
                            // and the catch turns this into a toast.
                            setPackage("com.google.android.apps.maps")
                        }
                        try {
                            startActivity(intent)
                        } catch (e: Exception) {
                            Toast.makeText(this, "Maps not installed", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                binding.container.addView(line)
            }
        }
    }

    private fun generate() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.apiService.createRoutePlan(mapOf("date" to today()))
                } catch (e: Exception) {
                    null
                }
            }
            binding.progress.visibility = View.GONE
            // A null res means an exception was thrown, and a non-2xx response also counts as
            // failure.
            if (res != null && res.isSuccessful) {
                val data = res.body()?.get("data")?.asJsonObject
                // If data or stops is absent, count is null and the toast shows the word null.
                val count = data?.get("stops")?.asInt
                Toast.makeText(this@RoutePlanActivity, "Plan created: " + count + " stops", Toast.LENGTH_SHORT).show()
                // The list is fetched again rather than updated locally, so it shows what the
                // server holds.
                load()
            } else {
                Toast.makeText(this@RoutePlanActivity, "Failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showDate() {
        // Reloads the plans for today
        load()
    }
}
