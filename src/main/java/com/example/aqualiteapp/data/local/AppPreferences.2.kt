package com.example.aqualiteapp.data.local

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per file name per process.
 */
private val Context.settingsStore by preferencesDataStore(name = "aqualite_settings")
