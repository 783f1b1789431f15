/*
 * Signs a user in with a phone number and a one-time code. The country picker builds the full
 * number from the phone field. One button asks the server to send a code, and the other submits
 * that code for verification. Each request runs in a lifecycleScope coroutine, disables its own
 * button while in flight, re-enables it in finally, and reports server messages or exceptions as
 * toasts. On a verified response, the body goes to SocialAuthHelper, which stores the session
 * through sessionManager and then navigates onward.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.auth.SocialAuthHelper
import com.example.aqualiteapp.databinding.ActivityOtpLoginBinding
import com.example.aqualiteapp.network.OtpRequestBody
import com.example.aqualiteapp.network.OtpVerifyRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.AuthMotion
import com.example.aqualiteapp.utils.SessionManager
import kotlinx.coroutines.launch

class OtpLoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityOtpLoginBinding
    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        binding = ActivityOtpLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AuthMotion.enter(binding.authContent)
        // The keyboard and system-bar insets are combined, so the bottom padding follows whichever
        // is taller. The keyboard height applies when it is open, and the navigation bar height
        // otherwise. This keeps the buttons above the keyboard while leaving the other three
        // paddings untouched.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v: View, insets: WindowInsetsCompat ->
            val bars = insets.getInsets(
                WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars()
            )
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bars.bottom)
            insets
        }

        sessionManager = SessionManager(this)
        // Registering the field lets fullNumberWithPlus combine the selected country code with the
        // digits typed into etPhone.
        binding.ccp.registerCarrierNumberEditText(binding.etPhone)

        binding.btnSendOtp.setOnClickListener { sendOtp() }
        binding.btnVerifyOtp.setOnClickListener { verifyOtp() }
        binding.tvBackToLogin.setOnClickListener { finish() }
    }

    private fun phone(): String = binding.ccp.fullNumberWithPlus

    /**
     * The length counts the plus sign and country code as well. For example, "+1555123" is 8
     * characters and passes, while "+15551" fails and shows the field error.
     */
    private fun validPhone(): Boolean {
        if (phone().length < 8) {
            binding.tilPhone.error = "Enter a valid phone number"
            return false
        }
        return true
    }

    private fun sendOtp() {
        if (!validPhone()) return
        binding.tilPhone.error = null
        binding.btnSendOtp.isEnabled = false
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.apiService.requestOtp(OtpRequestBody(phone(), "login"))
                val body = response.body()
                val msg = if (response.isSuccessful) {
                    // When the server includes debug_code, the toast shows the code itself instead
                    // of a plain confirmation.
                    val debug = body?.get("debug_code")?.asString
                    if (debug != null) "Code: $debug (dev SMS)" else "Code sent"
                } else {
                    // A failed response falls back to a fixed message when the body or its message
                    // field is absent.
                    body?.get("message")?.asString ?: "Could not send code"
                }
                Toast.makeText(this@OtpLoginActivity, msg, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                Toast.makeText(this@OtpLoginActivity, "Network error: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                binding.btnSendOtp.isEnabled = true
            }
        }
    }

    private fun verifyOtp() {
        if (!validPhone()) return
        // The code is trimmed, and anything shorter than 4 characters is rejected before a request
        // is made.
        val code = binding.etOtpCode.text?.toString()?.trim().orEmpty()
        if (code.length < 4) {
            binding.tilOtpCode.error = "Enter the code you received"
            return
        }
        binding.tilOtpCode.error = null
        binding.btnVerifyOtp.isEnabled = false
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.apiService.verifyOtp(
                    OtpVerifyRequest(phone(), code, "login")
                )
                val body = response.body()
                // The checks short-circuit, so persistSession runs only when success is true. If
                // it returns false, the code falls through to the error toast instead of
                // navigating.
                if (response.isSuccessful && body != null && body.get("success")?.asBoolean == true &&
                    SocialAuthHelper.persistSession(this@OtpLoginActivity, body, sessionManager)
                ) {
                    SocialAuthHelper.navigateAfterAuth(this@OtpLoginActivity, body)
                } else {
                    val msg = body?.get("message")?.asString ?: "Invalid code"
                    Toast.makeText(this@OtpLoginActivity, msg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@OtpLoginActivity, "Network error: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                binding.btnVerifyOtp.isEnabled = true
            }
        }
    }
}
