/*
 * Lets the user change their password. The save button validates three fields in order, then posts
 * the current and new password from a lifecycle-bound coroutine. A successful reply may carry a
 * fresh token, which replaces the stored one, before the screen closes. Any other reply or
 * exception shows a toast and keeps the screen open.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityChangePasswordBinding
import com.example.aqualiteapp.network.ChangePasswordRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.example.aqualiteapp.utils.ValidationUtils
import kotlinx.coroutines.launch

class ChangePasswordActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any listener can fire; changePassword reads every field and the
     * progress view through it.
     */
    lateinit var binding: ActivityChangePasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnSavePassword.setOnClickListener { changePassword() }
    }

    private fun changePassword() {
        val currentPassword = binding.etCurrentPassword.text?.toString().orEmpty()
        val newPassword = binding.etNewPassword.text?.toString().orEmpty()
        val confirmPassword = binding.etConfirmNewPassword.text?.toString().orEmpty()

        // Checks stop at the first invalid field
        val isValid = ValidationUtils.requireField(
            layout = binding.tilCurrentPassword,
            value = currentPassword,
            fieldName = "Current password"
        ) && ValidationUtils.isStrongPassword(binding.tilNewPassword, newPassword) &&
            ValidationUtils.passwordsMatch(
                layout = binding.tilConfirmNewPassword,
                password = newPassword,
                confirm = confirmPassword
            )

        if (!isValid) {
            return
        }

        // Shown and disabled before launch and restored in finally, so the button cannot start a
        // second request while one is pending.
        binding.progress.visibility = View.VISIBLE
        binding.btnSavePassword.isEnabled = false
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.apiService.changePassword(
                    ChangePasswordRequest(currentPassword, newPassword)
                )
                val body = response.body()
                // Needs both a 2xx status and a JSON success of true; a 200 reply with success
                // false goes to the else branch and shows the server's message.
                if (response.isSuccessful && body?.get("success")?.asBoolean == true) {
                    // Saved only when present and not JSON null, so a reply without a token keeps
                    // the current session token.
                    body.get("token")?.takeUnless { it.isJsonNull }?.asString?.let {
                        SessionManager(this@ChangePasswordActivity).saveApiToken(it)
                    }
                    Toast.makeText(
                        this@ChangePasswordActivity,
                        "Password changed. Other devices have been signed out.",
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                } else {
                    Toast.makeText(
                        this@ChangePasswordActivity,
                        body?.get("message")?.asString ?: "Password was not changed",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (_: Exception) {
                // Any exception lands here, including a reply field of the wrong JSON type, so
                // this message also appears then.
                Toast.makeText(
                    this@ChangePasswordActivity,
                    "Network error. Password was not changed.",
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                binding.progress.visibility = View.GONE
                binding.btnSavePassword.isEnabled = true
            }
        }
    }
}
