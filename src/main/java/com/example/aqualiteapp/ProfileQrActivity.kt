/*
 * Shows the signed-in user's name and phone, lets them share a text invitation, and runs a flow
 * where they take a photo and then type a code. The scan button passes the cached content URI to
 * the camera app through the TakePicture contract. The code-entry dialog opens only when the
 * camera reports success. The user record is read once in onCreate and reused by the share
 * handler.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityProfileQrBinding
import com.example.aqualiteapp.utils.SessionManager
import java.io.File
import java.util.Locale

class ProfileQrActivity : BaseActivity() {

    private lateinit var binding: ActivityProfileQrBinding
    private lateinit var sessionManager: SessionManager

    /**
     * Built on the first scan tap and reused afterward, so every capture overwrites the same cache
     * file; getUriForFile needs a FileProvider registered under this authority whose paths cover
     * cacheDir.
     */
    private val cameraImageUri: Uri by lazy {
        val imageFile = File(cacheDir, "temp_qr_scan.jpg")
        FileProvider.getUriForFile(this, "${packageName}.fileprovider", imageFile)
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires; a cancelled capture returns false and leaves the screen unchanged.
     */
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success) promptQrEntry()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileQrBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sessionManager = SessionManager(this)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // With no stored user, the two labels keep whatever text the layout sets.
        val user = sessionManager.getUser()
        if (user != null) {
            binding.tvUserName.text = user.full_name
            binding.tvUserPhone.text = user.phone
        }

        binding.btnShareCode.setOnClickListener {
            // Built from the user read in onCreate, so it does not reflect session changes made
            // while this screen stays open.
            val linkText = "Let's connect on Aqualite App 💧! Message me: ${user?.full_name} (${user?.phone}). https://brand.example"
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, linkText)
                type = "text/plain"
            }
            startActivity(Intent.createChooser(shareIntent, "Share QR Code Link"))
        }

        binding.btnScanCode.setOnClickListener {
            takePictureLauncher.launch(cameraImageUri)
        }
    }

    // The captured photo is not decoded; the user types the code seen in it.
    private fun promptQrEntry() {
        val input = EditText(this).apply {
            hint = "Enter QR code or bottle code (e.g. AQT-000001)"
            inputType = InputType.TYPE_CLASS_TEXT
        }
        AlertDialog.Builder(this)
            .setTitle("QR Captured — Enter Code")
            .setMessage("Image captured. Type the QR/bottle code from the image:")
            .setView(input)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Submit") { _, _ ->
                val v = input.text.toString().trim().uppercase(Locale.ROOT)
                // The text was trimmed and upper-cased with Locale.ROOT, so " aqt-000001 " becomes
                // "AQT-000001" on any device locale, and whitespace-only input lands in the else
                // branch.
                if (v.isNotBlank()) {
                    Toast.makeText(this, "Scanned: $v", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, "No code entered", Toast.LENGTH_SHORT).show()
                }
            }
            .show()
    }
}
