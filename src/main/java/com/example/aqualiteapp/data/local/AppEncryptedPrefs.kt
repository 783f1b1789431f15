/*
 * Stores API tokens, a current one plus one per user id, in preferences. Construction gets a
 * master key, then opens the encrypted store with it; if either step fails, a private plain
 * preferences file is used, and every method behaves the same either way.
 */
package com.example.aqualiteapp.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class AppEncryptedPrefs(context: Context) {

    /**
     * A null here sends the prefs initializer to the fallback file; this property must stay
     * declared above prefs so it is set first.
     */
    private val masterKeyAlias: String? = try {
        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    } catch (e: Exception) {
        Log.e("AppEncryptedPrefs", "Failed to get master key", e)
        null
    }

    private val prefs: SharedPreferences = try {
        if (masterKeyAlias != null) {
            EncryptedSharedPreferences.create(
                "AqualiteEncryptedPrefs",
                masterKeyAlias,
                context.applicationContext,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } else {
            context.applicationContext.getSharedPreferences("AqualiteFallbackPrefs", Context.MODE_PRIVATE)
        }
    } catch (e: Exception) {
        Log.e("AppEncryptedPrefs", "EncryptedSharedPreferences creation failed, falling back", e)
        context.applicationContext.getSharedPreferences("AqualiteFallbackPrefs", Context.MODE_PRIVATE)
    }

    fun getToken(): String? = prefs.getString("api_token", null)

    /**
     * Passing null removes the key, so getToken then returns null.
     */
    fun setToken(token: String?) {
        prefs.edit().putString("api_token", token).apply()
    }

    /**
     * For userId 7 this writes token_7 and also makes the token the one getToken returns.
     */
    fun setTokenForUser(userId: Int, token: String) {
        prefs.edit().putString("token_$userId", token).apply()
        setToken(token)
    }

    fun getTokenForUser(userId: Int): String? {
        return prefs.getString("token_$userId", null)
    }

    /**
     * Removes every key, including all per-user tokens.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }
}
