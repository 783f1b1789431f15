/*
 * Signs users in through Google or Facebook, sends the provider's token to the backend and, on
 * success, saves the returned user and API token before opening the next screen. Both providers
 * end in exchangeSocial. It runs the request off the main thread, picks an error message when the
 * request fails, and hands a successful body to persistAndContinue. The host must construct the
 * helper early and forward its activity results, or Facebook callbacks never fire. onBusy is
 * raised when a flow starts and lowered when it ends, so a caller can show a spinner across both
 * stages.
 */
package com.example.aqualiteapp.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.CompleteProfileActivity
import com.example.aqualiteapp.MainActivity
import com.example.aqualiteapp.R
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.network.SocialLoginRequest
import com.example.aqualiteapp.utils.SessionManager
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Social login (Google + Facebook). Both flows exchange the provider token
 * with the backend through the same `socialLogin` call, then store the
 * session and move on to the next screen.
 *
 * While the Google web client ID or the Facebook app ID still hold a
 * "YOUR_" placeholder, the buttons show a "not configured" message instead
 * of opening an account chooser.
 */
class SocialAuthHelper(
    private val activity: Activity,
    private val lifecycleOwner: LifecycleOwner,
    private val sessionManager: SessionManager,
    private val onBusy: (Boolean) -> Unit = {},
) {
    // Exposed so the host activity can pass Facebook's login result into it through
    // onActivityResult below.
    val facebookCallbackManager: CallbackManager = CallbackManager.Factory.create()

    init {
        // Registers on the process-wide LoginManager instance, so results from any
        // logInWithReadPermissions call are delivered to whichever helper registered last.
        LoginManager.getInstance().registerCallback(
            facebookCallbackManager,
            object : FacebookCallback<LoginResult> {
                // Success only hands the token on; the Facebook login itself has not yet been
                // verified by the backend at this point.
                override fun onSuccess(result: LoginResult) {
                    exchangeSocial(provider = "facebook", accessToken = result.accessToken.token)
                }

                override fun onCancel() {
                    Toast.makeText(activity, "Facebook sign-in cancelled", Toast.LENGTH_SHORT).show()
                }

                override fun onError(error: FacebookException) {
                    Toast.makeText(activity, error.message ?: "Facebook sign-in failed", Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    // Must be called from the host activity's own onActivityResult; without it the callbacks
    // registered in init are never invoked.
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun signInWithGoogle() {
        val webClientId = "YOUR_GOOGLE_WEB_CLIENT_ID"
        if (webClientId.isBlank() || webClientId.startsWith("YOUR_")) {
            Toast.makeText(activity, activity.getString(R.string.social_google_not_configured), Toast.LENGTH_LONG).show()
            return
        }

        // On success this stays true through exchangeSocial, whose finally block lowers it, so
        // only the failure branches here reset it themselves.
        onBusy(true)
        lifecycleOwner.lifecycleScope.launch {
            try {
                val googleOption = GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(webClientId)
                    .setAutoSelectEnabled(false)
                    .setNonce(UUID.randomUUID().toString())
                    .build()

                val request = GetCredentialRequest.Builder()
                    .addCredentialOption(googleOption)
                    .build()

                val credentialManager = CredentialManager.create(activity)
                // Suspends until the user picks an account or the request fails; cancellation or a
                // missing account surfaces as GetCredentialException in the catch below.
                val result = credentialManager.getCredential(context = activity, request = request)
                val cred = result.credential
                // Only a Google ID-token credential is accepted; any other credential type resets
                // the busy state without contacting the backend.
                if (cred is CustomCredential &&
                    cred.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                ) {
                    val google = GoogleIdTokenCredential.createFrom(cred.data)
                    exchangeSocial(provider = "google", idToken = google.idToken)
                } else {
                    Toast.makeText(activity, "Unexpected Google credential", Toast.LENGTH_SHORT).show()
                    onBusy(false)
                }
            } catch (e: GetCredentialException) {
                Toast.makeText(activity, e.message ?: "Google sign-in failed", Toast.LENGTH_LONG).show()
                onBusy(false)
            } catch (e: Exception) {
                Toast.makeText(activity, e.message ?: "Google sign-in failed", Toast.LENGTH_LONG).show()
                onBusy(false)
            }
        }
    }

    fun signInWithFacebook() {
        val appId = activity.getString(R.string.facebook_app_id)
        if (appId.isBlank() || appId.startsWith("YOUR_")) {
            Toast.makeText(activity, activity.getString(R.string.social_facebook_not_configured), Toast.LENGTH_LONG).show()
            return
        }

        // Reuse an existing valid token rather than re-prompting the user.
        val current = AccessToken.getCurrentAccessToken()
        if (current != null && !current.isExpired) {
            exchangeSocial(provider = "facebook", accessToken = current.token)
            return
        }

        LoginManager.getInstance().logInWithReadPermissions(
            activity,
            listOf("email", "public_profile")
        )
    }

    private fun exchangeSocial(
        provider: String,
        idToken: String? = null,
        accessToken: String? = null,
    ) {
        // Raised again even when already raised by signInWithGoogle, so every entry path,
        // including Facebook's token reuse, shows the busy state.
        onBusy(true)
        lifecycleOwner.lifecycleScope.launch {
            try {
                // Only the blocking HTTP call moves to the IO dispatcher; parsing and Toasts
                // resume on the lifecycle scope's main thread.
                val response = withContext(Dispatchers.IO) {
                    RetrofitClient.apiService.socialLogin(
                        SocialLoginRequest(
                            provider = provider,
                            idToken = idToken,
                            accessToken = accessToken,
                        )
                    )
                }
                val body = response.body()
                // All three must hold: a 2xx status, a parsed body, and a true "success" flag; a
                // 200 reply with "success": false falls to the else branch and shows the body's
                // own message.
                if (response.isSuccessful && body != null && body.get("success")?.asBoolean == true) {
                    persistAndContinue(body)
                } else {
                    // Message fallback order: the body's "message", then "message" from the JSON
                    // error body, then the status code. For example, a 401 whose error body reads
                    // {"message":"Invalid token"} shows "Invalid token", while a non-JSON error
                    // body makes runCatching yield null and shows "Social login failed (401)".
                    val msg = body?.get("message")?.asString
                        ?: runCatching {
                            response.errorBody()?.string()?.let {
                                JsonParser.parseString(it).asJsonObject.get("message")?.asString
                            }
                        }.getOrNull()
                        ?: "Social login failed (${response.code()})"
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(activity, "Network error: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                // Runs after persistAndContinue as well, even though that call may already have
                // finished the activity.
                onBusy(false)
            }
        }
    }

    private fun persistAndContinue(body: JsonObject) {
        if (!persistSession(activity, body, sessionManager)) {
            Toast.makeText(activity, "Login response incomplete", Toast.LENGTH_SHORT).show()
            return
        }
        // A missing or JSON-null full_name gives an empty name, so the greeting uses "there"
        // instead.
        val name = body.getAsJsonObject("user")?.get("full_name")?.takeIf { !it.isJsonNull }?.asString ?: ""
        Toast.makeText(
            activity,
            activity.getString(R.string.welcome_user, name.ifBlank { "there" }),
            Toast.LENGTH_SHORT
        ).show()
        navigateAfterAuth(activity, body)
    }

    companion object {
        /**
         * Lives in the companion so it can be called without a helper instance, given any Context
         * and SessionManager.
         */
        fun persistSession(
            context: Context,
            body: JsonObject,
            sessionManager: SessionManager
        ): Boolean {
            // Returns false only when the "user" object is absent; every field inside it has a
            // default, e.g. a missing id is saved as 0 and a missing role as "customer".
            val user = body.getAsJsonObject("user") ?: return false
            sessionManager.saveUserRaw(
                id = user.get("id")?.takeIf { !it.isJsonNull }?.asInt ?: 0,
                name = user.get("full_name")?.takeIf { !it.isJsonNull }?.asString ?: "",
                email = user.get("email")?.takeIf { !it.isJsonNull }?.asString ?: "",
                phone = user.get("phone")?.takeIf { !it.isJsonNull }?.asString ?: "",
                role = user.get("role")?.takeIf { !it.isJsonNull }?.asString ?: "customer",
                photo = user.get("profile_photo")?.takeIf { !it.isJsonNull }?.asString
            )
            // The API token is optional: a blank or missing token is skipped, yet the method still
            // reports success.
            val token = body.get("token")?.takeIf { !it.isJsonNull }?.asString
            if (!token.isNullOrBlank()) {
                sessionManager.saveApiToken(token)
            }
            return true
        }

        fun navigateAfterAuth(activity: Activity, body: JsonObject) {
            // A missing needs_profile counts as false, so such a user goes straight to
            // MainActivity.
            val dest = if (body.get("needs_profile")?.asBoolean == true) {
                Intent(activity, CompleteProfileActivity::class.java)
            } else {
                Intent(activity, MainActivity::class.java)
            }
            activity.startActivity(dest)
            // Finishing the current screen removes it from the back stack, so Back from the
            // destination does not return to it.
            activity.finish()
        }
    }
}
