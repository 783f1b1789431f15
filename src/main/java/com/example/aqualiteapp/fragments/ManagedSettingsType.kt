/*
 * Gives Gson the nested Map<String, Map<String, String>> type for deserializing settings.
 */
package com.example.aqualiteapp.fragments

import com.google.gson.reflect.TypeToken

class ManagedSettingsType : TypeToken<Map<String, Map<String, String>>>()
