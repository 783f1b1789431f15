/*
 * The activity turns spoken or typed text, or a server reorder suggestion, into a cart entry.
 * Recognizer results fill the query field and go through parse, the Add button sends typed text
 * through parse, and the AI button calls ai. Both parse and ai write to tvResult and rebind the
 * single confirm button, so whichever ran last decides what confirm adds. Confirm posts size and
 * quantity to addToCart on the IO dispatcher and opens CartActivity only after a successful
 * response.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityVoiceOrderBinding
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Voice / natural-language ordering through the system speech recognizer.
 * Also offers an AI reorder suggestion based on past orders.
 */
class VoiceOrderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityVoiceOrderBinding

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. A cancelled or failed recognition returns a non-OK code and leaves the
     * field and result untouched.
     */
    private val voice = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        if (r.resultCode == Activity.RESULT_OK) {
            // Uses the recognizer's first listed result. A missing list yields empty text, which
            // parse reports as no size found.
            val text = r.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull().orEmpty()
            binding.etQuery.setText(text)
            parse(text)
        }
    }

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        binding = ActivityVoiceOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = "Voice / AI Order"
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.btnMic.setOnClickListener {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
                putExtra(RecognizerIntent.EXTRA_PROMPT, "Say: order 2 bottles of 20L")
            }
            // launch throws ActivityNotFoundException when no app handles ACTION_RECOGNIZE_SPEECH,
            // and catching Exception covers that case.
            try { voice.launch(intent) } catch (e: Exception) {
                Toast.makeText(this, "No voice service", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnAdd.setOnClickListener { parse(binding.etQuery.text.toString()) }

        binding.btnAiSuggest.setOnClickListener { ai() }
    }

    /** Picks a bottle size and the first number (quantity, default 1) out of free text. */
    private fun parse(text: String) {
        // "1.5L" is checked before "5L", which it contains
        val size = listOf("20L", "10L", "1.5L", "5L").firstOrNull { text.contains(it, ignoreCase = true) }
        // Takes the first run of digits in the text outside the size, so "order 2 of 20L" gives 2
        // and "20L" alone gives 1. Digits too large for Int fall back to 1.
        val qty = Regex("(\\d+)").find(if (size == null) text else text.replace(size, "", ignoreCase = true))?.value?.toIntOrNull() ?: 1
        binding.tvResult.text = if (size == null) "Couldn't detect size. Try: 'order 2 of 20L'"
            else "Heard: $qty × $size"
        binding.btnConfirm.visibility = if (size == null) android.view.View.GONE else android.view.View.VISIBLE
        // Each parse replaces the listener, so it captures this parse's size and qty. The non-null
        // assertion below depends on the button being GONE whenever size is null.
        binding.btnConfirm.setOnClickListener {
            lifecycleScope.launch {
                val ok = withContext(Dispatchers.IO) {
                    // A thrown exception, such as a network failure, gives false, the same as a
                    // non-2xx response.
                    try { RetrofitClient.apiService.addToCart(mapOf("bottle_size" to size!!, "quantity" to qty)).isSuccessful } catch (e: Exception) { false }
                }
                if (!ok) {
                    Toast.makeText(this@VoiceOrderActivity, "Couldn't add to cart", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                Toast.makeText(this@VoiceOrderActivity, "Added. Checkout?", Toast.LENGTH_SHORT).show()
                startActivity(Intent(this@VoiceOrderActivity, CartActivity::class.java))
            }
        }
    }

    private fun ai() {
        binding.progress.visibility = android.view.View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                try { RetrofitClient.apiService.predictReorder() } catch (e: Exception) { null }
            }
            // The spinner is hidden before branching, so both the suggestion and no-history
            // outcomes clear it.
            binding.progress.visibility = android.view.View.GONE
            // The result is null for a failed call, a null body, a missing or JSON-null
            // suggestion, or a suggestion Gson cannot read as an object. All of these show the
            // no-history message.
            val s = res?.body()?.let { obj ->
                if (obj.has("suggestion") && !obj.get("suggestion").isJsonNull) {
                    val type = object : TypeToken<Map<String, Any>>() {}.type
                    runCatching { JsonExt.gson.fromJson<Map<String, Any>>(obj.get("suggestion"), type) }.getOrNull()
                } else null
            }
            if (s == null) {
                binding.tvResult.text = "Not enough history yet — try a few orders first."
                return@launch
            }
            // A suggestion without a size defaults to 20L. A suggestion without a numeric quantity
            // defaults to 1.
            val size = s["bottle_size"]?.toString() ?: "20L"
            // Gson reads JSON numbers into a Map<String, Any> as Double, so the value is cast to
            // Number and truncated: 2.0 becomes 2.
            val qty = (s["quantity"] as? Number)?.toInt() ?: 1
            binding.tvResult.text = "AI suggests: $qty × $size — based on your last 30 days."
            binding.btnConfirm.visibility = android.view.View.VISIBLE
            // Unlike the parse flow, success skips the toast and goes straight to the cart.
            binding.btnConfirm.setOnClickListener {
                lifecycleScope.launch {
                    val ok = withContext(Dispatchers.IO) {
                        try { RetrofitClient.apiService.addToCart(mapOf("bottle_size" to size, "quantity" to qty)).isSuccessful } catch (e: Exception) { false }
                    }
                    if (!ok) {
                        Toast.makeText(this@VoiceOrderActivity, "Couldn't add to cart", Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    startActivity(Intent(this@VoiceOrderActivity, CartActivity::class.java))
                }
            }
        }
    }
}
