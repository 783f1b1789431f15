package com.example.aqualiteapp

import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.RetrofitClient

/**
 * The cart routes CartActivity calls; they go through the app's one Retrofit client.
 */
object AuthApi {
    val service: ApiService get() = RetrofitClient.apiService
}
