package com.example.aqualiteapp.network

import android.content.Context
import com.example.aqualiteapp.R
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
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
        val client = OkHttpClient.Builder()
            .cookieJar(object : CookieJar { // the jar of the latest init
                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) { cookieJar?.saveFromResponse(url, cookies) }
                override fun loadForRequest(url: HttpUrl): List<Cookie> = cookieJar?.loadForRequest(url).orEmpty()
            })
            .addInterceptor { chain -> chain.proceed(routeInQuery(chain.request())) }
            .build()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /** api/index.php/orders/12 -> api/index.php?path=orders/12 (see ApiService). */
    private fun routeInQuery(request: Request): Request {
        val path = request.url.encodedPath
        val i = path.indexOf(ROUTER + "/")
        if (i < 0) return request
        val url = request.url.newBuilder()
            .encodedPath(path.substring(0, i + ROUTER.length))
            .addEncodedQueryParameter("path", path.substring(i + ROUTER.length + 1))
            .build()
        return request.newBuilder().url(url).build()
    }

    private const val ROUTER = "/api/index.php"

    /** Forgets the backend session cookie (logout). */
    fun clearWebSession() {
        cookieJar?.clear()
    }
}
