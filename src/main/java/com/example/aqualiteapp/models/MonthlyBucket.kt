package com.example.aqualiteapp.models

// Count c for month m
data class MonthlyBucket(val m: String, val c: Int)
