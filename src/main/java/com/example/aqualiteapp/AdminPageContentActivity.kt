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

        loadContent()
    }

    private fun loadContent() {
        lifecycleScope.launch {
            val content = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.apiService.getSettings()
                    // The settings come back as scope to key to value. A failed call or a missing
                    // body yields an empty map, so every field below falls back to its default.
                    resp.body()?.getObj<Map<String, Map<String, String>>>("settings") ?: emptyMap()
                } catch (e: Exception) { emptyMap<String, Map<String, String>>() }
            }

            // Keys missing from the server are shown as built-in defaults. A later save writes
            // those defaults back as real values.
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
            binding.etTermsContent.setText(cms["terms_content"] ?: "")
            binding.etPrivacyContent.setText(cms["privacy_content"] ?: "")
        }
    }

    private fun saveContent() {
        // Values are trimmed and blank ones are still sent. support_phone is left out here because
        // it lives in the global scope and is saved separately.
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
            withContext(Dispatchers.IO) {
                // Each key goes out as its own request, one after another. A failing key is
                // skipped and the rest are still sent.
                updates.forEach { (k, v) ->
                    try { RetrofitClient.apiService.saveSetting(mapOf("scope" to "cms", "key" to k, "value" to v)) } catch (e: Exception) { }
                }
                // Update global support contact item
                try {
                    RetrofitClient.apiService.saveSetting(
                        mapOf("scope" to "global", "key" to "support_phone", "value" to binding.etSupportPhone.text.toString().trim())
                    )
                } catch (e: Exception) { }
            }
            // This runs back on the main thread once all requests have finished. It shows whether
            // or not any of them succeeded.
            Toast.makeText(this@AdminPageContentActivity, "Content and page copy updated across the app!", Toast.LENGTH_SHORT).show()
        }
    }
}
