/*
 * Collects a name, email, phone, password and role, checks them on the device, then sends them
 * through the `adminCreateUser` call with the action "create". `onCreate` sets up the back arrow
 * and the role spinner and hooks the button to `submit`. `submit` validates the input, disables
 * the button and runs the request in `lifecycleScope`. On success the screen closes; otherwise
 * errors go to a field or a toast.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityCreateSellerBinding
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.launch

class CreateSellerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCreateSellerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateSellerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // role picker
        val roles = arrayOf("seller", "driver", "customer", "super_admin")
        // Items keep array order, and the spinner starts on position 0, so "seller" is
        // preselected.
        binding.spinnerRole.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, roles)

        binding.btnCreate.setOnClickListener { submit() }
    }

    private fun submit() {
        // reset errors
        binding.tilName.error = null
        binding.tilEmail.error = null
        binding.tilPhone.error = null
        binding.tilPassword.error = null

        val name = binding.etName.text.toString().trim()
        val email = binding.etEmail.text.toString().trim()
        val phone = binding.etPhone.text.toString().trim()
        // The password is not trimmed, so spaces count toward the 8-character minimum.
        val password = binding.etPassword.text.toString()

        // Every check runs before returning, so all empty or short fields are flagged at once.
        var hasError = false
        if (name.isBlank()) { binding.tilName.error = "Name required"; hasError = true }
        if (email.isBlank()) { binding.tilEmail.error = "Email required"; hasError = true }
        if (phone.isBlank()) { binding.tilPhone.error = "Phone required"; hasError = true }
        if (password.length < 8) { binding.tilPassword.error = "Password too short"; hasError = true }
        if (hasError) return

        val role = binding.spinnerRole.selectedItem?.toString() ?: "seller"

        // disable button while working
        binding.btnCreate.isEnabled = false

        // The button stays disabled while the request is in flight, so repeated taps cannot send
        // duplicates.
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.adminCreateUser(
                    "create",
                    mapOf(
                        "full_name" to name,
                        "email" to email,
                        "phone" to phone,
                        "password" to password,
                        "role" to role
                    )
                )

                // Success needs both an HTTP 2xx and a JSON `success` of true; a 200 with
                // `success` false falls to the else branch.
                if (resp.isSuccessful && resp.body()?.get("success")?.asBoolean == true) {
                    Toast.makeText(this@CreateSellerActivity, "Created!", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    // try to surface the server message on the matching field
                    val msg = resp.body()?.get("message")?.asString ?: "Failed"
                    // The match ignores case and tests "Email" before "Phone", so a message naming
                    // both lands on the email field.
                    if (msg.contains("Email", true)) binding.tilEmail.error = msg
                    else if (msg.contains("Phone", true)) binding.tilPhone.error = msg
                    else Toast.makeText(this@CreateSellerActivity, msg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@CreateSellerActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, failure or exception, so the button is always usable again.
                binding.btnCreate.isEnabled = true
            }
        }
    }
}
