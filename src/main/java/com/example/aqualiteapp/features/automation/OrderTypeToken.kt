package com.example.aqualiteapp.features.automation

import com.example.aqualiteapp.models.Order
import com.google.gson.reflect.TypeToken

// TypeToken subclass supplying the Order type for GSON deserialization
internal class OrderTypeToken : TypeToken<Order>()
