package com.example.aqualiteapp.utils

import com.google.android.material.textfield.TextInputLayout

object ValidationUtils {

    /**
     * Validate required text field; sets error on the provided TextInputLayout when invalid.
     * Returns true when valid.
     */
    fun requireField(layout: TextInputLayout?, value: String, fieldName: String = "This field"): Boolean {
        // Whitespace-only input counts as empty. Only the check uses the trimmed text, and callers
        // keep the original.
        val v = value.trim()
        return if (v.isEmpty()) {
            layout?.error = "$fieldName is required"
            false
        } else {
            layout?.error = null
            true
        }
    }

    /**
     * Validate email address. Sets error on the provided TextInputLayout when invalid.
     */
    fun isValidEmail(layout: TextInputLayout?, email: String): Boolean {
        if (email.isBlank()) {
            layout?.error = "Email is required"
            return false
        }
        val emailRegex = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$".toRegex()
        return if (!emailRegex.matches(email)) {
            layout?.error = "Enter a valid email address"
            false
        } else {
            layout?.error = null
            true
        }
    }

    /**
     * Validate a login identifier that may be either an email address or a phone number.
     * Sets error on the provided TextInputLayout when invalid. Returns true when valid.
     */
    fun isValidLogin(layout: TextInputLayout?, login: String): Boolean {
        if (login.isBlank()) {
            layout?.error = "Email or phone number is required"
            return false
        }
        val isEmail = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$".toRegex().matches(login)
        // Only spaces and hyphens are stripped. For example, "555-123-4567" passes as 10 digits,
        // while "(555) 123-4567" fails on the parentheses.
        val cleaned = login.replace(" ", "").replace("-", "")
        val isPhone = "^\\+?\\d{7,15}$".toRegex().matches(cleaned)
        return if (isEmail || isPhone) {
            layout?.error = null
            true
        } else {
            layout?.error = "Enter a valid email address or phone number"
            false
        }
    }

    /**
     * Validate phone number (simple E.164-like/local check).
     */
    fun isValidPhone(layout: TextInputLayout?, phone: String): Boolean {
        if (phone.isBlank()) {
            layout?.error = "Phone number is required"
            return false
        }
        // Remove user formatting
        val cleaned = phone.replace(" ", "").replace("-", "")
        // 7 to 15 digits with an optional leading "+". For example, "+441234567890" has 12 digits
        // and passes.
        val ok = "^\\+?\\d{7,15}$".toRegex().matches(cleaned)
        return if (!ok) {
            layout?.error = "Enter a valid phone number"
            false
        } else {
            layout?.error = null
            true
        }
    }

    /**
     * Strong password validation: at least 6 chars, contains letters and numbers.
     */
    fun isStrongPassword(layout: TextInputLayout?, password: String): Boolean {
        // The password is not trimmed, so spaces count toward the six-character minimum. Rules are
        // checked in order, and only the first failure is shown.
        if (password.isEmpty()) {
            layout?.error = "Password is required"
            return false
        }
        if (password.length < 6) {
            layout?.error = "Password must be at least 6 characters"
            return false
        }
        val hasLetter = password.any { it.isLetter() }
        val hasDigit = password.any { it.isDigit() }
        if (!hasLetter) {
            layout?.error = "Password must contain at least one letter"
            return false
        }
        if (!hasDigit) {
            layout?.error = "Password must contain at least one number"
            return false
        }
        layout?.error = null
        return true
    }

    /**
     * Validate password confirmation equals password.
     */
    fun passwordsMatch(layout: TextInputLayout?, password: String, confirm: String): Boolean {
        // Exact comparison, so case and whitespace matter. Two empty strings match.
        return if (password != confirm) {
            layout?.error = "Passwords do not match"
            false
        } else {
            layout?.error = null
            true
        }
    }
}
