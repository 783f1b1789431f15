/*
 * Shows a maintenance screen with a looping spinning icon, a message, a countdown toward an
 * expected end time and a button that dials support. The message and ETA come from the launching
 * intent's "message", "eta" and "start_time" extras, or from the server's global settings when
 * both message and eta are blank. When the countdown ends or the user taps retry,
 * checkStatusAndProceed fetches the settings again. Once maintenance_enabled is no longer "1", it
 * opens MainActivity or LoginActivity based on the session and closes this screen. supportPhone
 * starts with a default, may be replaced by the server value, and is read each time the dial
 * button is used.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityMaintenanceBinding
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MaintenanceActivity : BaseActivity() {

    private lateinit var binding: ActivityMaintenanceBinding
    /**
     * Kept so that starting a new countdown, or destroying the activity, can cancel the one
     * already running.
     */
    private var countdownTimer: CountDownTimer? = null
    private lateinit var sessionManager: SessionManager
    /**
     * Used for both the button label and the dial intent; loadMaintenanceDetails overwrites it
     * only when the server sends support_phone.
     */
    private var supportPhone = "+254700000000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMaintenanceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs after inflation because the animation reads binding.
        startIconAnimation()

        // Intercept back navigation and ask before closing the app
        onBackPressedDispatcher.addCallback(this) {
            // This callback replaces the default back handling, so back never simply finishes this
            // screen; only "Close App" ends it, and finishAffinity also closes the activities
            // below it in the task.
            MaterialAlertDialogBuilder(this@MaintenanceActivity)
                .setTitle("Close Aqualite?")
                .setMessage("The system is still under maintenance. We will notify you when it's back.")
                .setNegativeButton("Stay", null)
                .setPositiveButton("Close App") { _, _ -> finishAffinity() }
                .show()
        }

        // Must be set before a countdown finishes or retry is tapped, because
        // checkStatusAndProceed reads it.
        sessionManager = SessionManager(this)

        val msgFromIntent = intent.getStringExtra("message")
        val etaFromIntent = intent.getStringExtra("eta")
        val startFromIntent = intent.getStringExtra("start_time")

        // The server is queried only when both extras are blank. If just one is given, the missing
        // part keeps its layout default, and the support label is not updated.
        if (msgFromIntent.isNullOrBlank() && etaFromIntent.isNullOrBlank()) {
            loadMaintenanceDetails()
        } else {
            msgFromIntent?.takeIf { it.isNotBlank() }?.let {
                binding.tvMaintenanceMessage.text = it
            }
            etaFromIntent?.takeIf { it.isNotBlank() }
                ?.let { startCountdown(it, startFromIntent) }
        }

        binding.btnRetry.setOnClickListener { checkStatusAndProceed() }
        binding.btnEmergencyContact.setOnClickListener { dialSupport() }
    }

    /**
     * Each two-second turn starts the next one from its end action, so the spin repeats until
     * onDestroy cancels the animator.
     */
    private fun startIconAnimation() {
        binding.ivMaintenanceIcon.animate()
            .rotationBy(360f)
            .setDuration(2000)
            .setInterpolator(LinearInterpolator())
            .withEndAction { startIconAnimation() }
            .start()
    }

    private fun loadMaintenanceDetails() {
        lifecycleScope.launch {
            // A null body, a missing or null "settings" entry, a parse failure and a network
            // exception all become an empty map here, so the UI code below keeps its defaults.
            val globalSettings = withContext(Dispatchers.IO) {
                try {
                    val response = RetrofitClient.apiService.getSettings()
                    val json = response.body()
                    val all = if (json == null) null
                    else if (json.has("settings") && !json["settings"].isJsonNull)
                        runCatching {
                            // Reads settings as group name to string key-value pairs; only the
                            // "global" group is used.
                            JsonExt.gson.fromJson(
                                json["settings"],
                                object : TypeToken<Map<String, Map<String, String>>>() {}.type
                            ) as Map<String, Map<String, String>>
                        }.getOrNull()
                    else null

                    all?.get("global") ?: emptyMap()
                } catch (e: Exception) {
                    emptyMap()
                }
            }

            // When the key is absent, the current text is kept.
            binding.tvMaintenanceMessage.text =
                globalSettings["maintenance_message"] ?: binding.tvMaintenanceMessage.text

            val eta   = globalSettings["maintenance_eta"]
            val start = globalSettings["maintenance_start"]
            if (!eta.isNullOrBlank()) startCountdown(eta, start)
            else binding.layoutCountdown.visibility = View.GONE

            supportPhone = globalSettings["support_phone"] ?: supportPhone
            binding.btnEmergencyContact.text = "Contact support: $supportPhone"
        }
    }

    // Progress is measured from the server start time, or from one hour before the ETA when none is given
    private fun startCountdown(eta: String, startTime: String?) {
        // Stops any earlier timer so two timers never write to the same views.
        countdownTimer?.cancel()

        val endTime: Long
        val trueStart: Long
        val now = System.currentTimeMillis()

        try {
            // The pattern has no zone, so times are read in the device's default time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            endTime   = sdf.parse(eta)?.time ?: return
            // Example: eta "2030-01-01T12:00:00" with no start gives trueStart 11:00 the same day,
            // so totalDuration is 3,600,000 ms.
            trueStart = startTime?.takeIf { it.isNotBlank() }?.let { sdf.parse(it)?.time } ?: (endTime - 3_600_000L)
        } catch (e: Exception) {
            binding.layoutCountdown.visibility = View.GONE
            return
        }

        val totalDuration = endTime - trueStart
        val timeLeft      = endTime - now

        // When the ETA has already passed, no timer starts, so no automatic status check happens
        // either.
        if (timeLeft <= 0) {
            binding.layoutCountdown.visibility = View.GONE
            return
        }

        binding.layoutCountdown.visibility = View.VISIBLE

        countdownTimer = object : CountDownTimer(timeLeft, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 93,784,000 ms left is 93,784 s, which shows as 01 days, 02 hours, 03
                // minutes and 04 seconds.
                val totalSecs = millisUntilFinished / 1_000
                val days  = totalSecs / 86_400
                val hours = (totalSecs % 86_400) / 3_600
                val mins  = (totalSecs % 3_600) / 60
                val secs  = totalSecs % 60

                binding.tvDays.text    = String.format("%02d", days)
                binding.tvHours.text   = String.format("%02d", hours)
                binding.tvMinutes.text = String.format("%02d", mins)
                binding.tvSeconds.text = String.format("%02d", secs)

                val elapsed  = totalDuration - millisUntilFinished
                // Progress is on a 0–1000 scale. Example: with totalDuration 3,600,000 and 900,000
                // ms left, elapsed is 2,700,000, which gives 750.
                val progress = (elapsed.toFloat() / totalDuration * 1000).toInt()
                binding.progressCountdown.progress = progress
            }

            // When the countdown reaches zero, it triggers the same server check as the retry
            // button.
            override fun onFinish() {
                binding.layoutCountdown.visibility = View.GONE
                binding.progressCountdown.progress = 1000
                checkStatusAndProceed()
            }
        }.start()
    }

    private fun dialSupport() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        val intent = Intent(Intent.ACTION_DIAL).apply {
            data = Uri.parse("tel:$supportPhone")
        }
        startActivity(intent)
    }

    /**
     * Fetches settings; if maintenance has ended, routes the user to the right screen:
     *  - Not logged in  → LoginActivity
     *  - Logged in      → MainActivity
     */
    private fun checkStatusAndProceed() {
        // Shown right away, before the request, so the tap gets immediate feedback.
        Toast.makeText(this, "Checking server status…", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            val isMaintenance = withContext(Dispatchers.IO) {
                try {
                    val response = RetrofitClient.apiService.getSettings()
                    val json = response.body()
                    // Parses the response the same way as loadMaintenanceDetails.
                    val all = if (json == null) null
                    else if (json.has("settings") && !json["settings"].isJsonNull)
                        runCatching {
                            JsonExt.gson.fromJson(
                                json["settings"],
                                object : TypeToken<Map<String, Map<String, String>>>() {}.type
                            ) as Map<String, Map<String, String>>
                        }.getOrNull()
                    else null

                    // Only the exact string "1" counts as ongoing maintenance; a missing group or
                    // key, a null body or a failed parse all count as ended.
                    all?.get("global")?.get("maintenance_enabled") == "1"
                } catch (e: Exception) {
                    false // if network fails, let user through
                }
            }

            if (!isMaintenance) {
                Toast.makeText(this@MaintenanceActivity, "Systems back online! Welcome back.", Toast.LENGTH_SHORT).show()

                val isLoggedIn = sessionManager.isLoggedIn()

                if (isLoggedIn) {
                    startActivity(Intent(this@MaintenanceActivity, MainActivity::class.java))
                } else {
                    startActivity(Intent(this@MaintenanceActivity, LoginActivity::class.java))
                }
                // Removes this screen so back from the next one does not return here.
                finish()
            } else {
                Toast.makeText(
                    this@MaintenanceActivity,
                    "System is still undergoing maintenance. Please try again soon.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onDestroy() {
        // Stops ticks and the icon spin from touching views after the activity is gone.
        countdownTimer?.cancel()
        binding.ivMaintenanceIcon.animate().cancel()
        super.onDestroy()
    }
}
