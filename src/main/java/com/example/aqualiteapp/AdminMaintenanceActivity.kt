/*
 * Lets an admin view and edit the global maintenance settings stored on the server (enabled flag,
 * message and ETA) and preview them in MaintenanceActivity. onCreate wires the buttons, then calls
 * loadSettings, which fetches the settings on the IO dispatcher and fills the form, using built-in
 * defaults for any missing key. Saving reads the form on the main thread and writes each key
 * through saveSettingsRemote, then reports the result with a toast. The save button stays disabled
 * until a load succeeds.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityAdminMaintenanceBinding
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminMaintenanceActivity : BaseActivity() {
    private lateinit var binding: ActivityAdminMaintenanceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminMaintenanceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.btnSaveMaintenance.setOnClickListener {
            saveSettings()
        }
        // Save starts disabled so a form that was never filled from the server cannot overwrite
        // the stored values with defaults; if loading fails, it stays disabled.
        binding.btnSaveMaintenance.isEnabled = false

        binding.btnPreview.setOnClickListener {
            val intent = Intent(this, MaintenanceActivity::class.java)
            // Preview passes the current, possibly unsaved, field contents rather than the stored
            // values.
            intent.putExtra("message", binding.etMessage.text.toString().trim())
            intent.putExtra("eta", binding.etEta.text.toString().trim())
            startActivity(intent)
        }

        loadSettings()
    }

    private fun loadSettings() {
        lifecycleScope.launch {
            val settings = withContext(Dispatchers.IO) { fetchGlobalSettings() }
            if (settings == null) { Toast.makeText(this@AdminMaintenanceActivity, "Could not load maintenance settings", Toast.LENGTH_SHORT).show(); return@launch }
            binding.btnSaveMaintenance.isEnabled = true
            // Only the exact string "1" turns the switch on; a missing key or any other value
            // leaves it off.
            val isEnabled = settings["maintenance_enabled"] == "1"
            binding.switchMaintenance.isChecked = isEnabled
            binding.etMessage.setText(settings["maintenance_message"] ?: "We are upgrading our systems to bring you faster and more reliable water delivery. We will be back online shortly!")
            // MaintenanceActivity counts down to this time, so it is kept as yyyy-MM-dd'T'HH:mm:ss (default: in 30 minutes).
            binding.etEta.setText(settings["maintenance_eta"] ?: SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() + 30 * 60_000L)))
        }
    }

    /**
     * Returns null on any failure, or an empty map when the server has no global settings, so the
     * caller can tell "nothing saved yet" from "could not load".
     */
    private suspend fun fetchGlobalSettings(): Map<String, String>? {
        return try {
            val resp = RetrofitClient.apiService.getSettings()
            // A failed call or a missing body yields null, and the form is left unsaved.
            val obj = resp.body() ?: return null
            // The settings object is parsed as scope -> (key -> value); a parse error is caught
            // below and also yields null.
            val all = if (obj.has("settings") && !obj.get("settings").isJsonNull) {
                JsonExt.gson.fromJson<Map<String, Map<String, String>>>(
                    obj.get("settings"),
                    (object : com.google.gson.reflect.TypeToken<Map<String, Map<String, String>>>() {}).type
                )
            } else null
            // For example, {"settings":{"global":{"maintenance_enabled":"1"}}} yields
            // {maintenance_enabled=1}, so the message and ETA fields fall back to their defaults.
            all?.get("global") ?: emptyMap()
        } catch (_: Exception) {
            null
        }
    }

    private suspend fun saveSettingsRemote(isEnabled: String, message: String, eta: String) {
        // The three keys are sent in order, and the first exception skips the remaining writes
        // and reaches saveSettings.
        RetrofitClient.apiService.saveSetting(mapOf("scope" to "global", "key" to "maintenance_enabled", "value" to isEnabled))
        RetrofitClient.apiService.saveSetting(mapOf("scope" to "global", "key" to "maintenance_message", "value" to message))
        RetrofitClient.apiService.saveSetting(mapOf("scope" to "global", "key" to "maintenance_eta", "value" to eta))
    }

    private fun saveSettings() {
        // The switch is stored as "1" or "0", the same encoding that loadSettings reads back.
        val isEnabled = if (binding.switchMaintenance.isChecked) "1" else "0"
        val message = binding.etMessage.text.toString().trim()
        val eta = binding.etEta.text.toString().trim()

        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) { saveSettingsRemote(isEnabled, message, eta) }
                Toast.makeText(this@AdminMaintenanceActivity, "Maintenance settings saved successfully", Toast.LENGTH_SHORT).show()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (_: Exception) {
                Toast.makeText(this@AdminMaintenanceActivity, "Failed to save maintenance settings", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
