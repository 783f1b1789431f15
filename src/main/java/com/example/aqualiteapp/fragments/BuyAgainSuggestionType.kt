/*
 * Captures the generic Map<String, Any?> type so Gson can deserialize suggestion objects despite
 * type erasure.
 */
package com.example.aqualiteapp.fragments

import com.google.gson.reflect.TypeToken

class BuyAgainSuggestionType : TypeToken<Map<String, Any?>>()
