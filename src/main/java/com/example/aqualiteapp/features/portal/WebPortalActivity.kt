/*
 * Shows a server web portal page in a WebView under a toolbar. Before loading, onCreate copies
 * each String entry of the "AqualiteWebSession" preferences into CookieManager as a cookie for
 * SITE_URL, then loads the path from the intent extra after resolvePortalUrl checks it against
 * SITE_URL. Back presses step through WebView history before closing the activity.
 */
package com.example.aqualiteapp.features.portal

import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.example.aqualiteapp.databinding.ActivityWebPortalBinding

class WebPortalActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWebPortalBinding

    companion object {
        private const val SITE_URL = "https://waterportal.example/"
        const val EXTRA_PATH = "portal_path"
        const val EXTRA_TITLE = "portal_title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebPortalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra(EXTRA_TITLE) ?: "Aqualite"
        binding.toolbar.setNavigationOnClickListener { finish() }

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val prefs = getSharedPreferences("AqualiteWebSession", MODE_PRIVATE)
        // Entries whose value is not a String are skipped, and each remaining name and value pair
        // becomes one cookie.
        prefs.all.forEach { (name, value) ->
            if (value is String) {
                cookieManager.setCookie(SITE_URL, "$name=$value; Path=/; Secure; HttpOnly")
            }
        }
        // Flushing writes the cookie store to storage before the page request is sent.
        cookieManager.flush()

        val path = intent.getStringExtra(EXTRA_PATH) ?: PortalRoutes.CUSTOMER_ACCOUNT
        binding.webPortal.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
        }
        // Setting a plain WebViewClient makes links open inside this WebView rather than in an
        // external browser.
        binding.webPortal.webViewClient = WebViewClient()
        binding.webPortal.loadUrl(resolvePortalUrl(path))
    }

    private fun resolvePortalUrl(path: String): String {
        if (!(path.startsWith("https://") || path.startsWith("http://"))) return SITE_URL + path
        val siteHost = Uri.parse(SITE_URL).host
        val host = Uri.parse(path).host
        return if (host != null && host.equals(siteHost, ignoreCase = true)) {
            path
        } else {
            SITE_URL + PortalRoutes.CUSTOMER_ACCOUNT
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (binding.webPortal.canGoBack()) {
            binding.webPortal.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
