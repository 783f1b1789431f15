/*
 * Keeps cookie name-value pairs in memory and mirrors them to private SharedPreferences so they
 * survive restarts. Each response updates the map and rewrites the file, and each request gets
 * every stored pair back as a cookie.
 */
package com.example.aqualiteapp.network

import android.content.Context
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

internal class PersistentCookieJar(context: Context) : CookieJar {
    private val preferences = context.getSharedPreferences("AqualiteWebSession", Context.MODE_PRIVATE)
    /**
     * Keyed by cookie name alone, so cookies with the same name from different hosts overwrite
     * each other.
     */
    private val cookies = mutableMapOf<String, String>()

    init {
        preferences.all.forEach { (name, value) ->
            if (value is String) cookies[name] = value
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, responseCookies: List<Cookie>) {
        responseCookies.forEach { cookie ->
            if (cookie.expiresAt < System.currentTimeMillis()) {
                cookies.remove(cookie.name)
            } else {
                cookies[cookie.name] = cookie.value
            }
        }
        preferences.edit().apply {
            // Clearing first makes the file an exact copy of the map, so removed names disappear
            // from it.
            clear()
            cookies.forEach { (name, value) -> putString(name, value) }
        }.apply()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Domain, path and expiry are not kept, so each pair is rebuilt for the current request's
        // host at path "/".
        return cookies.map { (name, value) ->
            Cookie.Builder()
                .name(name)
                .value(value)
                .domain(url.host)
                .path("/")
                .build()
        }
    }

    @Synchronized
    fun clear() {
        cookies.clear()
        preferences.edit().clear().apply()
    }
}
