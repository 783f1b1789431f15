/*
 * Shows the app's settings: it reads the stored language, theme and toggle values from the app
 * preferences once, puts them on chips and switches, then writes each later change back. The local
 * loaded flag links the two steps, since the language, theme, biometric and PIN listeners ignore
 * changes until it is set. Language and theme choices are stored, applied at once and followed by
 * recreate(). Security switches also update SessionManager or open LockActivity, and the push
 * switch connects or disconnects WebSocketManager.
 */
package com.example.aqualiteapp.features.settings

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.R
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivitySettingsBinding
import com.example.aqualiteapp.features.lock.LockActivity
import com.example.aqualiteapp.utils.BiometricHelper
import com.example.aqualiteapp.utils.LocaleHelper
import com.example.aqualiteapp.utils.SessionManager
import com.example.aqualiteapp.utils.ThemeUtils
import com.example.aqualiteapp.utils.WebSocketManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SettingsActivity : BaseActivity() {
    private lateinit var binding: ActivitySettingsBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater); setContentView(binding.root)
        val prefs = (application as AqualiteApp).appContainer.appPreferences
        // The listeners below ignore changes until the stored values have been shown. They are shown
        // in a posted task, after the views restore their saved state, so a restored chip is never
        // taken for a choice.
        var loaded = false

        lifecycleScope.launch(Dispatchers.Main) {
            // Each first() suspends until its flow emits and takes that one value, so all six are
            // read in turn before any view is touched.
            val lang = prefs.language.first(); val theme = prefs.themeMode.first()
            val bio = prefs.biometricEnabled.first(); val pin = prefs.pinEnabled.first()
            val analytics = prefs.analyticsEnabled.first(); val push = prefs.pushEnabled.first()
            binding.switchBiometric.isChecked = bio; binding.switchPin.isChecked = pin
            binding.switchAnalytics.isChecked = analytics; binding.switchPush.isChecked = push
            // Any code other than the five listed, such as a stored "de", selects the English
            // chip.
            val chipId = when(lang) { "sw"->R.id.chipSw; "fr"->R.id.chipFr; "ar"->R.id.chipAr; "hi"->R.id.chipHi; "zh"->R.id.chipZh; else->R.id.chipEn }
            binding.chipGroupLang.check(chipId)
            // Only "light" and "dark" have their own chips; any other stored mode shows the system
            // chip.
            binding.chipGroupTheme.check(when(theme){ "light"->R.id.chipLight; "dark"->R.id.chipDark; else->R.id.chipSystem })
            loaded = true
        }

        binding.chipGroupLang.setOnCheckedStateChangeListener { _, ids ->
            if (!loaded) return@setOnCheckedStateChangeListener
            // When no chip is checked, firstOrNull() gives null and the language falls back to
            // "en", matching the default in the display step.
            val lang = when(ids.firstOrNull()){ R.id.chipSw->"sw"; R.id.chipFr->"fr"; R.id.chipAr->"ar"; R.id.chipHi->"hi"; R.id.chipZh->"zh"; else->"en" }
            // The language is also cached in plain shared preferences so it can be read synchronously at startup
            lifecycleScope.launch { prefs.setLanguage(lang); getSharedPreferences("AqualitePrefs", MODE_PRIVATE).edit().putString("language_cache",lang).apply(); LocaleHelper.applyLocale(this@SettingsActivity,lang); recreate() }
        }
        binding.chipGroupTheme.setOnCheckedStateChangeListener { _, ids ->
            if (!loaded) return@setOnCheckedStateChangeListener
            // An empty selection or the system chip both store "system".
            val mode = when(ids.firstOrNull()){ R.id.chipLight->"light"; R.id.chipDark->"dark"; else->"system" }
            // recreate() runs after the mode is saved, so the rebuilt activity reads the new value
            // in its display step.
            lifecycleScope.launch { prefs.setThemeMode(mode); ThemeUtils.applyTheme(mode); recreate() }
        }

        // Biometric changes are written both to the preferences and to this SessionManager, so
        // both keep the same flag.
        val sm = SessionManager(this)
        binding.switchBiometric.setOnCheckedChangeListener { _, on ->
            if (!loaded) return@setOnCheckedChangeListener
            // Resetting the switch to off fires this listener again with on false, which stores
            // false through the else branch.
            if (on) { if (!BiometricHelper.canAuthenticate(this)) { binding.switchBiometric.isChecked=false; Toast.makeText(this,getString(R.string.no_biometric),Toast.LENGTH_SHORT).show(); return@setOnCheckedChangeListener }
                // The flag is stored only after a successful prompt; on error the switch is reset
                // on the UI thread, which also runs the off branch.
                BiometricHelper.authenticate(this,getString(R.string.biometric_login),getString(R.string.use_fingerprint_to_sign_in),{ lifecycleScope.launch{ prefs.setBiometricEnabled(true); sm.setBiometricEnabled(true) } },{ err -> runOnUiThread { binding.switchBiometric.isChecked=false; Toast.makeText(this,err,Toast.LENGTH_SHORT).show() } })
            } else lifecycleScope.launch { prefs.setBiometricEnabled(false); sm.setBiometricEnabled(false) }
        }
        // Turning the PIN off is stored at once; turning it on opens LockActivity in setup mode,
        // which stores the flag once the PIN is set.
        binding.switchPin.setOnCheckedChangeListener { _, on -> if (!loaded) return@setOnCheckedChangeListener; if (!on) lifecycleScope.launch { prefs.setPinEnabled(false) }; if (on) startActivity(Intent(this,LockActivity::class.java).putExtra("setup",true)) }
        binding.switchAnalytics.setOnCheckedChangeListener { _, on -> lifecycleScope.launch { prefs.setAnalyticsEnabled(on) } }
        // Turning push on reconnects only when a non-blank FCM token is stored; otherwise only the
        // flag is saved.
        binding.switchPush.setOnCheckedChangeListener { _, on -> lifecycleScope.launch { prefs.setPushEnabled(on); if (!on) WebSocketManager.disconnect() else { val t=prefs.fcmToken.first(); if(!t.isNullOrBlank()) WebSocketManager.connect(this@SettingsActivity,t) } } }

        // Each button below opens its own settings screen with no extras.
        binding.btnSecurity.setOnClickListener { startActivity(Intent(this, SecurityActivity::class.java)) }
        binding.btnNotifs.setOnClickListener { startActivity(Intent(this, NotifPrefsActivity::class.java)) }
        binding.btnDisplay.setOnClickListener { startActivity(Intent(this, DisplayActivity::class.java)) }
        binding.btnDelivery.setOnClickListener { startActivity(Intent(this, DeliveryPrefsActivity::class.java)) }
        binding.btnPayment.setOnClickListener { startActivity(Intent(this, PaymentPrefsActivity::class.java)) }
    }
}
