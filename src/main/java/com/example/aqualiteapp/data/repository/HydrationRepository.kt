package com.example.aqualiteapp.data.repository

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

// DataStore extension for hydration storage
private val Context.hydrationStore by preferencesDataStore(name = "hydration_prefs")
