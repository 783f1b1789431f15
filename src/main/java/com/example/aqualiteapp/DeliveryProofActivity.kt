/*
 * Collects proof of delivery for one order: bottle codes typed into a dialog, an optional camera
 * photo and a signature drawn on a pad, then posts them to the server. The photo and signature
 * bitmaps are turned into Base64 PNG strings and kept in activity fields until submit. Submit
 * needs at least one bottle code. The photo and signature may still be null when it is sent. The
 * order id comes from the launching intent, and the activity closes at once without it.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityDeliveryProofBinding
import com.example.aqualiteapp.network.ProofRequest
import com.example.aqualiteapp.network.RetrofitClient
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch

class DeliveryProofActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDeliveryProofBinding

    /**
     * Base64 PNG text of the photo and the signature. Each stays null until captured and is sent
     * as null if never captured.
     */
    private var photoB64: String? = null
    private var signatureB64: String? = null
    /**
     * -1 means no order id was passed. onCreate finishes in that case before any button listener
     * is set, so submit only runs with a real id.
     */
    private var orderId = -1

    /**
     * Bottle codes in the order they were entered. Duplicates are kept, and the whole list goes
     * into the request.
     */
    private val scannedBottles = mutableListOf<String>()

    // ── Photo capture via camera preview (no file IO needed) ───────
    private val takePhoto = registerForActivityResult(
        ActivityResultContracts.TakePicturePreview()
    ) { bmp: Bitmap? ->
        if (bmp == null) { Toast.makeText(this, "No photo captured", Toast.LENGTH_SHORT).show(); return@registerForActivityResult }
        // TakePicturePreview hands back a small in-memory bitmap rather than a file, so it is
        // encoded straight to Base64 here.
        photoB64 = bitmapToB64(bmp)
        binding.tvPhoto.text = "Photo captured — ${photoB64?.length ?: 0} chars"
        binding.btnPhoto.tag = photoB64      // reuse tag as flag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeliveryProofBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // getIntExtra returns the -1 default when the extra is absent, which the next line treats
        // as fatal.
        orderId = intent.getIntExtra(EXTRA_ORDER_ID, -1)
        if (orderId == -1) { finish(); return }

        binding.btnScanQr.setOnClickListener { scanQr() }
        binding.btnPhoto.setOnClickListener { takePhoto.launch(null) }
        binding.btnSignature.setOnClickListener { captureSignature() }
        binding.btnSubmit.setOnClickListener { submit() }

        renderScanned()
    }

    private fun renderScanned() {
        // For example, ["AQT-1", "AQT-2"] shows as "Scanned: AQT-1, AQT-2".
        binding.tvScanned.text = if (scannedBottles.isEmpty())
            "No bottles scanned yet"
        else
            "Scanned: ${scannedBottles.joinToString(", ")}"
    }

    private fun scanQr() {
        // Dialog for entering a bottle QR code by hand
        val input = android.widget.EditText(this).apply {
            hint = "AQT-000123"
            inputType = android.text.InputType.TYPE_CLASS_TEXT or
                    android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        }
        AlertDialog.Builder(this)
            .setTitle("Scan / enter bottle QR")
            .setView(input)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Add") { _, _ ->
                val v = input.text.toString().trim().uppercase()
                // The entry is trimmed and upper-cased first, so " aqt-5 " is stored as "AQT-5".
                // Blank entries are dropped.
                if (v.isNotBlank()) { scannedBottles.add(v); renderScanned() }
            }
            .show()
    }

    private fun captureSignature() {
        // Create a SignaturePadView and show in a dialog
        val pad = SignaturePadView(this)
        val frame = android.widget.FrameLayout(this).apply {
            // Converts dp to pixels. At density 2.0 the padding is 32 px and the pad height below
            // is 360 px.
            val dp16 = (16 * resources.displayMetrics.density).toInt()
            setPadding(dp16, dp16, dp16, dp16)
            addView(pad, android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (180 * resources.displayMetrics.density).toInt()))
        }
        AlertDialog.Builder(this)
            .setTitle("Customer signature")
            .setView(frame)
            .setNegativeButton("Cancel", null)
            .setNeutralButton("Clear") { _, _ -> pad.clear() }
            .setPositiveButton("Save") { _, _ ->
                val bmp = pad.toBitmap() ?: run {
                    // A null bitmap from the pad is treated as no signature. The dialog closes and
                    // signatureB64 keeps its previous value.
                    Toast.makeText(this, "Please sign first", Toast.LENGTH_SHORT).show(); return@setPositiveButton
                }
                signatureB64 = bitmapToB64(bmp)
                binding.tvSignature.text = "Signature captured — ${signatureB64?.length} chars"
            }
            .show()
    }

    private fun bitmapToB64(bmp: Bitmap): String {
        val baos = ByteArrayOutputStream()
        // NO_WRAP keeps the string free of line breaks, so it can sit inside a data URI or a JSON
        // field.
        bmp.compress(Bitmap.CompressFormat.PNG, 85, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
    }

    private fun submit() {
        if (scannedBottles.isEmpty()) {
            Toast.makeText(this, "Scan at least one bottle", Toast.LENGTH_SHORT).show(); return
        }
        // Disabled while the request runs to stop double submission. The finally block re-enables
        // it whether the call succeeds, fails or throws.
        binding.btnSubmit.isEnabled = false
        lifecycleScope.launch {
            try {
                // Both sources hold the same string, since the photo callback sets photoB64 and
                // the button tag together.
                val photo = photoB64 ?: (binding.btnPhoto.tag as? String)
                // The photo is wrapped as a "data:image/png;base64," URI, while the signature is
                // sent as bare Base64.
                val resp = RetrofitClient.apiService.submitProof(
                    orderId,
                    ProofRequest(
                        photo_url       = photo?.let { "data:image/png;base64,$it" },
                        signature_b64   = signatureB64,
                        bottles_scanned = scannedBottles
                    )
                )
                // Success needs both an HTTP 2xx status and a JSON body whose "success" field is
                // true. A missing body or key counts as failure.
                if (resp.isSuccessful && resp.body()?.get("success")?.asBoolean == true) {
                    Toast.makeText(this@DeliveryProofActivity, "Proof recorded. Order delivered.", Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    Toast.makeText(this@DeliveryProofActivity, "Failed", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@DeliveryProofActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally { binding.btnSubmit.isEnabled = true }
        }
    }

    /**
     * Intent extra key that callers use to pass the order id.
     */
    companion object { const val EXTRA_ORDER_ID = "order_id" }
}
