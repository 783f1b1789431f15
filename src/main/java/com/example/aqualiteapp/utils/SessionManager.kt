/*
 * Keeps the signed-in user's state in one private SharedPreferences file and keeps the API token
 * in encrypted stores. saveUser adds or updates the user in a JSON accounts list, makes them the
 * active user and caches them under "user". switchAccount and logout move the active id between
 * stored accounts. Tokens are written twice: once per active user id, and once as a single
 * device-wide token in either AppEncryptedPrefs or BiometricEncryptedPrefs, chosen by the
 * biometric flag. saveApiToken reads the active id, so call it after saveUser, or the token is
 * filed under the previous user.
 */
package com.example.aqualiteapp.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.example.aqualiteapp.data.local.AppEncryptedPrefs
import com.example.aqualiteapp.models.User
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.security.BiometricEncryptedPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SessionManager(context: Context) {
    /**
     * The application context lets this manager outlive the Activity that created it.
     */
    private val ctx = context.applicationContext
    private val prefs: SharedPreferences = ctx.getSharedPreferences("AqualitePrefs", Context.MODE_PRIVATE)
    private val encrypted = AppEncryptedPrefs(ctx)
    private val gson = Gson()

    fun saveUser(user: User) {
        // Update accounts list
        val accounts = getAccounts().toMutableList()
        // Matching by id makes this an upsert: logging in again as user 5 replaces their entry in
        // place instead of adding a duplicate.
        val existingIndex = accounts.indexOfFirst { it.id == user.id }
        if (existingIndex >= 0) {
            accounts[existingIndex] = user
        } else {
            accounts.add(user)
        }
        saveAccounts(accounts)

        // Set as active user
        setActiveUserId(user.id)

        val userJson = gson.toJson(user)

        // Both keys matter, because isLoggedIn requires the flag and also requires this JSON to
        // parse back into a User.
        prefs.edit()
            .putString("user", userJson)
            .putBoolean("isLoggedIn", true)
            .apply()
    }

    // Saves a user built from raw fields
    fun saveUserRaw(id: Int, name: String, email: String, phone: String, role: String, photo: String? = null) {
        // The role is normalized before it is stored, so " Vendor " is saved as "seller".
        val u = User(
            id = id,
            full_name = name,
            email = email,
            phone = phone,
            role = normalizeRole(role),
            profile_photo = photo
        )
        saveUser(u)
    }

    fun saveApiToken(token: String) {
        val currentId = getActiveUserId()
        // An id of 0 means no user is active, so only the device-wide token below is written.
        if (currentId > 0) {
            encrypted.setTokenForUser(currentId, token)
        }
        
        // When biometrics are enabled the device-wide token goes to the biometric store. If that
        // store cannot be created, it goes to the encrypted store, which is also where getApiToken
        // falls back.
        if (isBiometricEnabled()) {
            try {
                val bPrefs = BiometricEncryptedPrefs.create(ctx)
                bPrefs.edit().putString("api_token", token).apply()
            } catch (_: Exception) {
                // Fall back to the encrypted store
                encrypted.setToken(token)
            }
        } else {
            encrypted.setToken(token)
        }
    }

    fun switchAccount(userId: Int) {
        val accounts = getAccounts()
        val user = accounts.find { it.id == userId }
        // Unknown ids are ignored. Otherwise the active id and the cached user change together,
        // and getApiToken then prefers the token saved for the new id.
        if (user != null) {
            setActiveUserId(userId)
            // Update current user object
            prefs.edit().putString("user", gson.toJson(user)).apply()
        }
    }

    fun getAccounts(): List<User> {
        val json = prefs.getString("accounts_list", null) ?: return emptyList()
        val type = object : TypeToken<List<User>>() {}.type
        return try {
            // A stored literal "null" parses to null, and !! turns that into an exception. The
            // catch then returns an empty list, just as it does for malformed JSON.
            gson.fromJson<List<User>>(json, type)!!
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun saveAccounts(accounts: List<User>) {
        prefs.edit().putString("accounts_list", gson.toJson(accounts)).apply()
    }

    fun getActiveUserId(): Int {
        // Returns 0 when no user was ever saved or after clearSession.
        return prefs.getInt("active_user_id", 0)
    }

    private fun setActiveUserId(id: Int) {
        prefs.edit().putInt("active_user_id", id).apply()
    }

    /** The id the backend keys this device's cart by; made once and kept until logout. */
    fun getOrCreateSessionId(): String =
        prefs.getString("cart_session_id", null)
            ?: java.util.UUID.randomUUID().toString().also { prefs.edit().putString("cart_session_id", it).apply() }

    fun isBiometricEnabled(): Boolean = prefs.getBoolean("biometric_enabled", false)

    fun setBiometricEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("biometric_enabled", enabled).apply()
        // Enabling moves an existing token into the biometric store and then calls
        // encrypted.clear(). If no token is present, only the flag changes.
        if (enabled) {
            try {
                val token = encrypted.getToken()
                if (!token.isNullOrBlank()) {
                    val bPrefs = BiometricEncryptedPrefs.create(ctx)
                    bPrefs.edit().putString("api_token", token).apply()
                    encrypted.clear()
                }
            } catch (e: Exception) {
                Log.w("SessionManager", "enable biometric migration failed", e)
                // Don't report biometrics as enabled when the migration failed
                prefs.edit().putBoolean("biometric_enabled", false).apply()
            }
        } else {
            // Disabling copies any biometric token back to the encrypted store and then empties
            // the biometric store. A failure is only logged, and the flag stays off.
            try {
                val bPrefs = BiometricEncryptedPrefs.create(ctx)
                val token = bPrefs.getString("api_token", null)
                if (!token.isNullOrBlank()) {
                    encrypted.setToken(token)
                }
                bPrefs.edit().clear().apply()
            } catch (e: Exception) {
                Log.w("SessionManager", "disable biometric migration failed", e)
            }
        }
    }

    /**
     * Lookup order is the token saved for the active user id, then the biometric store if it is
     * enabled, then the encrypted device-wide token. The encrypted token is also used when the
     * biometric store cannot be opened.
     */
    fun getApiToken(): String? {
        val currentId = getActiveUserId()
        if (currentId > 0) {
            val token = encrypted.getTokenForUser(currentId)
            if (token != null) return token
        }

        if (isBiometricEnabled()) {
            return try {
                val bPrefs = BiometricEncryptedPrefs.create(ctx)
                bPrefs.getString("api_token", null)
            } catch (_: Exception) {
                encrypted.getToken()
            }
        }
        return encrypted.getToken()
    }

    fun getUser(): User? {
        val userJson = prefs.getString("user", null) ?: return null
        
        return try {
            // Catching Throwable makes a corrupt cached user read as null, which getUserId turns
            // into 0 and isLoggedIn turns into false.
            gson.fromJson(userJson, User::class.java)
        } catch (t: Throwable) {
            null
        }
    }

    fun getUserId(): Int {
        return getUser()?.id ?: 0
    }

    fun getRole(): String {
        return normalizeRole(getUser()?.role)
    }

    fun getUserName(): String {
        return getUser()?.full_name ?: ""
    }

    fun getUserEmail(): String {
        return getUser()?.email ?: ""
    }

    fun isLoggedIn(): Boolean {
        return prefs.getBoolean("isLoggedIn", false) && getUser() != null
    }

    fun logout() {
        val currentId = getActiveUserId()
        val accounts = getAccounts().toMutableList()
        // With an active id of 0 no entry matches, so the list is unchanged and the first stored
        // account becomes active.
        accounts.removeAll { it.id == currentId }
        saveAccounts(accounts)

        // For example, with accounts 3 and 7 stored and 3 active, 3 is dropped and 7 is switched
        // to. The login flag and the stored tokens are left as they are on this path.
        if (accounts.isNotEmpty()) {
            // Try to switch to another account instead of full logout
            switchAccount(accounts.first().id)
        } else {
            // No more accounts, full logout
            clearSession()
            encrypted.clear()
            // Clear the cached web session
            RetrofitClient.clearWebSession()
        }
    }

    fun logoutAll() {
        clearSession()
        encrypted.clear()
        // Same as logout(): clear the cached web session.
        RetrofitClient.clearWebSession()
    }

    /** Removes this class's keys only: other screens keep theirs in the same file (onboarding_complete, language_cache, ...). */
    private fun clearSession() = prefs.edit().apply {
        // Removing cart_session_id makes the next getOrCreateSessionId create a new UUID. Removing
        // biometric_enabled means getApiToken stops reading the biometric store.
        listOf("user", "isLoggedIn", "accounts_list", "active_user_id", "cart_session_id", "biometric_enabled").forEach { remove(it) }
    }.apply()

    /**
     * Trims and lowercases the role before matching, so " Admin " and "superadmin" both become
     * "super_admin". Null and unrecognized roles become "customer".
     */
    private fun normalizeRole(role: String?): String {
        val r = role?.trim()?.lowercase() ?: return "customer"
        return when (r) {
            "super_admin", "superadmin", "admin" -> "super_admin"
            "seller", "vendor" -> "seller"
            "customer" -> "customer"
            "driver" -> "driver"
            else -> "customer"
        }
    }

}
