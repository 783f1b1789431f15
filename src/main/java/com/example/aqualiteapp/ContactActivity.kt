/*
 * Contact screen with three ways to reach support: a dial screen with a fixed number, an email
 * compose intent, and the in-app SupportActivity chat. The toolbar navigation icon closes it.
 */
package com.example.aqualiteapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.aqualiteapp.databinding.ActivityContactUsBinding

class ContactActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityContactUsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnCall.setOnClickListener {
            // ACTION_DIAL opens the dialler with the number prefilled but does not place the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15555550100")))
        }
        binding.btnMail.setOnClickListener {
            // SENDTO with a mailto URI matches only email apps. When none is installed, the
            // ActivityNotFoundException is caught and a toast is shown instead of crashing.
            try { startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@waterco.example"))) } catch (e: ActivityNotFoundException) { Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show() }
        }
        binding.btnChat.setOnClickListener {
            startActivity(Intent(this, SupportActivity::class.java))
        }
    }
}
