/*
 * Fills the shared static-page layout with a built-in about text at once, so the page is never
 * empty while the settings request runs in the lifecycle scope; a non-blank fetched mission then
 * takes its place. The two buttons leave the app through implicit intents.
 */
package com.example.aqualiteapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityStaticPageBinding
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.launch

/** The "About" page on the shared static-page layout (the mission from settings.cms), with its website and email buttons. */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityStaticPageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = "About"
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.body.text = getString(R.string.app_name) + "\n\n" +
            "Aqualite is Africa's smartest water logistics platform, empowering households, businesses, " +
            "and certified suppliers with instant, pure hydration."
        // The mission the admins write in the page content (settings.cms.about_mission) replaces the text above.
        lifecycleScope.launch {
            // Network failures, a missing nesting level or a value of the wrong kind all give null
            // here, so the built-in text stays.
            val mission = try {
                RetrofitClient.apiService.getSettings().body()?.getAsJsonObject("settings")?.getAsJsonObject("cms")?.get("about_mission")?.asString
            } catch (e: Exception) { null }
            // A blank mission is ignored as well, and the app name line is kept above whichever
            // text is shown.
            if (!mission.isNullOrBlank()) binding.body.text = getString(R.string.app_name) + "\n\n" + mission
        }
        binding.btnWebsite.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://waterportal.example/")))
        }
        binding.btnEmail.setOnClickListener {
            // Without an app that handles the mail intent, startActivity throws
            // ActivityNotFoundException, which becomes a short toast instead of a crash.
            try { startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@waterco.example"))) } catch (e: ActivityNotFoundException) { Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show() }
        }
    }
}
