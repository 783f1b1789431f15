/*
 * Displays a privacy policy page on a shared static-page layout, with the website and email
 * buttons hidden. onCreate inflates the binding, sets the toolbar title and back navigation, then
 * calls loadCms with a settings key and built-in text. loadCms fetches settings on the IO
 * dispatcher, parses the "settings" object as nested string maps and reads its "cms" section. Any
 * network or parse failure yields null, which keeps the fallback.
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

class PrivacyActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before loadCms runs, because loadCms writes to it both before and after
     * the coroutine resumes.
     */
    private lateinit var b: ActivityStaticPageBinding
    override fun onCreate(s: Bundle?) { super.onCreate(s)
        b = ActivityStaticPageBinding.inflate(layoutInflater); setContentView(b.root)
        b.toolbar.title = "Privacy Policy"; b.toolbar.setNavigationOnClickListener { finish() }
        b.btnWebsite.visibility = View.GONE; b.btnEmail.visibility = View.GONE
        // The key must match an entry under the server's cms settings; the newlines in the
        // fallback show as separate lines in the body.
        loadCms("privacy_content", "We collect: name, phone, email, address, payment receipts, delivery locations.\nUsed for: order fulfilment, support, fraud prevention, loyalty rewards.\nShared with: payment providers, couriers, analytics - never sold.\nYou can: edit, export or delete your data from Profile -> Settings -> Privacy.\nCookies: only essential session cookies in the web portal.\nCompliance: aligned with Kenya Data Protection Act 2019.")
    }
    // Shows the fallback text at once, then replaces it with the CMS text from the server settings if present and not blank.
    private fun loadCms(key: String, fallback: String) { b.body.text = fallback; lifecycleScope.launch { val cms = withContext(Dispatchers.IO) { try { val resp = RetrofitClient.apiService.getSettings().body(); val raw = resp?.takeIf { it.has("settings") && !it.get("settings").isJsonNull }?.get("settings"); if (raw == null) null else { val type = object : TypeToken<Map<String, Map<String, String>>>() {}.type; runCatching { JsonExt.gson.fromJson<Map<String, Map<String, String>>>(raw, type) }.getOrNull() } } catch (e: Exception) { null } }; b.body.text = cms?.get("cms")?.get(key)?.ifBlank { fallback } ?: fallback } }
}
