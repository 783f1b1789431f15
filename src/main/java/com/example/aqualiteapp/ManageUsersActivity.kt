/*
 * Gives administrators a screen to list, search, edit, enable or disable, and delete user accounts
 * through the admin API. Text typed in the search view is trimmed into q, and after a pause load
 * fetches the users matching q into all. apply then rebuilds the list and the count and
 * empty-state views from all and q. Each row action sends one adminUpdateUser request and reloads
 * when it finishes. loadGen tags each load, so only the latest one may write the list or views.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.adapters.UserAdapter
import com.example.aqualiteapp.databinding.ActivityManageUsersBinding
import com.example.aqualiteapp.models.User
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class ManageUsersActivity : AppCompatActivity() {
    private lateinit var binding: ActivityManageUsersBinding
    /**
     * Written only by a successful load that is still the latest. A body without a readable users
     * array sets it to an empty list rather than keeping the previous users.
     */
    private var all: List<User> = emptyList()
    /**
     * Sent as the q query parameter. When it is empty, the count label reads "Total users" instead
     * of the search form.
     */
    private var q = ""
    /**
     * Raised by every load call. Each load keeps its own number and compares it with this field
     * before writing all and before stopping the spinner. For example, if load 3 replies after
     * load 4 has started, 3 != 4, so its result is dropped.
     */
    private var loadGen = 0
    private val searchHandler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, so removeCallbacks can cancel a pending delayed load before a new one
     * is posted.
     */
    private val searchRunnable = Runnable { load() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManageUsersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "System Users"
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.emptyState.ivEmptyIcon.setImageResource(R.drawable.ic_empty_box)
        binding.emptyState.tvEmptyTitle.setText(R.string.no_users_title)
        binding.emptyState.tvEmptySubtitle.setText(R.string.no_results_subtitle)

        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = true
            override fun onQueryTextChange(newText: String?): Boolean {
                q = newText.orEmpty().trim()
                // Debounce: reload only after typing pauses for 500 ms
                searchHandler.removeCallbacks(searchRunnable)
                searchHandler.postDelayed(searchRunnable, 500L)
                return true
            }
        })

        // Reloads using the current q. The finally block in load clears the spinner, but only for
        // the latest load.
        binding.swipeRefresh.setOnRefreshListener { load() }
        load()
    }

    /**
     * Each call launches a separate coroutine, so overlapping loads can finish in any order; only
     * the most recently started load sets the list. Its finally block stops the refresh spinner and
     * redraws. A failed or non-2xx response leaves the previous list in place.
     */
    fun load() { val gen = ++loadGen; lifecycleScope.launch {
        try {
            val resp = RetrofitClient.apiService.getAdminUsers(mapOf("q" to q))
            if (resp.isSuccessful && gen == loadGen) {
                val body = resp.body()
                all = if (body != null && body.has("users") && !body.get("users").isJsonNull) {
                    // If parsing throws, runCatching yields null and the list becomes empty, so a
                    // malformed array shows the empty state and no error toast.
                    runCatching { JsonExt.gson.fromJson<List<User>>(body.get("users"), object : TypeToken<List<User>>() {}.type) }.getOrNull() ?: emptyList()
                } else {
                    emptyList()
                }
            }
        } catch (e: Exception) { Toast.makeText(this@ManageUsersActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
        finally { if (gen == loadGen) { binding.swipeRefresh.isRefreshing = false; apply() } }
    }}

    private fun apply() {
        // A new adapter is built on every call, with callbacks that route each row's actions to
        // toggle, confirmDelete and editUser.
        binding.rvUsers.adapter = UserAdapter(all, { toggle(it) }, { confirmDelete(it) }, { editUser(it) })
        // For example, q = "ann" with 2 matches shows Found 2 users for "ann".
        binding.tvUserCount.text = if (q.isEmpty()) "Total users: ${all.size}" else "Found ${all.size} users for \"$q\""
        binding.emptyState.emptyStateLayout.visibility = if (all.isEmpty()) View.VISIBLE else View.GONE
        binding.rvUsers.visibility = if (all.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun editUser(user: User) {
        val phone = EditText(this).apply { hint = "Phone"; setText(user.phone) }
        val role = Spinner(this)
        val ss = arrayOf("customer","seller","driver","super_admin")
        role.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, ss)
        // Any role outside these four, including null, preselects customer. Saving without
        // changing the spinner then sends customer.
        role.setSelection(when (user.role) { "seller" -> 1; "driver" -> 2; "super_admin" -> 3; else -> 0 })
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48,24,48,24); addView(phone); addView(role)
        }
        AlertDialog.Builder(this)
            .setTitle("Edit ${user.full_name}").setView(layout)
            .setPositiveButton("Save") { _, _ ->
                val p = phone.text.toString().trim()
                // The spinner entries are the role keys themselves, so the displayed text is sent
                // as the role.
                val r = role.selectedItem.toString()
                lifecycleScope.launch {
                    try {
                        // The response status is not checked. The list reloads after any reply,
                        // and a thrown error shows a toast.
                        RetrofitClient.apiService.adminUpdateUser("update", mapOf("id" to user.id, "phone" to p, "role" to r))
                        load()
                    } catch (e: Exception) { Toast.makeText(this@ManageUsersActivity, "Failed", Toast.LENGTH_SHORT).show() }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun toggle(user: User) { lifecycleScope.launch {
        // The list reloads once the call returns without throwing, whatever the response status.
        try { RetrofitClient.apiService.adminUpdateUser("toggle", mapOf("id" to user.id)); load() } catch (e: Exception) { Toast.makeText(this@ManageUsersActivity, "Failed", Toast.LENGTH_SHORT).show() }
    }}

    private fun confirmDelete(user: User) {
        AlertDialog.Builder(this).setTitle("Delete account?")
            .setMessage("Delete ${user.full_name}'s account and its personal data? This cannot be undone. Business records are retained without their private profile details.")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Delete") { _, _ ->
                lifecycleScope.launch {
                    // Unlike edit and toggle, a non-2xx reply counts as a failure here. A thrown
                    // error becomes false and shows the generic message, and only a success
                    // triggers a reload.
                    val ok = try { RetrofitClient.apiService.adminUpdateUser("delete", mapOf("id" to user.id)).isSuccessful } catch(_: Exception) { false }
                    Toast.makeText(this@ManageUsersActivity, if (ok) "Account deleted" else "Could not delete account", Toast.LENGTH_SHORT).show()
                    if (ok) load()
                }
            }.show()
    }
}
