/*
 * An admin screen that fetches every broadcast, shows each as a two-line row followed by a thin
 * divider, and lets the admin create, edit or delete broadcasts through dialogs. Every network
 * call runs on Dispatchers.IO inside lifecycleScope and turns any thrown exception into a null
 * response, so null and non-2xx replies are handled as the same failure. Each successful create,
 * update or delete calls load() again, which clears and rebuilds the whole list, so the rows
 * always reflect the latest fetch rather than local edits. The binding must be set in onCreate
 * before load() or any dialog touches views.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityAdminBroadcastBinding
import com.example.aqualiteapp.models.Broadcast
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminBroadcastActivity : AppCompatActivity() {
    /**
     * Set in onCreate before anything else reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityAdminBroadcastBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminBroadcastBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.fabNew.setOnClickListener { prompt() }
        // First fetch; rows appear only after the coroutine finishes, and the progress bar covers
        // the wait.
        load()
    }

    /**
     * Shows the progress bar, requests broadcasts with the query map all=1, then replaces every
     * row in the container with the parsed result.
     */
    fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                // Catching here means a network error reaches the check below as null instead of
                // crashing the coroutine.
                try { RetrofitClient.apiService.getBroadcasts(mapOf("all" to "1")) } catch (_: Exception) { null }
            }
            
            binding.progress.visibility = View.GONE
            // `!= true` holds for both a null response and an unsuccessful one, so both take this
            // early return.
            if (res?.isSuccessful != true) { Toast.makeText(this@AdminBroadcastActivity, "Failed to load broadcasts", Toast.LENGTH_SHORT).show(); return@launch }
            // A thrown call or a non-2xx reply shows a message and keeps the current rows. A missing
            // body, a missing or JSON-null "broadcasts" key, or a parse failure becomes an empty
            // list, and the screen then shows the empty view.
            val broadcasts = res?.body()?.let { json ->
                if (json.has("broadcasts") && !json.get("broadcasts").isJsonNull) {
                    // The anonymous TypeToken subclass keeps the List<Broadcast> element type at
                    // runtime, so Gson builds Broadcast objects.
                    runCatching { JsonExt.gson.fromJson<List<Broadcast>>(json.get("broadcasts"), object : TypeToken<List<Broadcast>>() {}.type) }.getOrNull() ?: emptyList()
                } else emptyList()
            } ?: emptyList()
            // Rows are cleared only after a usable reply, so a failed refresh leaves the old rows
            // on screen.
            binding.container.removeAllViews()
            
            broadcasts.forEach { br ->
                val v = layoutInflater.inflate(android.R.layout.simple_list_item_2, binding.container, false)
                v.findViewById<TextView>(android.R.id.text1).apply { 
                    text = "\uD83D\uDCE2 ${br.title}"
                    setPadding(0, 8, 0, 4)
                    textSize = 17f
                    setTypeface(null, android.graphics.Typeface.BOLD)
                }
                v.findViewById<TextView>(android.R.id.text2).apply { 
                    // take(16) keeps the first 16 characters of created_at; for an ISO-style
                    // timestamp that is the date plus hours and minutes, and swapping "T" for a
                    // space makes it readable. Locale.ROOT keeps the uppercased audience
                    // independent of the device language.
                    text = "To: ${br.audience.uppercase(Locale.ROOT)} \u2022 Sent on ${br.created_at.take(16).replace("T", " ")}" 
                    setPadding(0, 0, 0, 12)
                }
                // Each row's listener captures its own Broadcast, so Edit and Delete act on that
                // row's data and id.
                v.setOnClickListener { 
                    AlertDialog.Builder(this@AdminBroadcastActivity)
                        .setTitle(br.title)
                        .setMessage("Target Audience: ${br.audience}\n\n${br.body}")
                        .setPositiveButton("Edit") { _, _ -> editBroadcast(br) }
                        .setNegativeButton("Delete") { _, _ -> deleteBroadcast(br.id) }
                        .setNeutralButton("Close", null)
                        .show()
                }
                binding.container.addView(v)
                
                // Divider
                val divider = View(this@AdminBroadcastActivity).apply {
                    // The height is 1 raw pixel, not dp, so the line is thinner on denser screens.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    setBackgroundColor(getColor(R.color.card_stroke))
                }
                binding.container.addView(divider)
            }
            // childCount also counts dividers, but every row adds one, so it is zero only when the
            // parsed list was empty.
            binding.empty.visibility = if (binding.container.childCount == 0) View.VISIBLE else View.GONE
        }
    }

    private fun prompt() {
        val t = EditText(this).apply { hint = "Title" }
        val b = EditText(this).apply { hint = "Body"; minLines = 3; gravity = android.view.Gravity.TOP }
        val a = EditText(this).apply { hint = "all | customers | sellers" }
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 16, 24, 16); addView(t); addView(b); addView(a) }
        AlertDialog.Builder(this).setTitle("Send broadcast").setView(box)
            .setPositiveButton("Send") { _, _ ->
                val payload = mapOf("title" to t.text.toString().trim(), "body" to b.text.toString().trim(), "audience" to a.text.toString().trim().ifEmpty { "all" })
                lifecycleScope.launch {
                    val resp = withContext(Dispatchers.IO) {
                        try { RetrofitClient.apiService.createBroadcast(payload) } catch (_: Exception) { null }
                    }
                    val ok = resp?.isSuccessful == true
                    Toast.makeText(this@AdminBroadcastActivity, if (ok) "Sent" else "Failed", Toast.LENGTH_SHORT).show()
                    // On failure only a toast shows; the dialog has already closed, so the typed
                    // text is gone.
                    if (ok) load()
                }
            }
            .setNegativeButton("Cancel", null).show()
    }

    /**
     * Opens the same three-field form filled with the broadcast's current values and sends the
     * edits to updateBroadcast under its id.
     */
    private fun editBroadcast(br: Broadcast) {
        val t = EditText(this).apply { hint = "Title"; setText(br.title) }
        val b = EditText(this).apply { hint = "Body"; minLines = 3; gravity = android.view.Gravity.TOP; setText(br.body) }
        val a = EditText(this).apply { hint = "all | customers | sellers"; setText(br.audience) }
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 16, 24, 16); addView(t); addView(b); addView(a) }
        AlertDialog.Builder(this).setTitle("Edit broadcast").setView(box)
            .setPositiveButton("Save") { _, _ ->
                val p = mapOf("title" to t.text.toString().trim(), "body" to b.text.toString().trim(), "audience" to a.text.toString().trim().ifEmpty { "all" })
                lifecycleScope.launch {
                    val resp = withContext(Dispatchers.IO) {
                        try { RetrofitClient.apiService.updateBroadcast(br.id, p) } catch (_: Exception) { null }
                    }
                    val ok = resp?.isSuccessful == true
                    Toast.makeText(this@AdminBroadcastActivity, if (ok) "Updated" else "Failed", Toast.LENGTH_SHORT).show()
                    if (ok) load()
                }
            }
            .setNegativeButton("Cancel", null).show()
    }

    /**
     * The confirmation dialog must be accepted before deleteBroadcast is called; Cancel makes no
     * request.
     */
    private fun deleteBroadcast(id: Int) {
        AlertDialog.Builder(this).setTitle("Delete broadcast?")
            .setPositiveButton("Delete") { _, _ ->
                lifecycleScope.launch {
                    val resp = withContext(Dispatchers.IO) {
                        try { RetrofitClient.apiService.deleteBroadcast(id) } catch (_: Exception) { null }
                    }
                    // A failed delete shows a toast and leaves the list as it was.
                    if (resp?.isSuccessful == true) load()
                    else Toast.makeText(this@AdminBroadcastActivity, "Could not delete broadcast", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null).show()
    }
}
