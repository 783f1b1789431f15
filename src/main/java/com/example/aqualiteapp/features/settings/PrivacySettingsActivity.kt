/*
 * Runs a privacy settings screen where three rows each open a single-choice dialog, and the picked
 * option is stored in an in-memory field and shown in that row's label. The read-receipts switch
 * only shows a toast, and another row opens the blocked list. The blocked count is fetched from
 * the server on create and again on every resume, so coming back from the blocked screen refreshes
 * it. The chosen options live only in this activity's fields and reset to "Everyone" when it is
 * recreated.
 */
package com.example.aqualiteapp.features.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.BlockedActivity
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityPrivacySettingsBinding
import com.example.aqualiteapp.models.BlockedUser
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrivacySettingsActivity : BaseActivity() {

    private lateinit var binding: ActivityPrivacySettingsBinding

    /**
     * The defaults match the first dialog option, so each dialog preselects "Everyone" until the
     * user picks another.
     */
    private var lastSeenSetting = "Everyone"
    private var profilePhotoSetting = "Everyone"
    private var aboutSetting = "Everyone"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrivacySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.rowLastSeen.setOnClickListener {
            showChoiceDialog("Who can see my last seen & online", lastSeenSetting) {
                lastSeenSetting = it
                binding.tvLastSeenValue.text = it
            }
        }

        binding.rowProfilePhoto.setOnClickListener {
            showChoiceDialog("Who can see my profile photo", profilePhotoSetting) {
                profilePhotoSetting = it
                binding.tvProfilePhotoValue.text = it
            }
        }

        binding.rowAboutPrivacy.setOnClickListener {
            showChoiceDialog("Who can see my about info", aboutSetting) {
                aboutSetting = it
                binding.tvAboutValue.text = it
            }
        }

        // The checked state is not kept in any field here. Toggling only reports the new state in
        // a toast.
        binding.switchReadReceipts.setOnCheckedChangeListener { _, isChecked ->
            Toast.makeText(this, if (isChecked) "Read receipts enabled" else "Read receipts disabled", Toast.LENGTH_SHORT).show()
        }

        // Navigate to Blocked list
        binding.rowBlocked.setOnClickListener {
            startActivity(Intent(this, BlockedActivity::class.java))
        }

        // Load blocked count
        loadBlockedCount()
    }

    /**
     * This also runs right after onCreate, so a first start sends two requests, and whichever
     * finishes last sets the label.
     */
    override fun onResume() {
        super.onResume()
        loadBlockedCount()
    }

    private fun loadBlockedCount() {
        lifecycleScope.launch {
            // A thrown or non-success request leaves the count as shown. An empty body, a missing
            // or null "blocked" field, or a list Gson cannot parse counts as 0.
            val count = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.apiService.getBlocked()
                    // Returning null makes the elvis after withContext return from launch without
                    // touching the label.
                    if (!resp.isSuccessful) return@withContext null
                    val obj = resp.body()
                    obj?.let {
                        // For example, a body of {"blocked":[{…},{…}]} yields 2, while
                        // {"blocked":null} or no "blocked" key yields 0.
                        val list = if (it.has("blocked") && !it.get("blocked").isJsonNull)
                            runCatching { JsonExt.gson.fromJson<List<BlockedUser>>(it.get("blocked"),
                                object : TypeToken<List<BlockedUser>>() {}.type) }.getOrNull() ?: emptyList()
                        else emptyList()
                        list.size
                    } ?: 0
                } catch (_: Exception) { null }
            } ?: return@launch
            // Both branches give the same form, for example 0 shows "0 contacts" and 3 shows "3
            // contacts".
            binding.tvBlockedCount.text = if (count == 0) "0 contacts" else "$count contacts"
        }
    }

    private fun showChoiceDialog(title: String, current: String, onSelect: (String) -> Unit) {
        val options = arrayOf("Everyone", "My contacts", "Nobody")
        // A current value not in the options makes indexOf return -1, which is clamped to 0 so
        // "Everyone" is preselected.
        val checkedIndex = options.indexOf(current).coerceAtLeast(0)
        AlertDialog.Builder(this)
            .setTitle(title)
            .setSingleChoiceItems(options, checkedIndex) { dialog, which ->
                onSelect(options[which])
                // A tap applies the choice at once and closes the dialog. Cancel closes it without
                // calling onSelect.
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
