/*
 * Captures the Order type as a Gson TypeToken for deserialization.
 */
package com.example.aqualiteapp

import com.example.aqualiteapp.models.Order
import com.google.gson.reflect.TypeToken

class OrderTypeToken : TypeToken<Order>()
