/*
 * Keeps a water intake log and a daily goal in a Preferences DataStore, with the log stored as one
 * JSON array string and the goal as a string. dailyIntake and dailyGoal read that store, and
 * status combines them, so any edit re-emits all three flows. addIntake parses, appends and
 * re-serialises the whole array inside a single edit block.
 */
package com.example.aqualiteapp.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.example.aqualiteapp.models.HydrationStatus
import com.example.aqualiteapp.models.IntakeRecord
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

// DataStore extension for hydration storage
private val Context.hydrationStore by preferencesDataStore(name = "hydration_prefs")

class HydrationRepository(
    private val context: Context
) {
    private val store: DataStore<Preferences> = context.hydrationStore
    private val gson = Gson()

    val dailyIntake: Flow<List<IntakeRecord>> = store.data.map { prefs ->
        val json = prefs[KEY_DAILY_INTAKE] ?: "[]"
        val list: List<IntakeRecord> =
            gson.fromJson(json, object : TypeToken<List<IntakeRecord>>() {}.type)
        // The date is worked out again on each emission, in the device's default time zone. At
        // 00:05, a record from 23:55 the day before falls on another date string and is dropped,
        // though it stays stored.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        list.filter { rec ->
            val d = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(rec.timestamp))
            d == today
        }
    }

    // A missing or non-numeric stored goal falls back to 2500.
    val dailyGoal: Flow<Int> = store.data.map { prefs ->
        prefs[KEY_DAILY_GOAL]?.toIntOrNull() ?: 2500 // ml
    }

    val status: Flow<HydrationStatus> = dailyIntake.combine(dailyGoal) { list, goal ->
        val consumed = list.sumOf { it.amountMl }
        // lastOrNull gives the latest intake, because addIntake only ever appends, in time order.
        HydrationStatus(consumed, goal, lastIntakeTime = list.lastOrNull()?.timestamp)
    }

    suspend fun addIntake(amountMl: Int) {
        store.edit { prefs ->
            val json = prefs[KEY_DAILY_INTAKE] ?: "[]"
            val list: MutableList<IntakeRecord> =
                gson.fromJson(json, object : TypeToken<MutableList<IntakeRecord>>() {}.type)
            list.add(IntakeRecord(timestamp = System.currentTimeMillis(), amountMl = amountMl))
            prefs[KEY_DAILY_INTAKE] = gson.toJson(list)
        }
    }

    suspend fun setGoal(ml: Int) {
        // The goal is stored as text, which dailyGoal parses back with toIntOrNull.
        store.edit { it[KEY_DAILY_GOAL] = ml.toString() }
    }

    companion object {
        private val KEY_DAILY_INTAKE = stringPreferencesKey("daily_intake_list")
        private val KEY_DAILY_GOAL = stringPreferencesKey("daily_goal")
    }
}
