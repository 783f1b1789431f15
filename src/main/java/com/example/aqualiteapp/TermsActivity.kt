/*
 * Shows the terms-and-conditions text in a shared static-page layout with a back-navigating
 * toolbar. The page first displays a built-in text, then fetches the app settings from the API on
 * a background thread. If those settings hold a non-blank entry under "terms_content" in their
 * "cms" group, that entry replaces the built-in text. Any network or parsing failure leaves the
 * built-in text on screen.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityStaticPageBinding
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TermsActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before loadCms runs, which is the only other place that reads it.
     */
    private lateinit var binding: ActivityStaticPageBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStaticPageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = "Terms & Conditions"
        binding.toolbar.setNavigationOnClickListener { finish() }
        // The website and email buttons in the shared layout are hidden because this page uses
        // neither.
        binding.btnWebsite.visibility = View.GONE
        binding.btnEmail.visibility = View.GONE
        loadCms("terms_content", """1. Service: Brightwell provides on-demand water delivery in supported areas.
2. Orders: All orders are subject to availability. Cancellations are accepted up to the moment of dispatch.
3. Payments: We support M-Pesa, Flutterwave, Paystack and cash on delivery. Refunds are processed within 5-10 business days.
4. Subscriptions: Auto-renew unless cancelled 24h before the next cycle.
5. Bottles: We reuse sanitized bottles. Bottles lost or damaged may be charged.
6. Privacy: We handle data per our Privacy Policy.
7. Liability: Brightwell's liability is limited to the order value.
8. Changes: Terms may be updated; latest version applies.""".trimIndent())
    }
    // Shows the fallback text first, then replaces it with the server's CMS entry if one is set.
    private fun loadCms(key: String, fallback: String) {
        binding.body.text = fallback
        // lifecycleScope cancels this coroutine when the activity is destroyed, so the text is
        // never set on a finished screen.
        lifecycleScope.launch {
            // The request runs on the IO dispatcher, and any thrown exception yields null instead
            // of crashing.
            val settingsMap = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.apiService.getSettings()
                    val rootObj = resp.body()
                    rootObj?.let {
                        val type = object : TypeToken<Map<String, Map<String, String>>>() {}.type
                        // This expects "settings" to be an object of objects with string values;
                        // if it is absent, JSON null or of another shape, the result is null.
                        if (it.has("settings") && !it.get("settings").isJsonNull) runCatching { JsonExt.gson.fromJson<Map<String, Map<String, String>>>(it.get("settings"), type) }.getOrNull() else null
                    }
                } catch (e: Exception) { null }
            }
            // A missing "cms" group becomes an empty map, so the key lookup gives null.
            val cms = settingsMap?.get("cms") ?: emptyMap()
            val serverBody = cms[key]
            // A null, empty or whitespace-only server value keeps the fallback; for example, "" or
            // "  " both show the built-in text.
            binding.body.text = if (!serverBody.isNullOrBlank()) serverBody else fallback
        }
    }
}
