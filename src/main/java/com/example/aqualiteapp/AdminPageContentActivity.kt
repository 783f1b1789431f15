/*
 * Lets an admin edit the app's page copy. On open it fetches all settings and fills the form from
 * the "cms" and "global" scopes, falling back to built-in text for some keys. Only after that load
 * succeeds does it enable saving. Saving sends each cms field as its own request, then the support
 * phone under the global scope, and shows one toast saying whether every request succeeded.
 * Network calls run on the IO dispatcher inside lifecycleScope, so they are tied to the activity's
 * lifecycle.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityAdminPageContentBinding
import com.example.aqualiteapp.network.JsonExt.getObj
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminPageContentActivity : BaseActivity() {

    lateinit var binding: ActivityAdminPageContentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminPageContentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.btnSaveContent.setOnClickListener { saveContent() }
        // Save stays disabled until a load succeeds, so the admin cannot overwrite stored content
        // with a form showing only defaults or blanks.
        binding.btnSaveContent.isEnabled = false

        loadContent()
    }

    private fun loadContent() {
        lifecycleScope.launch {
            val content = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.apiService.getSettings()
                    // The settings come back as scope to key to value. A failed call or a missing
                    // body yields null, and the form is left unsaved.
                    if (!resp.isSuccessful) null
                    else resp.body()?.let { it.getObj<Map<String, Map<String, String>>>("settings") ?: emptyMap() }
                } catch (e: Exception) { null }
            }

            // Null means the request failed or threw. A successful reply without "settings" gives
            // an empty map instead, which still enables saving and shows the defaults.
            if (content == null) {
                Toast.makeText(this@AdminPageContentActivity, "Could not load page content. Please try again.", Toast.LENGTH_SHORT).show()
                return@launch
            }
            binding.btnSaveContent.isEnabled = true

            // A missing scope becomes an empty map, so every field in that scope takes its
            // fallback below.
            val cms = content["cms"] ?: emptyMap()
            val global = content["global"] ?: emptyMap()

            // Text Fields
            binding.etHeroTitle.setText(cms["hero_title"] ?: "Pure & Fresh Water Delivered to Your Doorstep \uD83D\uDCA7")
            binding.etHeroSubtitle.setText(cms["hero_subtitle"] ?: "Fast, reliable delivery from certified local suppliers.")
            binding.etCompanyName.setText(cms["company_name"] ?: "Aqualite Water Industries")
            binding.etSupportPhone.setText(global["support_phone"] ?: "+254700000000")

            // Media URLs
            binding.etHeroImageUrl.setText(cms["hero_image_url"] ?: "")
            binding.etPromoVideoUrl.setText(cms["promo_video_url"] ?: "")

            // Promo lines
            binding.etDeliveryPromise.setText(cms["delivery_promise"] ?: "⚡ 1-Hour Express Delivery guaranteed across all active zones.")
            binding.etEcoSlogan.setText(cms["eco_slogan"] ?: "♻️ 100% circular bottle returns for zero plastic waste.")

            // About & Legal
            binding.etAboutMission.setText(cms["about_mission"] ?: "Aqualite is Africa's smartest water logistics platform, empowering households, businesses, and certified suppliers with instant, pure hydration.")
            // Terms and privacy fall back to empty text, so if nothing is stored, saving sends
            // empty strings for these keys.
            binding.etTermsContent.setText(cms["terms_content"] ?: "")
            binding.etPrivacyContent.setText(cms["privacy_content"] ?: "")
        }
    }

    private fun saveContent() {
        // The cms values are read and trimmed on the main thread before the coroutine starts, so
        // this list is fixed at the moment the button is pressed.
        val updates = listOf(
            "hero_title" to binding.etHeroTitle.text.toString().trim(),
            "hero_subtitle" to binding.etHeroSubtitle.text.toString().trim(),
            "company_name" to binding.etCompanyName.text.toString().trim(),
            "hero_image_url" to binding.etHeroImageUrl.text.toString().trim(),
            "promo_video_url" to binding.etPromoVideoUrl.text.toString().trim(),
            "delivery_promise" to binding.etDeliveryPromise.text.toString().trim(),
            "eco_slogan" to binding.etEcoSlogan.text.toString().trim(),
            "about_mission" to binding.etAboutMission.text.toString().trim(),
            "terms_content" to binding.etTermsContent.text.toString().trim(),
            "privacy_content" to binding.etPrivacyContent.text.toString().trim()
        )

        lifecycleScope.launch {
            val allSaved = withContext(Dispatchers.IO) {
                var ok = true
                // Requests go out one at a time in list order. A failure or exception only clears
                // ok and does not stop the loop. For example, if the third request fails, the
                // other nine are still sent and the toast reports a partial save.
                updates.forEach { (k, v) ->
                    try { if (!RetrofitClient.apiService.saveSetting(mapOf("scope" to "cms", "key" to k, "value" to v)).isSuccessful) ok = false } catch (e: Exception) { ok = false }
                }
                // Update global support contact item
                try {
                    // The phone is saved under the "global" scope, which is where loadContent
                    // reads support_phone from. Its result counts toward the same ok flag as the
                    // cms requests.
                    if (!RetrofitClient.apiService.saveSetting(
                        mapOf("scope" to "global", "key" to "support_phone", "value" to binding.etSupportPhone.text.toString().trim())
                    ).isSuccessful) ok = false
                } catch (e: Exception) { ok = false }
                ok
            }
            // This runs back on the main thread once all requests have finished. It reports
            // whether every one of them succeeded.
            val msg = if (allSaved) "Content and page copy updated across the app!" else "Some content could not be saved. Please try again."
            Toast.makeText(this@AdminPageContentActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
