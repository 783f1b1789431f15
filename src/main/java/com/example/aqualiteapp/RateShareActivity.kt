/*
 * Offers a store rating link, a plain-text share through the system chooser, and links to three
 * social profiles, all sent to other apps as implicit intents.
 */
package com.example.aqualiteapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.aqualiteapp.databinding.ActivityRateShareBinding

class RateShareActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityRateShareBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.toolbar.title = "Enjoying Aqualite?"
        b.toolbar.setNavigationOnClickListener { finish() }
        // Only this button catches ActivityNotFoundException, so without a store app the tap does
        // nothing.
        b.btnRate.setOnClickListener {
            try {
                open("market://details?id=" + packageName)
            } catch (_: ActivityNotFoundException) {
                // No app on this device handles store links.
            }
        }
        // The chooser asks the user to pick a target app each time instead of using a remembered
        // default.
        b.btnShare.setOnClickListener {
            val txt = "Get clean water delivered to your door 💧 — try Aqualite: https://brand.example"
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Aqualite")
                putExtra(Intent.EXTRA_TEXT, txt)
            }
            startActivity(Intent.createChooser(intent, "Share Aqualite"))
        }
        b.btnFb.setOnClickListener { open("https://facebook.com/examplebrand") }
        b.btnIg.setOnClickListener { open("https://instagram.com/examplebrand") }
        b.btnTw.setOnClickListener { open("https://twitter.com/examplebrand") }
    }
    /**
     * Wraps the string in an ACTION_VIEW intent; startActivity throws ActivityNotFoundException
     * when no installed app can handle the URI.
     */
    private fun open(u: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u)))
    }
}
