/*
 * Lists the blocked users returned by the API as plain text rows and lets a long press on a row
 * unblock that person. load fetches on the IO dispatcher, then back on the main thread hides the
 * spinner, clears the container and rebuilds every row, so each call, including the one after an
 * unblock, replaces the list rather than adding to it.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityBlockedBinding
import com.example.aqualiteapp.models.BlockedUser
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BlockedActivity : AppCompatActivity() {
    private lateinit var viewBinding: ActivityBlockedBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityBlockedBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.toolbar.setNavigationOnClickListener { finish() }
        load()
    }

    fun load() {
        viewBinding.progress.visibility = android.view.View.VISIBLE
        lifecycleScope.launch {
            // A thrown network or conversion error becomes null, which the next check treats the
            // same as a non-success HTTP status.
            val resp = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.getBlocked() } catch (e: Exception) { null } }
            viewBinding.progress.visibility = android.view.View.GONE
            // On failure the old rows stay as they were, since the return comes before the
            // container is cleared.
            if (resp?.isSuccessful != true) { Toast.makeText(this@BlockedActivity, "Could not load blocked users", Toast.LENGTH_SHORT).show(); return@launch }
            // A null body, a missing or null "blocked" field and a parse error
            // all collapse to an empty list.
            val users: List<BlockedUser> = resp?.body()?.takeIf { it.has("blocked") && !it.get("blocked").isJsonNull }?.let { o -> runCatching { JsonExt.gson.fromJson<List<BlockedUser>>(o.get("blocked"), object : com.google.gson.reflect.TypeToken<List<BlockedUser>>() {}.type) }.getOrNull() } ?: emptyList()
            viewBinding.container.removeAllViews()
            users.forEach { u ->
                val tv = TextView(this@BlockedActivity).apply { text = "${u.full_name}  (${u.role})"; setPadding(16,16,16,16) }
                // Long press unblocks the user and reloads the list
                tv.setOnLongClickListener {
                    lifecycleScope.launch {
                        // Sends the row's blocked_id under the user_id key; a failed or throwing
                        // call leaves the row in place and shows nothing.
                        val r = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.unblockUser(mapOf("user_id" to u.blocked_id)) } catch (e: Exception) { null } }
                        // Reloading refetches from the server instead of removing the row locally,
                        // and shows the spinner again meanwhile.
                        if (r?.isSuccessful == true) { Toast.makeText(this@BlockedActivity, "Unblocked", Toast.LENGTH_SHORT).show(); load() }
                    }; true
                }
                viewBinding.container.addView(tv)
            }
            // An empty list here also covers the body and parse cases handled above.
            if (users.isEmpty()) viewBinding.empty.visibility = android.view.View.VISIBLE
        }
    }
}
