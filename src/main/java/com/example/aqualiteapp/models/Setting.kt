/*
 * Immutable key-value entry grouped by scope; value may be null.
 */
package com.example.aqualiteapp.models

data class Setting(val scope: String, val key: String, val value: String?)
