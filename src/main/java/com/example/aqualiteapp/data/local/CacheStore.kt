/*
 * Caches any value as a Gson JSON string in a Preferences DataStore, keyed by caller-supplied
 * strings. Callers write with put, read once with get or continuously with observe, and remove
 * entries with clear or clearAll.
 */
package com.example.aqualiteapp.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The property delegate keeps a single DataStore for this file name, shared by every CacheStore
 * instance.
 */
private val Context.cacheStore by preferencesDataStore(name = "aqualite_cache")

class CacheStore(private val context: Context, private val gson: Gson) {
    private val store = context.cacheStore

    suspend fun <T> put(key: String, value: T) {
        store.edit { prefs ->
            prefs[stringPreferencesKey(key)] = gson.toJson(value)
        }
    }

    // Emits null while the key is absent, and decodes the JSON again on every store update.
    fun <T> observe(key: String, type: TypeToken<T>): Flow<T?> {
        return store.data.map { prefs ->
            prefs[stringPreferencesKey(key)]?.let { gson.fromJson(it, type) }
        }
    }

    // Reads only the current snapshot of the store.
    suspend fun <T> get(key: String, type: TypeToken<T>): T? {
        val json = store.data.first()[stringPreferencesKey(key)]
        return json?.let { gson.fromJson(it, type) }
    }

    suspend fun clear(key: String) = store.edit { prefs -> prefs.remove(stringPreferencesKey(key)) }

    /**
     * Drops every cached payload.
     */
    suspend fun clearAll() = store.edit { it.clear() }
}
