package com.example.aqualiteapp.network

import android.content.Context
import com.example.aqualiteapp.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of the app. Its base URL is the string resource api_base_url, which the system
 * property aqualite.api_base_url overrides; the web session (the backend's cookie) persists across starts.
 */
object RetrofitClient {
    var BASE_URL = "http://localhost:8080/"
        private set

    private var cookieJar: PersistentCookieJar? = null

    /** Called once by AqualiteApp before the first request. */
    fun init(context: Context) {
        BASE_URL = System.getProperty("aqualite.api_base_url") ?: context.getString(R.string.api_base_url)
        cookieJar = PersistentCookieJar(context.applicationContext)
    }

    val apiService: ApiService by lazy {
        val client = OkHttpClient.Builder().apply { cookieJar?.let { cookieJar(it) } }.build()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /** Forgets the backend session cookie (logout). */
    fun clearWebSession() {
        cookieJar?.clear()
    }
}
