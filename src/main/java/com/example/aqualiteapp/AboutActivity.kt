package com.example.aqualiteapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.aqualiteapp.databinding.ActivityStaticPageBinding

/** Static "About" page on the shared static-page layout, with its website and email buttons. */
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
        binding.btnWebsite.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://waterportal.example/")))
        }
        binding.btnEmail.setOnClickListener {
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@waterco.example")))
        }
    }
}
