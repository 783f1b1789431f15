/*
 * Signs a user in with an email or phone number and a password, or with a biometric unlock backed
 * by a saved token, and then opens MainActivity. onCreate wires the buttons, skips the form when a
 * session already exists, and in add-account mode relabels the login button and hides
 * registration. performLogin sends the credentials through RetrofitClient and stores the returned
 * user and token in SessionManager. On success it may offer biometric enrolment before leaving; a
 * 401 shows the remaining attempts and a 429 starts a countdown that locks the form. lockoutTimer
 * is the state shared by the request path and the lifecycle, and onDestroy cancels it.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.auth.SocialAuthHelper
import com.example.aqualiteapp.databinding.ActivityLoginBinding
import com.example.aqualiteapp.network.LoginRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.AuthMotion
import com.example.aqualiteapp.utils.SessionManager
import com.example.aqualiteapp.utils.ValidationUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var sessionManager: SessionManager
    private lateinit var socialAuth: SocialAuthHelper
    /**
     * Holds the running lockout countdown so that a new lockout or onDestroy can cancel it; it is
     * null when no lockout has started or after destruction.
     */
    private var lockoutTimer: CountDownTimer? = null
    /**
     * Read from the intent on every access, so each reset of the login button after an error or a
     * lockout restores the label that matches the current mode.
     */
    private val loginLabel get() = if (intent.getBooleanExtra("add_account_mode", false)) "Add account" else getString(R.string.sign_in)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AuthMotion.enter(binding.authContent)
        // Bottom padding uses the combined keyboard and system-bar inset, so the taller of the two
        // wins; the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val imeBottom =
                insets.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars()).bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, imeBottom)
            insets
        }

        sessionManager = SessionManager(this)

        val addAccountMode = intent.getBooleanExtra("add_account_mode", false)
        // Linking the country picker to the login field lets fullNumberWithPlus in performLogin
        // combine the picked country code with what was typed there.
        binding.ccp.registerCarrierNumberEditText(binding.etEmail)

        // Outside add-account mode a stored session skips the form. The biometric prompt is tried
        // only when no session is logged in, and its success only navigates if a saved API token
        // exists.
        if (!addAccountMode) {
            if (!sessionManager.isLoggedIn() && sessionManager.isBiometricEnabled()) {
                tryBiometricAuth()
            }
            if (sessionManager.isLoggedIn()) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        } else {
            // In add-account mode the existing session is not checked, so the form stays open for
            // signing in another account.
            binding.btnLogin.text = "Add account"
            binding.btnRegister.visibility = View.GONE
        }

        binding.btnLogin.setOnClickListener { performLogin() }
        binding.btnRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
        binding.tvForgotPassword.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }

        // SocialAuthHelper reports its loading state through this callback, which disables all
        // three sign-in buttons while a social sign-in is running.
        socialAuth = SocialAuthHelper(this, this, sessionManager) { loading ->
            binding.btnLogin.isEnabled = !loading
            binding.btnGoogle.isEnabled = !loading
            binding.btnFacebook.isEnabled = !loading
        }
        binding.btnGoogle.setOnClickListener { socialAuth.signInWithGoogle() }
        binding.btnFacebook.setOnClickListener { socialAuth.signInWithFacebook() }
        binding.btnOtpLogin.setOnClickListener {
            startActivity(Intent(this, OtpLoginActivity::class.java))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        // Results are forwarded only once onCreate has created socialAuth; a result that arrives
        // before that is not passed on.
        super.onActivityResult(requestCode, resultCode, data)
        if (::socialAuth.isInitialized) {
            socialAuth.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from writing to the views of a destroyed activity.
        lockoutTimer?.cancel()
        lockoutTimer = null
        super.onDestroy()
    }

    /**
     * Returns null when there is no error body or it is not a JSON object, so callers fall back to
     * their default messages; it is called once per response because the body stream can be read
     * only once.
     */
    private fun parseErrBody(resp: Response<*>): JsonObject? =
        try {
            resp.errorBody()?.string()?.let { JsonParser.parseString(it).asJsonObject }
        } catch (_: Throwable) {
            null
        }

    /**
     * Locks the button and both fields for at least one second: zero or negative input becomes 1,
     * so 90 gives 90000 ms. onFinish re-enables the form, restores loginLabel and clears the
     * errors set by the 429 branch.
     */
    private fun startLockoutCountdown(seconds: Long) {
        lockoutTimer?.cancel()
        val totalMs = seconds.coerceAtLeast(1L) * 1000L

        binding.btnLogin.isEnabled = false
        binding.tilPassword.isEnabled = false
        binding.tilEmail.isEnabled = false

        lockoutTimer = object : CountDownTimer(totalMs, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division: 90000 ms left gives s = 90, shown as 01:30. During the
                // countdown the label always uses the sign-in string, even in add-account mode.
                val s = millisUntilFinished / 1000
                val mins = s / 60
                val secs = s % 60
                binding.btnLogin.text = "${getString(R.string.sign_in)} · ${String.format("%02d:%02d", mins, secs)}"
            }

            override fun onFinish() {
                binding.btnLogin.isEnabled = true
                binding.tilPassword.isEnabled = true
                binding.tilEmail.isEnabled = true
                binding.btnLogin.text = loginLabel
                binding.tilEmail.error = null
                binding.tilPassword.error = null
            }
        }.start()
    }

    private fun performLogin() {
        val input = binding.etEmail.text.toString().trim()
        val password = binding.etPassword.text.toString().trim()
        // Input made only of digits, spaces and dashes is sent as a full phone number with the picked country code.
        val loginValue =
            if (!input.contains("@") && input.isNotEmpty() && input.all { it.isDigit() || it == ' ' || it == '-' }) {
                binding.ccp.fullNumberWithPlus
            } else {
                input
            }

        // Both validators run before returning, so the email and password fields can show their
        // errors at the same time; validation checks the typed input, not loginValue.
        var ok = true
        if (!ValidationUtils.isValidLogin(binding.tilEmail, input)) ok = false
        if (!ValidationUtils.requireField(binding.tilPassword, password, "Password")) ok = false
        if (!ok) return

        // The button stays disabled until a branch below re-enables it; only the 429 branch leaves
        // that to the countdown.
        binding.btnLogin.isEnabled = false
        binding.btnLogin.text = getString(R.string.loading)

        // The coroutine runs in the activity's lifecycle scope, so it is cancelled if the activity
        // is destroyed during the request.
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.login(LoginRequest(loginValue, password))
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // A 2xx reply counts as failure unless success is true and user is a JSON
                    // object; any other 2xx reply falls to the else branch with the server's
                    // message.
                    val success = body?.get("success")?.asBoolean == true
                    if (success && body?.has("user") == true && body.get("user").isJsonObject) {
                        val user = body.getAsJsonObject("user")
                        // Missing or null user fields fall back to defaults: id 0, empty name and
                        // phone, the typed input as email, role customer, and no photo.
                        val id = if (user.has("id") && !user.get("id").isJsonNull) user.get("id").asInt else 0
                        val name = if (user.has("full_name") && !user.get("full_name").isJsonNull) user.get("full_name").asString else ""
                        val email = if (user.has("email") && !user.get("email").isJsonNull) user.get("email").asString else input
                        val phone = if (user.has("phone") && !user.get("phone").isJsonNull) user.get("phone").asString else ""
                        val role = if (user.has("role") && !user.get("role").isJsonNull) user.get("role").asString else "customer"
                        val photo = if (user.has("profile_photo") && !user.get("profile_photo").isJsonNull) user.get("profile_photo").asString else null

                        sessionManager.saveUserRaw(id, name, email, phone, role, photo)

                        // The token is saved only when the reply has a non-null token field.
                        val token = if (body?.has("token") == true && !body.get("token").isJsonNull) body.get("token").asString else null
                        if (token != null) {
                            sessionManager.saveApiToken(token)
                        }

                        // The greeting shows the typed input when the returned name is blank.
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.welcome_user, name.ifBlank { input }),
                            Toast.LENGTH_SHORT
                        ).show()
                        // The enrolment offer is answered here first, so this screen stays until then.
                        val openMain = { startActivity(Intent(this@LoginActivity, MainActivity::class.java)); finish() }

                        val biometricManager = BiometricManager.from(this@LoginActivity)
                        // Enrolment is offered only when a strong biometric is usable and not
                        // already enabled. Every path ends in openMain: saying no, cancelling the
                        // dialog, or the end of the enrolment prompt.
                        if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS &&
                            !sessionManager.isBiometricEnabled()
                        ) {
                            MaterialAlertDialogBuilder(this@LoginActivity)
                                .setTitle(getString(R.string.biometric_login))
                                .setMessage(getString(R.string.biometric_login))
                                .setNegativeButton(android.R.string.no) { _, _ -> openMain() }
                                .setPositiveButton(android.R.string.yes) { _, _ ->
                                    enrollBiometricAndEnable(openMain)
                                }
                                .setOnCancelListener { openMain() }
                                .show()
                        } else openMain()
                    } else {
                        // Reached on a 2xx reply whose success flag is not true or whose user
                        // object is missing.
                        val msg = body?.get("message")?.asString ?: "Login failed: account details were incomplete."
                        Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_SHORT).show()
                        binding.btnLogin.isEnabled = true
                        binding.btnLogin.text = loginLabel
                    }
                } else {
                    // Non-2xx replies are handled by status code; msg is null when the body has no
                    // message or the message is JSON null.
                    val err = parseErrBody(resp)
                    val msg = err?.get("message")?.takeIf { !it.isJsonNull }?.asString
                    when (resp.code()) {
                        401 -> {
                            // Example: attempts_remaining 2 with no threshold in the body shows
                            // 2/5 attempts left, and because 2 is at most 2 the email field also
                            // warns that the account will lock.
                            val remaining = err?.get("attempts_remaining")?.asInt
                            val threshold = err?.get("lockout_threshold")?.asInt ?: 5
                            if (remaining != null) {
                                binding.tilPassword.error = "Wrong credentials. $remaining/$threshold attempts left."
                                if (remaining <= 2) {
                                    binding.tilEmail.error =
                                        "Warning: account will lock after $remaining more failed attempt(s)."
                                }
                            } else {
                                binding.tilPassword.error = msg ?: "Invalid email or password."
                            }
                            binding.btnLogin.isEnabled = true
                            binding.btnLogin.text = loginLabel
                            Toast.makeText(this@LoginActivity, msg ?: "Login failed", Toast.LENGTH_SHORT).show()
                        }
                        429 -> {
                            // The lock length comes from retry_after_seconds, then retry_after,
                            // and otherwise 900 seconds, which the toast shows as 15m 0s. The
                            // button is not re-enabled here because the countdown's onFinish does
                            // that.
                            val sec =
                                err?.get("retry_after_seconds")?.asLong
                                    ?: err?.get("retry_after")?.asLong
                                    ?: 900L
                            startLockoutCountdown(sec)
                            val hint = err?.get("hint")?.asString ?: "Too many failed attempts."
                            binding.tilPassword.error = hint
                            Toast.makeText(
                                this@LoginActivity,
                                "Account locked for ${sec / 60}m ${sec % 60}s",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        else -> {
                            binding.btnLogin.isEnabled = true
                            binding.btnLogin.text = loginLabel
                            Toast.makeText(this@LoginActivity, "Login failed (${resp.code()})", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception from the call or from reading the reply lands here, for example a
                // JSON field of an unexpected type, and the button is restored.
                binding.btnLogin.isEnabled = true
                binding.btnLogin.text = loginLabel
                Toast.makeText(this@LoginActivity, "Network error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Returns silently when no strong biometric is available. A successful scan opens MainActivity
     * only when an API token was saved earlier; otherwise the user stays on the form.
     */
    private fun tryBiometricAuth() {
        val biometricManager = BiometricManager.from(this)
        val authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG
        if (biometricManager.canAuthenticate(authenticators) != BiometricManager.BIOMETRIC_SUCCESS) return

        val executor = ContextCompat.getMainExecutor(this)
        val biometricPrompt = BiometricPrompt(
            this,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    try {
                        val saved = sessionManager.getApiToken()
                        if (!saved.isNullOrBlank()) {
                            runOnUiThread {
                                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                                finish()
                            }
                        }
                    } catch (_: Exception) {
                    }
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                }
            }
        )

        // BiometricPrompt requires negative button text when device credentials are not allowed;
        // pressing it leaves the user on the password form.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.sign_in))
            .setSubtitle(getString(R.string.welcome_subtitle))
            .setNegativeButtonText(getString(R.string.back_to_login))
            .build()
        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Called after a password login. onDone runs when enrolment succeeds or ends with an error,
     * and the library reports the negative button as an error. A single failed scan calls neither
     * callback, so the prompt stays open for another try.
     */
    fun enrollBiometricAndEnable(onDone: () -> Unit = {}) {
        val executor = ContextCompat.getMainExecutor(this)
        val biometricPrompt = BiometricPrompt(
            this,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    try {
                        // onDone still runs if storing the flag throws, so the user always moves
                        // on to MainActivity.
                        sessionManager.setBiometricEnabled(true)
                    } catch (_: Exception) {
                    }
                    onDone()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = onDone()
            }
        )
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_login))
            .setSubtitle(getString(R.string.use_fingerprint_to_sign_in))
            .setNegativeButtonText(getString(android.R.string.no))
            .build()
        biometricPrompt.authenticate(promptInfo)
    }
}
