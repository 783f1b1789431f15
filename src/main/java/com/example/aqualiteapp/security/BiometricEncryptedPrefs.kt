/*
 * Builds an encrypted shared-preferences store whose master key requires user authentication
 * before use. Callers get the store only through create, which can throw IOException or
 * GeneralSecurityException.
 */
package com.example.aqualiteapp.security

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.security.GeneralSecurityException

object BiometricEncryptedPrefs {

    private const val NAME = "AqualiteBiometricPrefs"

    @Throws(IOException::class, GeneralSecurityException::class)
    fun create(context: Context): androidx.security.crypto.EncryptedSharedPreferences {

        val spec = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .setUserAuthenticationRequired(true) // key is usable only after user authentication
            .build()

        // Preference names are encrypted deterministically with AES-256-SIV, so lookups by name
        // still work, while values use AES-256-GCM.
        return EncryptedSharedPreferences.create(
            context,
            NAME,
            spec,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        ) as androidx.security.crypto.EncryptedSharedPreferences
    }
}
