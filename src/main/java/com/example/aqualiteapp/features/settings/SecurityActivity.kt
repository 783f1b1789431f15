/*
 * A security settings screen whose buttons open the password, PIN, blocked-users and login
 * screens, toggle two-factor on the server, turn on biometric sign-in, export account data to a
 * file and delete the account. Each network call runs on Dispatchers.IO inside lifecycleScope and
 * turns any exception into null, so a failure reaches the user as a toast and never as a crash.
 * The login history is fetched once in onCreate and drawn as plain TextViews. Logout-all and a
 * successful deletion both clear the session, start LoginActivity in a fresh task and finish this
 * screen.
 */
package com.example.aqualiteapp.features.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.BlockedActivity
import com.example.aqualiteapp.ChangePasswordActivity
import com.example.aqualiteapp.LoginActivity
import com.example.aqualiteapp.R
import com.example.aqualiteapp.databinding.ActivitySecurityBinding
import com.example.aqualiteapp.features.lock.LockActivity
import com.example.aqualiteapp.models.LoginHistoryEntry
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.BiometricHelper
import com.example.aqualiteapp.utils.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SecurityActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySecurityBinding
    /**
     * Assigned in onCreate before any listener is set, so every click handler sees it initialised.
     */
    lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySecurityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)

        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.btnChangePass.setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }
        binding.btnPin.setOnClickListener {
            startActivity(Intent(this, LockActivity::class.java).putExtra("setup", true))
        }
        binding.btn2fa.setOnClickListener {
            // The toggle takes two round trips: it reads the server value, then writes its
            // negation, so it follows the server state and not anything held locally; a server
            // value of false sends true and shows "2FA enabled".
            lifecycleScope.launch {
                // Fetch current state, then toggle server-side
                val current = withContext(Dispatchers.IO) {
                    try {
                        // A null body gives null, which counts as a failure below, while a body
                        // without the key gives false, so the toggle then enables 2FA.
                        RetrofitClient.apiService.getSecuritySettings().body()
                            ?.let { it.get("two_factor_enabled")?.asBoolean ?: false }
                    } catch (e: Exception) { null }
                }
                // A failed or unreadable fetch leaves the setting untouched.
                if (current == null) {
                    Toast.makeText(this@SecurityActivity, "Failed to update 2FA", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                val newState = !current
                val r = withContext(Dispatchers.IO) {
                    try { RetrofitClient.apiService.updateSecuritySettings(mapOf("two_factor_enabled" to newState)) }
                    catch (e: Exception) { null }
                }
                // r is null when the call threw, so both an exception and a non-2xx status lead to
                // the failure toast.
                if (r?.isSuccessful == true)
                    Toast.makeText(this@SecurityActivity, if (newState) "2FA enabled" else "2FA disabled", Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(this@SecurityActivity, "Failed to update 2FA", Toast.LENGTH_SHORT).show()
            }
        }
        binding.btnBiometric.setOnClickListener {
            if (BiometricHelper.canAuthenticate(this)) {
                BiometricHelper.authenticate(
                    this,
                    getString(R.string.biometric_login),
                    getString(R.string.use_fingerprint_to_sign_in),
                    {
                        // Persist into AqualiteApp preferences
                        lifecycleScope.launch {
                            // Only the success callback writes the flag, to both the app
                            // preferences and the session; the error callback leaves both
                            // unchanged.
                            val prefs = (application as AqualiteApp).appContainer.appPreferences
                            prefs.setBiometricEnabled(true)
                            session.setBiometricEnabled(true)
                            runOnUiThread {
                                Toast.makeText(this@SecurityActivity, "Biometric enabled", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    { err ->
                        runOnUiThread { Toast.makeText(this, err, Toast.LENGTH_SHORT).show() }
                    },
                )
            } else {
                Toast.makeText(this, getString(R.string.no_biometric), Toast.LENGTH_SHORT).show()
            }
        }
        binding.btnBlocked.setOnClickListener { startActivity(Intent(this, BlockedActivity::class.java)) }
        binding.btnLogoutAll.setOnClickListener {
            // The session is cleared first; NEW_TASK with CLEAR_TASK empties the back stack, so
            // Back cannot return to screens that were open before logout.
            session.logoutAll()
            startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
        binding.btnDeleteAccount.setOnClickListener { confirmDeletion() }
        binding.btnExport.setOnClickListener {
            lifecycleScope.launch {
                val r = withContext(Dispatchers.IO) {
                    try { RetrofitClient.apiService.exportData() } catch (e: Exception) { null }
                }
                // A failed call or a response without "export" writes no file and shows a
                // failure toast.
                val json = r?.body()?.get("export")?.toString()
                if (json == null) {
                    Toast.makeText(this@SecurityActivity, "Export failed", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // Each export gets a new file named with the current time in milliseconds, inside
                // the app's own external files directory, so earlier exports are kept.
                val f = java.io.File(getExternalFilesDir(null), "aqualite_export_${System.currentTimeMillis()}.json")
                f.writeText(json)
                runOnUiThread {
                    Toast.makeText(this@SecurityActivity, "Exported to ${f.absolutePath}", Toast.LENGTH_LONG).show()
                }
            }
        }
        loadHistory()
    }

    /**
     * Shows the spinner, fetches off the main thread and hides the spinner whatever the outcome.
     * An exception, a null body, a missing or JSON-null "history", or a parse error all end as an
     * empty list, which shows "No logins yet."
     */
    private fun loadHistory() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                try { RetrofitClient.apiService.getLoginHistory() } catch (e: Exception) { null }
            }
            binding.progress.visibility = View.GONE
            val list = res?.body()?.get("history")?.takeIf { !it.isJsonNull }?.let { el ->
                runCatching { JsonExt.gson.fromJson<List<LoginHistoryEntry>>(el, object : com.google.gson.reflect.TypeToken<List<LoginHistoryEntry>>() {}.type) }.getOrNull()
            } ?: emptyList()
            // The old rows are cleared before new ones are added, so calling this again does not
            // duplicate entries.
            binding.container.removeAllViews()
            list.forEach { entry ->
                val tv = TextView(this@SecurityActivity).apply {
                    // A null device shows "Device". The timestamp keeps its first 16 characters
                    // with 'T' replaced by a space, so an ISO value keeps its date, hours and
                    // minutes and drops seconds and zone.
                    text = "${if (entry.success) "✅" else "❌"} ${entry.device ?: "Device"} · ${entry.created_at.take(16).replace('T', ' ')}"
                    // These padding values are raw pixels, not dp.
                    setPadding(16, 12, 16, 12)
                }
                binding.container.addView(tv)
            }
            if (list.isEmpty()) binding.container.addView(TextView(this@SecurityActivity).apply {
                text = "No logins yet."; setPadding(16, 12, 16, 12)
            })
        }
    }

    private fun confirmDeletion() {
        val et = android.widget.EditText(this).apply { hint = "Reason for leaving (min 3 chars)" }
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(R.string.delete_account)
            .setMessage(R.string.delete_account_confirm)
            .setView(et)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton("DELETE PERMANENTLY") { _, _ ->
                val reason = et.text.toString().trim()
                // The reason is trimmed before the check, so "  ok " becomes "ok" (2 characters)
                // and is rejected. The default positive button has already closed the dialog, so
                // the user must open it again.
                if (reason.length < 3) {
                    Toast.makeText(this, "Please provide a valid reason", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    val r = withContext(Dispatchers.IO) {
                        // The reason goes into the call twice: as the first argument and in the
                        // body map.
                        try { RetrofitClient.apiService.deleteAccount(reason, mapOf("reason" to reason)) }
                        catch (e: Exception) { null }
                    }
                    if (r?.isSuccessful == true) {
                        // Unlike logout-all, this calls logout(), then sends the user to login
                        // through the same clear-task launch.
                        session.logout()
                        startActivity(Intent(this@SecurityActivity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        finish()
                    } else {
                        // r?.code() prints "null" when the call threw; otherwise it shows the HTTP
                        // status, for example "Deletion failed: 403".
                        Toast.makeText(this@SecurityActivity, "Deletion failed: ${r?.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }
}
