/*
 * Subclasses Gson's TypeToken so List<TypingIndicator> keeps its element type at runtime.
 */
package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.models.TypingIndicator
import com.google.gson.reflect.TypeToken

class TypingIndicatorListToken : TypeToken<List<TypingIndicator>>()
