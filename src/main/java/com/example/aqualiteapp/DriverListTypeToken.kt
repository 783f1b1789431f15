package com.example.aqualiteapp

import com.example.aqualiteapp.models.Driver
import com.google.gson.reflect.TypeToken

// Helper type tokens for Gson parse
class DriverListTypeToken : TypeToken<List<Driver>>()
