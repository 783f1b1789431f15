/*
 * Shows a list of online drivers. onCreate inflates the layout and calls load. load fetches
 * drivers off the main thread, reads the "drivers" array and fills the container with one tappable
 * text row per driver, or shows the empty view.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityDriversBinding
import com.example.aqualiteapp.models.Driver
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DriversListActivity : AppCompatActivity() {
  private lateinit var binding: ActivityDriversBinding
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityDriversBinding.inflate(layoutInflater)
    setContentView(binding.root)
    binding.toolbar.setNavigationOnClickListener { finish() }
    load()
  }

  private fun load() {
    binding.progress.isVisible = true
    lifecycleScope.launch {
      // Any exception from the request becomes null, so a failed call ends the same way as an
      // empty list.
      val res = withContext(Dispatchers.IO) {
        try {
          RetrofitClient.apiService.getDrivers(mapOf("online" to "1"))
        } catch (e: Exception) { null }
      }
      binding.progress.isVisible = false
// A missing body, an absent, null or malformed "drivers" field all fall back to emptyList.
val list = res?.body()?.let { obj ->
    if (obj.has("drivers") && !obj.get("drivers").isJsonNull)
        runCatching {
            JsonExt.gson.fromJson<List<Driver>>(
                obj.get("drivers"),
                object : TypeToken<List<Driver>>() {}.type
            )
        }.getOrNull()
    else null
} ?: emptyList()

      // Clearing first stops a repeated load from stacking rows.
      binding.container.removeAllViews()
      if (list.isEmpty()) { binding.empty.isVisible = true; return@launch }
      binding.empty.isVisible = false

      list.forEach { d ->
        val item = TextView(this@DriversListActivity).apply {
  // A null full_name shows "Driver", and a null vehicle_type or plate shows as blank.
  text =
    "\uD83D\uDE9A ${d.full_name ?: "Driver"} \u00B7 \u2B50 ${d.rating} \u00B7 " +
    "${d.vehicle_type ?: ""} ${d.plate ?: ""}"

  setPadding(16, 16, 16, 16)

  setOnClickListener {
    if (!d.phone.isNullOrEmpty()) {
      // This keeps the first three and last two digits of each run of six or more digits, so
      // "5551234567" becomes "555****67".
      val masked = d.phone!!.replace(Regex("(\\d{3})\\d+(\\d{2})"), "$1****$2")
      Toast.makeText(context, "Call via privacy proxy: $masked", Toast.LENGTH_LONG).show()
    }
  }
}

        binding.container.addView(item)
      }
    }
  }
}
