/*
 * Runs a PIN screen in one of two modes chosen by an intent extra. In setup mode it stores the
 * entered PIN and turns PIN locking on. Otherwise it checks the PIN, or biometrics when enabled,
 * and on success sets the companion's unlocked flag before finishing. Preferences come from the
 * application's container, and every read or write runs in a lifecycleScope coroutine.
 */
package com.example.aqualiteapp.features.lock

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityLockBinding
import com.example.aqualiteapp.utils.BiometricHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LockActivity : BaseActivity() {
    private lateinit var binding: ActivityLockBinding
    private var setup = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLockBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra defaults to unlock mode.
        setup = intent.getBooleanExtra(EXTRA_SETUP, false)
        binding.tvTitle.text = if (setup) "Create a PIN" else "Unlock Aqualite"

        binding.btnConfirm.setOnClickListener { handle() }

        // If not in setup mode, prompt biometric first when enabled
        if (!setup) {
            val prefs = (application as AqualiteApp).appContainer.appPreferences
            lifecycleScope.launch {
                // first() reads the biometric setting once rather than observing it, and the PIN
                // field stays usable either way.
                if (prefs.biometricEnabled.first()) promptBiometric()
            }
        }
    }

    private fun handle() {
        val pin = binding.etPin.text.toString().trim()
        // Length is checked after trimming, so "  123 " becomes 3 characters and is rejected
        // before preferences are touched.
        if (pin.length < 4) { Toast.makeText(this, "PIN must be at least 4 digits", Toast.LENGTH_SHORT).show(); return }
        val prefs = (application as AqualiteApp).appContainer.appPreferences
        lifecycleScope.launch {
            if (setup) {
                // Both calls run in sequence inside the coroutine, so the PIN is stored before
                // locking is enabled.
                prefs.setPin(pin); prefs.setPinEnabled(true)
                Toast.makeText(this@LockActivity, "PIN set", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                // A wrong PIN leaves the screen open for another try, and unlocked stays
                // unchanged.
                if (prefs.verifyPin(pin)) { unlocked = true; finish() }
                else Toast.makeText(this@LockActivity, "Wrong PIN", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun promptBiometric() {
        // A successful biometric check has the same effect as a correct PIN: it marks the app
        // unlocked and closes the screen.
        BiometricHelper.authenticate(
            this,
            title = "Unlock Aqualite",
            subtitle = "Confirm your identity",
            onSuccess = { unlocked = true; finish() },
            onError = { /* fallthrough — user can enter PIN */ }
        )
    }

    companion object {
        /**
         * Intent key read in onCreate; passing true opens the screen to create a PIN.
         */
        const val EXTRA_SETUP = "setup"

        /** Set once the PIN or biometrics unlock the app; MainActivity's start asks again only until then. */
        var unlocked = false
    }
}
