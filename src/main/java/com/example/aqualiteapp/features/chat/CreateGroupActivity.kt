/*
 * Lets the user pick contacts and name a group chat, then asks the server to create it and opens
 * the new room. onCreate wires up the list, search box and create button, then loadContacts
 * fetches users off the main thread and fills allContacts. filterContacts copies matching contacts
 * into filteredContacts, which is the list the adapter shows. The selected count and createGroup
 * both read the isSelected flag on allContacts. On success, createGroup starts ChatActivity and
 * closes this screen.
 */
package com.example.aqualiteapp.features.chat

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityCreateGroupBinding
import com.example.aqualiteapp.models.User
import com.example.aqualiteapp.models.UserContact
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateGroupActivity : BaseActivity() {

    private lateinit var binding: ActivityCreateGroupBinding
    private lateinit var adapter: ContactSelectAdapter
    /**
     * allContacts holds every loaded contact except the signed-in user. filteredContacts holds a
     * subset of the same objects and is handed to the adapter by reference, so it is changed in
     * place and never reassigned.
     */
    private val allContacts  = mutableListOf<UserContact>()
    private val filteredContacts = mutableListOf<UserContact>()
    lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding        = ActivityCreateGroupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        sessionManager = SessionManager(this)

        binding.toolbar.setNavigationOnClickListener { finish() }

        // The callback recounts over allContacts, so contacts hidden by the current search still
        // count.
        adapter = ContactSelectAdapter(filteredContacts) { updateSelectedCount() }
        binding.rvContacts.layoutManager = LinearLayoutManager(this)
        binding.rvContacts.adapter       = adapter

        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                filterContacts(s.toString())
            }
        })

        binding.fabCreateGroup.setOnClickListener {
            createGroup()
        }

        // Runs last, so the adapter that filterContacts notifies is already set.
        loadContacts()
    }

    private fun loadContacts() {
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val contacts = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.apiService.getAllUsers()
                    // A missing body gives an empty list rather than null, so the screen shows no
                    // contacts and no toast. Only a thrown exception produces null.
                    val rawList: List<User> = if (resp.body() != null) {
                        val container = resp.body()!!
                        if (container.has("users") && !container.get("users").isJsonNull) {
                            val type = object : TypeToken<List<User>>() {}.type
                            // A malformed "users" value gives an empty list here instead of
                            // reaching the catch.
                            runCatching { JsonExt.gson.fromJson<List<User>>(container.get("users"), type) }.getOrNull() ?: emptyList()
                        } else emptyList()
                    } else emptyList()

                    // Exclude the signed-in user from the selectable contacts
                    val currentUserId = sessionManager.getUserId()
                    // Example: if getUserId returns 5, users with ids 3, 5 and 8 become contacts 3
                    // and 8.
                    rawList.filter { it.id != currentUserId }.map { u ->
                        UserContact(u.id, u.full_name, u.email, u.phone, u.role)
                    }
                } catch (e: Exception) { null }
            }

            binding.progressBar.visibility = View.GONE
            // A failed request says so and offers no contacts.
            if (contacts == null) { Toast.makeText(this@CreateGroupActivity, "Could not load contacts", Toast.LENGTH_SHORT).show(); return@launch }
            allContacts.clear()
            allContacts.addAll(contacts)
            // Reapplies any text already in the search box, so a query typed before loading
            // finished still takes effect.
            filterContacts(binding.etSearch.text.toString())
        }
    }

    private fun filterContacts(query: String) {
        filteredContacts.clear()
        if (query.isBlank()) {
            filteredContacts.addAll(allContacts)
        } else {
            // Example: "  Ann " becomes "ann", which matches the full_name "Joanna". Phone and
            // role are matched too, but email is not.
            val q = query.lowercase().trim()
            val matches = allContacts.filter { c ->
                c.full_name.lowercase().contains(q) ||
                        (c.phone?.lowercase()?.contains(q) == true) ||
                        (c.role?.lowercase()?.contains(q) == true)
            }
            filteredContacts.addAll(matches)
        }
        // The whole list is notified because its contents were replaced rather than edited item by
        // item.
        adapter.notifyDataSetChanged()
    }

    private fun updateSelectedCount() {
        val count = allContacts.count { it.isSelected }
        binding.tvSelectedCount.text = "$count selected"
    }

    private fun createGroup() {
        val groupName = binding.etGroupName.text.toString().trim()
        if (groupName.isBlank()) {
            Toast.makeText(this, "Please enter a group name", Toast.LENGTH_SHORT).show()
            return
        }

        // Reads from allContacts, so selected contacts hidden by the current search are still
        // sent.
        val participantIds = allContacts.filter { it.isSelected }.map { it.id }
        if (participantIds.isEmpty()) {
            Toast.makeText(this, "Please select at least 1 participant", Toast.LENGTH_SHORT).show()
            return
        }

        binding.progressBar.visibility = View.VISIBLE
        // Disabling the button stops repeat taps from sending a second create request while one is
        // in flight. It is enabled again whatever the outcome.
        binding.fabCreateGroup.isEnabled = false

        lifecycleScope.launch {
            val roomId = withContext(Dispatchers.IO) {
                try {
                    val payload = mapOf(
                        "type"       to "group",
                        "title"      to groupName,
                        "member_ids" to participantIds
                    )
                    val resp = RetrofitClient.apiService.createChat(payload)
                    if (resp.body() != null) {
                        val json = resp.body()!!
                        // A missing "data" or "id" yields null. A non-object "data" or a
                        // non-numeric "id" throws, which the catch also turns into null.
                        val data = json.get("data")?.asJsonObject
                        data?.get("id")?.asInt
                    } else null
                } catch (e: Exception) {
                    null
                }
            }

            binding.progressBar.visibility = View.GONE
            binding.fabCreateGroup.isEnabled = true

            if (roomId != null) {
                Toast.makeText(this@CreateGroupActivity, "Group '$groupName' created!", Toast.LENGTH_SHORT).show()
                val intent = Intent(this@CreateGroupActivity, ChatActivity::class.java).apply {
                    // ChatActivity receives the room id as an Int extra under "room_id", and the
                    // group name under "title".
                    putExtra("room_id", roomId)
                    putExtra("title",   groupName)
                }
                startActivity(intent)
                finish()
            } else {
                // Without a room id no chat is opened and the form stays open so it can be sent again.
                Toast.makeText(this@CreateGroupActivity, "Could not create group. Please try again", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
