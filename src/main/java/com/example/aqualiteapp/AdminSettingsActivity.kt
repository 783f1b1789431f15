/*
 * An admin screen loads server settings, fills three text fields from the "global" group, and
 * writes each field back as its own save request. load() runs once from onCreate, and Save stays
 * disabled until a load gets a successful response. Each network call runs on the IO dispatcher
 * inside lifecycleScope, and any exception there is turned into a null response.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityAdminSettingsBinding
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminSettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnSave.setOnClickListener { save() }
        binding.btnSave.isEnabled = false
        binding.btnBackup.setOnClickListener {
            // The dollar sign is escaped so Kotlin shows the shell command as text instead of
            // reading it as a string template; the dialog only shows instructions and runs
            // nothing.
            AlertDialog.Builder(this)
                .setTitle("Database backup")
                .setMessage("To back up the database, run from the server:\n\nmysqldump -u aqualite -p aqualite_db > backup_\$(date +%F).sql")
                .setPositiveButton("Got it", null).show()
        }
        load()
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Network errors become null; a failed load shows a message and keeps Save disabled.
            val res = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.getSettings() } catch (e: Exception) { null } }
            binding.progress.visibility = View.GONE
            if (res?.isSuccessful != true) { Toast.makeText(this@AdminSettingsActivity, "Could not load settings", Toast.LENGTH_SHORT).show(); return@launch }
            binding.btnSave.isEnabled = true
            // The body is read as scope to key to value. A missing, JSON-null or wrongly shaped
            // "settings" field gives null, so the fields fall back to their defaults. For example,
            // {"settings":{"global":{"support_phone":"123"}}} sets phone to 123, email to empty
            // and version to 1.0.0.
            val settings = res?.body()?.let { obj ->
                if (obj.has("settings") && !obj.get("settings").isJsonNull)
                    runCatching {
                        JsonExt.gson.fromJson<Map<String, Map<String, String>>>(obj.get("settings"),
                            object : TypeToken<Map<String, Map<String, String>>>() {}.type)
                    }.getOrNull()
                else null
            }
            val global: Map<String, String> = settings?.get("global") ?: emptyMap()
            binding.etSupportPhone.setText(global["support_phone"] ?: "")
            binding.etSupportEmail.setText(global["support_email"] ?: "")
            binding.etMinVersion.setText(global["min_app_version"] ?: "1.0.0")
        }
    }

    private fun save() {
        // Values are trimmed, and empty strings are still sent as values.
        val pairs = listOf(
            "support_phone" to binding.etSupportPhone.text.toString().trim(),
            "support_email" to binding.etSupportEmail.text.toString().trim(),
            "min_app_version" to binding.etMinVersion.text.toString().trim()
        )
        lifecycleScope.launch {
            var allOk = true
            // Keys are saved one after another. A failed key does not stop the rest, so two
            // successes and one failure leave a partial save and show "Some failed".
            for ((k, v) in pairs) {
                val r = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.saveSetting(mapOf("scope" to "global", "key" to k, "value" to v)) } catch (e: Exception) { null } }
                if (r == null || !r.isSuccessful) allOk = false
            }
            Toast.makeText(this@AdminSettingsActivity, if (allOk) "Saved" else "Some failed", Toast.LENGTH_SHORT).show()
        }
    }
}
