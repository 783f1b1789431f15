/*
 * Gives Gson the generic type of a list of string-keyed maps.
 */
package com.example.aqualiteapp.features.chat

import com.google.gson.reflect.TypeToken

class OnlineUsersTypeToken : TypeToken<List<Map<String, Any>>>()
