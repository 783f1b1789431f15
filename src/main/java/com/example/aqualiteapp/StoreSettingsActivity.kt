/*
 * Lets a user save a store's opening schedule and a display name to the backend, reporting each
 * outcome with a toast. onCreate inflates the view binding and wires the buttons, and each save
 * handler reads the text fields. The handlers run their Retrofit calls on the IO dispatcher inside
 * lifecycleScope and turn any thrown exception into a failure result.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityStoreSettingsBinding
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StoreSettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityStoreSettingsBinding
    private lateinit var session: SessionManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStoreSettingsBinding.inflate(layoutInflater); setContentView(binding.root)
        session = SessionManager(this)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnSave.setOnClickListener { save() }
        binding.btnSchedule.setOnClickListener { saveSchedule() }
    }
    /**
     * The three settings are sent one after another as store-scope key/value maps of trimmed text.
     * No value is checked, so an empty field is sent as an empty string.
     */
    private fun saveSchedule() {
        val open = binding.etOpen.text.toString().trim()
        val close = binding.etClose.text.toString().trim()
        val slot = binding.etSlots.text.toString().trim()
        // lifecycleScope resumes on the main thread after withContext, so the toast is shown from
        // the UI thread.
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                try {
                    val r1 = RetrofitClient.apiService.saveSetting(mapOf("scope" to "store", "key" to "open_hour", "value" to open))
                    val r2 = RetrofitClient.apiService.saveSetting(mapOf("scope" to "store", "key" to "close_hour", "value" to close))
                    val r3 = RetrofitClient.apiService.saveSetting(mapOf("scope" to "store", "key" to "slot_minutes", "value" to slot))
                    // Success needs all three responses to succeed. An exception in any call
                    // yields false even if earlier calls already saved their values.
                    r1.isSuccessful && r2.isSuccessful && r3.isSuccessful
                } catch (e: Exception) { false }
            }
            Toast.makeText(this@StoreSettingsActivity, if (ok) "Schedule saved" else "Save failed", Toast.LENGTH_SHORT).show()
        }
    }
    private fun save() {
        lifecycleScope.launch {
            val updated = withContext(Dispatchers.IO) {
                // An exception becomes null, and the safe-call check below treats null as a failed
                // save.
                try { RetrofitClient.apiService.updateProfileMap(mapOf("full_name" to binding.etName.text.toString().trim())) } catch (e:Exception){null}
            }
            Toast.makeText(this@StoreSettingsActivity, if (updated?.isSuccessful==true) "Saved" else "Save failed", Toast.LENGTH_SHORT).show()
        }
    }
}
