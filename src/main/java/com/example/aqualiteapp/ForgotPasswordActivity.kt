/*
 * Collects an email address, validates it, and asks the backend to send a password reset link,
 * closing the screen once the request succeeds.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityForgotPasswordBinding
import com.example.aqualiteapp.network.ForgotPasswordRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.ValidationUtils
import kotlinx.coroutines.launch

/** Asks the backend to email a password reset link (POST auth/forgot-password). */
class ForgotPasswordActivity : AppCompatActivity() {

    private lateinit var binding: ActivityForgotPasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnSendReset.setOnClickListener { sendResetLink() }
    }

    private fun sendResetLink() {
        val email = binding.etEmail.text.toString().trim()
        // ValidationUtils receives the input layout along with the text, and an address it rejects
        // stops the request here.
        if (!ValidationUtils.isValidEmail(binding.tilEmail, email)) return
        // The button stays disabled while the request runs, so repeated taps cannot send duplicate
        // requests; finally re-enables it after success, failure or exception.
        binding.btnSendReset.isEnabled = false
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.forgotPassword(ForgotPasswordRequest(email))
                val msg = if (resp.isSuccessful) "Reset link sent to $email" else "Could not send reset link"
                Toast.makeText(this@ForgotPasswordActivity, msg, Toast.LENGTH_LONG).show()
                // Only a successful response closes the screen; an error status leaves it open for
                // another try.
                if (resp.isSuccessful) finish()
            } catch (e: Exception) {
                Toast.makeText(this@ForgotPasswordActivity, "Network error: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                binding.btnSendReset.isEnabled = true
            }
        }
    }
}
