/*
 * Shows the call history as one text row per call. onCreate binds the layout and starts load,
 * which fetches the calls on the IO dispatcher and then, back on the main thread, hides the
 * progress bar, rebuilds the container's rows and shows the empty view if no row was added.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityCallsBinding
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// История звонков
class CallsActivity : AppCompatActivity() {
    private lateinit var b: ActivityCallsBinding
    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityCallsBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.toolbar.setNavigationOnClickListener { finish() }
        load()
    }

    private fun load() {
        b.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                // A failed request becomes null instead of an exception, so the screen shows an
                // empty list rather than crashing.
                try { RetrofitClient.apiService.getCalls() } catch (e: Exception) { null }
            }
            b.progress.visibility = View.GONE
            // A missing body or missing "calls" key falls back to an empty array.
            val arr = r?.body()?.getAsJsonArray("calls") ?: JsonArray()
            b.container.removeAllViews()
            arr.forEach { el ->
                val o = el.asJsonObject
                val row = TextView(this@CallsActivity)
                // Any type other than "video", including a missing one, gets the phone icon.
                val ic = if ((o.get("type")?.asString ?: "") == "video") "📹" else "📞"
                val who = "${JsonExt.optString(o, "from_name")} → ${JsonExt.optString(o, "to_name")}"
                val st = JsonExt.optString(o, "status")
                // Keeps the date, hours and minutes of an ISO value, so "YYYY-MM-DDThh:mm:ss"
                // becomes "YYYY-MM-DD hh:mm".
                val t = JsonExt.optString(o, "started_at").take(16).replace('T', ' ')
                row.text = "$ic $who  ·  $st  ·  $t"
                row.setPadding(16, 12, 16, 12)
                b.container.addView(row)
            }
            // The empty view also appears after a failed request, since that yields no rows.
            if (b.container.childCount == 0) b.empty.visibility = View.VISIBLE
        }
    }
}
