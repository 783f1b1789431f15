/*
 * Shows the server's notifications in a RecyclerView and lets the user open one or mark them read.
 * Every network call runs in a coroutine on lifecycleScope. load fetches the list, stores it in
 * items, passes it to the adapter and then sets the empty state from items. The mark-all button
 * and opening an unread item both call markNotificationsRead and then load, so the list refreshes
 * after each mark.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.NotificationAdapter
import com.example.aqualiteapp.databinding.ActivityNotificationsBinding
import com.example.aqualiteapp.models.Notification
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class NotificationsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNotificationsBinding
    private lateinit var adapter: NotificationAdapter
    /**
     * Holds the last list shown, so after a failed or non-successful fetch the empty state
     * reflects the previous result.
     */
    private var items = listOf<Notification>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotificationsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // The adapter starts empty until load fills it, and tapping a row opens showDetail.
        adapter = NotificationAdapter(emptyList()) { showDetail(it) }
        binding.rvNotifications.layoutManager = LinearLayoutManager(this)
        binding.rvNotifications.adapter = adapter
        binding.btnMarkAll.setOnClickListener {
            // The reload waits for the mark call to return, and any failure is dropped without a
            // message.
            lifecycleScope.launch { try { RetrofitClient.apiService.markNotificationsRead(); load() } catch (_:Exception){} }
        }
        load()
    }

    fun load() {
        lifecycleScope.launch {
            try {
                val r = RetrofitClient.apiService.getNotifications()
                // A non-successful response leaves items and the adapter unchanged.
                if (r.isSuccessful) {
                    val body = r.body()
                    // A missing, null or unparseable "notifications" field yields an empty list
                    val list = if (body != null) {
                        if (body.has("notifications") && !body.get("notifications").isJsonNull) {
                            val listType = object : TypeToken<List<Notification>>() {}.type
                            runCatching { JsonExt.gson.fromJson<List<Notification>>(body.get("notifications"), listType) }.getOrNull() ?: emptyList()
                        } else emptyList()
                    } else null
                    items = list ?: emptyList()
                    adapter.update(items)
                }
            } catch (e: Exception) {
                Toast.makeText(this@NotificationsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // This runs after success, error and non-successful responses alike.
                binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun showDetail(notif: Notification) {
        // The dialog opens at once without waiting for this call, which passes no id for the
        // notification.
        if (!notif.is_read) lifecycleScope.launch { try { RetrofitClient.apiService.markNotificationsRead(); load() } catch (_:Exception){} }
        AlertDialog.Builder(this)
            .setTitle(notif.title)
            .setMessage("${notif.body}\n\nTime: ${notif.created_at.take(16).replace("T", " ")}")
            .setPositiveButton("Close", null)
            .show()
    }
}
