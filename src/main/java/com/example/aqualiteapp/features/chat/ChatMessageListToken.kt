/*
 * Subclasses Gson's TypeToken so the element type List<ChatMessageV2> survives erasure during
 * deserialization.
 */
package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.models.ChatMessageV2
import com.google.gson.reflect.TypeToken

class ChatMessageListToken : TypeToken<List<ChatMessageV2>>()
