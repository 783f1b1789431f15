/*
 * Runs a sign-up screen. It checks the name, email, phone and password fields, posts them to the
 * register endpoint, and opens MainActivity as a fresh task when the reply carries a user object
 * and a non-blank token, which go into SessionManager first. Google and Facebook sign-in go
 * through SocialAuthHelper, and its loading callback disables all three buttons together.
 * onActivityResult forwards results to the helper. The "add_account_mode" extra relabels the
 * register button and hides the back-to-login link, and the same extra decides the label restored
 * after every request.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.auth.SocialAuthHelper
import com.example.aqualiteapp.databinding.ActivityRegisterBinding
import com.example.aqualiteapp.network.JsonExt.optInt
import com.example.aqualiteapp.network.JsonExt.optString
import com.example.aqualiteapp.network.JsonExt.str
import com.example.aqualiteapp.network.RegisterRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.AuthMotion
import com.example.aqualiteapp.utils.SessionManager
import com.example.aqualiteapp.utils.ValidationUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import retrofit2.Response

class RegisterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegisterBinding
    private lateinit var socialAuth: SocialAuthHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resize mode works with the insets listener below to keep the form above the keyboard
        // instead of behind it.
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AuthMotion.enter(binding.authContent)

        // Binding the picker to the phone field is what makes fullNumberWithPlus include the
        // selected country code.
        binding.ccp.registerCarrierNumberEditText(binding.etPhone)

        // ── Keyboard / system insets fix ──────────────────────────────────
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars())
            // Only the bottom padding changes. With the IME and system-bar types combined, the
            // bottom inset covers the keyboard when it is open and the navigation bar otherwise.
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, imeInsets.bottom)
            // The insets are returned unconsumed so child views still receive them.
            insets
        }

        // ── Email register ────────────────────────────────────────────────
        binding.btnRegister.setOnClickListener { performRegister() }

        binding.tvBackToLogin.setOnClickListener { finish() }

        val sessionManager = SessionManager(this)
        
        // Handle "Add Account" mode
        val isAddAccount = intent.getBooleanExtra("add_account_mode", false)
        if (isAddAccount) {
            binding.btnRegister.text = "Add new account"
            binding.tvBackToLogin.visibility = android.view.View.GONE
        }

        // ── Social auth helper ────────────────────────────────────────────
        socialAuth = SocialAuthHelper(this, this, sessionManager) { loading ->
            binding.btnRegister.isEnabled = !loading
            binding.btnGoogle.isEnabled   = !loading
            binding.btnFacebook.isEnabled = !loading
        }

        binding.btnGoogle.setOnClickListener   { socialAuth.signInWithGoogle() }
        binding.btnFacebook.setOnClickListener { socialAuth.signInWithFacebook() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forward to the social auth helper once it exists
        if (::socialAuth.isInitialized) {
            socialAuth.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun performRegister() {
        val fullName     = binding.etFullName.text.toString().trim()
        val email        = binding.etEmail.text.toString().trim()
        val phone        = binding.ccp.fullNumberWithPlus  // full number including country code
        // The local digits are what gets validated, while the country-coded number is what gets
        // sent and stored.
        val rawPhone     = binding.etPhone.text.toString().trim()
        val password     = binding.etPassword.text.toString()
        val confirmPwd   = binding.etConfirmPassword.text.toString()

        // ── Validation ────────────────────────────────────────────────────────
        var valid = true
        // Every check runs even after one fails, so all invalid fields show their errors at once
        // instead of stopping at the first.
        if (!ValidationUtils.requireField(binding.tilFullName, fullName, "Full Name")) valid = false
        if (!ValidationUtils.isValidEmail(binding.tilEmail, email))                    valid = false
        if (!ValidationUtils.isValidPhone(binding.tilPhone, rawPhone))                 valid = false
        if (!ValidationUtils.isStrongPassword(binding.tilPassword, password))          valid = false
        if (!ValidationUtils.passwordsMatch(binding.tilConfirmPassword, password, confirmPwd)) valid = false
        if (!valid) return

        // Disabling the button blocks a second submit while the request is in flight. The finally
        // block re-enables it on every outcome.
        binding.btnRegister.isEnabled = false
        binding.btnRegister.text = "Loading..."

        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.register(
                    RegisterRequest(fullName, email, phone, password)
                )
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // A body without a success field makes asBoolean throw, and that ends in the
                    // catch block's error toast.
                    if (body != null && body.get("success").asBoolean) {
                        val user = body.getAsJsonObject("user")
                        val token = body.optString("token")
                        // A success reply without a user or token still means the account exists,
                        // so the else branch asks the user to sign in manually.
                        if (user != null && token.isNotBlank()) {
                            val session = SessionManager(this@RegisterActivity)
                            session.saveUserRaw(
                                user.optInt("id"),
                                user.optString("full_name", fullName),
                                user.optString("email", email),
                                user.optString("phone", phone),
                                user.optString("role", "customer")
                            )
                            session.saveApiToken(token)
                            Toast.makeText(this@RegisterActivity, "Welcome to Aqualite, $fullName! 💧", Toast.LENGTH_LONG).show()
                            startActivity(android.content.Intent(this@RegisterActivity, MainActivity::class.java).apply {
                                // Clearing the task removes the register and login screens, so
                                // Back from MainActivity does not return here.
                                flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
                            })
                            finish()
                        } else {
                            MaterialAlertDialogBuilder(this@RegisterActivity)
                                .setTitle("Account Created!")
                                .setMessage("Please sign in manually with your new credentials.")
                                .setPositiveButton("Sign In") { _, _ -> finish() }
                                .show()
                        }
                    } else {
                        // This covers a null body and success=false, showing the server's message
                        // when present.
                        val msg = body?.get("message")?.asString ?: "Failed"
                        Toast.makeText(this@RegisterActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val errBody = parseErrBody(resp)
                    val msg = errBody?.str("message")
                    // On 409 the message, if it names "email" or "phone" in any case, is also set
                    // on that field. A message naming both marks both fields.
                    if (resp.code() == 409) {
                        Toast.makeText(this@RegisterActivity, msg ?: "This email or phone is already registered.", Toast.LENGTH_LONG).show()
                        if (msg != null && msg.contains("email", true)) binding.tilEmail.error = msg
                        if (msg != null && msg.contains("phone", true)) binding.tilPhone.error = msg
                    } else {
                        Toast.makeText(this@RegisterActivity, msg ?: "Failed (${resp.code()})", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Network failures and malformed JSON both end here, shown with the exception's
                // message.
                Toast.makeText(this@RegisterActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                binding.btnRegister.isEnabled = true
                // The label comes from the intent extra again, so add-account mode keeps its text
                // and normal mode returns to "CREATE ACCOUNT".
                binding.btnRegister.text = if (intent.getBooleanExtra("add_account_mode", false)) "Add new account" else "CREATE ACCOUNT"
            }
        }
    }

    /**
     * Returns null when there is no error body, when it is not JSON, or when it is JSON but not an
     * object. runCatching turns each of these into null, so callers fall back to their default
     * messages.
     */
    private fun parseErrBody(resp: Response<*>) =
        runCatching { resp.errorBody()?.string()?.let { JsonParser.parseString(it).asJsonObject } }.getOrNull()
}
