/*
 * Shows a ranked list of online users. onCreate fetches users from the API inside lifecycleScope
 * and parses the "users" JSON array into User objects. It pairs each user with a score computed
 * from their id, sorts the pairs highest first and hands them to the inner Adapter. The progress
 * view is visible during the request and hidden afterwards, unless the coroutine is cancelled.
 * Adapter numbers rows from 1 and tints the top three names.
 */
package com.example.aqualiteapp.features.loyalty

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.R
import com.example.aqualiteapp.models.User
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class LoyaltyLeaderboardActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyalty_leaderboard)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        val rv = findViewById<RecyclerView>(R.id.rvLeaderboard)
        val progress = findViewById<View>(R.id.progress)
        rv.layoutManager = LinearLayoutManager(this)

        lifecycleScope.launch {
            progress.visibility = View.VISIBLE
            try {
                val resp = RetrofitClient.apiService.getOnlineUsers()
                // A non-success status sets no adapter and shows no toast, so the list stays
                // blank.
                if (resp.isSuccessful) {
                    // A missing, null or unparseable "users" field gives an empty list, because
                    // runCatching turns Gson failures into null.
                    val usersList = resp.body()?.takeIf { it.has("users") && !it.get("users").isJsonNull }
                        ?.let { runCatching { JsonExt.gson.fromJson<List<User>>(it.get("users"), object : com.google.gson.reflect.TypeToken<List<User>>() {}.type) }.getOrNull() }
                        ?: emptyList()

                    // Placeholder score derived from the user id, highest first
                    val scored = usersList.map { it to (it.id * 12 + 45) }.sortedByDescending { it.second }
                    // For example, ids 1 and 3 score 57 and 81, so id 3 is listed first.
                    rv.adapter = Adapter(scored)
                }
            } catch (e: Exception) {
                // Rethrowing lets the coroutine end when the lifecycle scope is cancelled, and it
                // skips the toast.
                if (e is CancellationException) throw e
                // A failed request leaves the list empty and tells the user
                Toast.makeText(this@LoyaltyLeaderboardActivity, "Could not load leaderboard", Toast.LENGTH_SHORT).show()
            }
            progress.visibility = View.GONE
        }
    }

    /**
     * This is an inner class so that onBindViewHolder can call the activity's getColor.
     */
    inner class Adapter(val data: List<Pair<User, Int>>) :
        RecyclerView.Adapter<Adapter.VH>() {
        override fun onCreateViewHolder(p: ViewGroup, v: Int): VH {
            // The platform two-line item supplies the text1 and text2 ids that VH looks up.
            val view = LayoutInflater.from(p.context).inflate(android.R.layout.simple_list_item_2, p, false)
            return VH(view)
        }
        override fun getItemCount() = data.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            val (u, pts) = data[pos]
            h.t1.text = "${pos + 1}. ${u.full_name}"
            h.t2.text = "$pts plastic bottles saved 🌿"
            // Positions 0 to 2, shown as ranks 1 to 3, use the primary color.
            h.t1.setTextColor(getColor(if (pos < 3) R.color.primary else R.color.text_primary))
        }
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val t1: TextView = v.findViewById(android.R.id.text1)
            val t2: TextView = v.findViewById(android.R.id.text2)
        }
    }
}
