/*
 * Answers startup questions about the user by combining a stored onboarded flag with the session's
 * login state.
 */
package com.example.aqualiteapp.data.repository

import androidx.datastore.preferences.core.Preferences
import com.example.aqualiteapp.data.local.AppPreferences
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.utils.SessionManager
import kotlinx.coroutines.flow.first

class AuthRepository(
    private val api: ApiService,
    private val session: SessionManager,
    private val prefs: AppPreferences
) {
    suspend fun isReturningUser(): Boolean {
        val onboarded = prefs.onboarded.first()
        // A user counts as returning only when onboarding is done and a session is logged in.
        return onboarded && session.isLoggedIn()
    }

    suspend fun setOnboarded(): Preferences = prefs.setOnboarded(true)
}
