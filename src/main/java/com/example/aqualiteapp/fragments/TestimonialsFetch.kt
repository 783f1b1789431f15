/*
 * Suspend wrapper that returns the raw testimonials response, leaving status checks and parsing to
 * callers.
 */
package com.example.aqualiteapp.fragments

import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import retrofit2.Response

suspend fun fetchTestimonials(): Response<JsonObject> = RetrofitClient.apiService.getTestimonials()
