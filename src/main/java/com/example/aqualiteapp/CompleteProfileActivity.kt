/*
 * Collects name, email and phone to finish the user's profile, optionally verifying the phone by
 * one-time code before saving it to the server and the local session. onCreate prefills name and
 * email from SessionManager and ties the country picker to the phone field. sendOtp asks the
 * server to send a code. saveProfile checks a 6-digit code if one was entered, then updates the
 * profile, and only on success rewrites the session and opens MainActivity. Skip opens
 * MainActivity without saving anything.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityCompleteProfileBinding
import com.example.aqualiteapp.network.OtpRequestBody
import com.example.aqualiteapp.network.OtpVerifyRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.network.UpdateProfileRequest
import com.example.aqualiteapp.utils.AuthMotion
import com.example.aqualiteapp.utils.SessionManager
import kotlinx.coroutines.launch

class CompleteProfileActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCompleteProfileBinding
    private lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCompleteProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AuthMotion.enter(binding.authContent)
        session = SessionManager(this)

        // Binding the phone field to the country picker lets ccp.fullNumberWithPlus return the
        // dialling code plus the typed digits, which is how both sendOtp and saveProfile read the
        // number.
        binding.ccp.registerCarrierNumberEditText(binding.etPhone)
        binding.etFullName.setText(session.getUserName())
        binding.etEmail.setText(session.getUserEmail())

        binding.btnSendOtp.setOnClickListener { sendOtp() }
        binding.btnSave.setOnClickListener { saveProfile() }
        binding.btnSkip.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun sendOtp() {
        val phone = binding.ccp.fullNumberWithPlus
        // The length counts the plus sign and country code, so "+44" followed by four digits
        // (length 7) is rejected.
        if (phone.length < 8) {
            Toast.makeText(this, "Enter a valid phone", Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            try {
                // The same "verify" purpose string is sent again with verifyOtp in saveProfile.
                val resp = RetrofitClient.apiService.requestOtp(OtpRequestBody(phone, "verify"))
                val body = resp.body()
                if (resp.isSuccessful) {
                    // If the response body carries a debug_code field, its value is shown in a
                    // long toast in place of the plain confirmation.
                    val debug = body?.get("debug_code")?.asString
                    Toast.makeText(
                        this@CompleteProfileActivity,
                        if (debug != null) "Code: $debug (dev SMS)" else "OTP sent",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(this@CompleteProfileActivity, "Could not send OTP", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Network or parsing failures land here and show the exception message directly.
                Toast.makeText(this@CompleteProfileActivity, e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun saveProfile() {
        val name = binding.etFullName.text?.toString()?.trim().orEmpty()
        val email = binding.etEmail.text?.toString()?.trim().orEmpty()
        val phone = binding.ccp.fullNumberWithPlus
        val code = binding.etOtp.text?.toString()?.trim().orEmpty()
        // Email is optional; only the name and the same 8-character phone check as sendOtp are
        // enforced.
        if (name.isBlank() || phone.length < 8) {
            Toast.makeText(this, "Name and phone are required", Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            try {
                // The phone is only verified when a full 6-digit code was entered
                if (code.length == 6) {
                    val verifyResp = RetrofitClient.apiService.verifyOtp(
                        OtpVerifyRequest(phone, code, "verify", name)
                    )
                    // A rejected code returns from the coroutine before updateProfile, so neither
                    // the server nor the session is changed.
                    if (!verifyResp.isSuccessful) {
                        Toast.makeText(this@CompleteProfileActivity, "Invalid or expired code", Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                }
                val resp = RetrofitClient.apiService.updateProfile(
                    UpdateProfileRequest(name, phone, email)
                )
                if (resp.isSuccessful) {
                    // The session is rewritten only after the server accepts the update. Id and
                    // role are carried over unchanged, and a blank email falls back to the stored
                    // one, so clearing the field keeps the old local value.
                    session.saveUserRaw(
                        session.getUserId(),
                        name,
                        email.ifBlank { session.getUserEmail() },
                        phone,
                        session.getRole()
                    )
                    Toast.makeText(this@CompleteProfileActivity, "Profile saved", Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this@CompleteProfileActivity, MainActivity::class.java))
                    finish()
                } else {
                    Toast.makeText(this@CompleteProfileActivity, "Could not save profile", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // An exception from either call ends here and leaves the session untouched.
                Toast.makeText(this@CompleteProfileActivity, e.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
