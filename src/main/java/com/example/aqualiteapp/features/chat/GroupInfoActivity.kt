/*
 * Shows the members of one group chat and lets the user add members, change a member's admin
 * status, remove a member, open a direct chat with a member, or leave the group. onCreate reads
 * the room id and title from the launching intent, connects the list to the shared participants
 * list and then calls loadGroupData. Each request runs on Dispatchers.IO inside lifecycleScope,
 * and its result comes back to the main thread, where toasts and dialogs are shown. After a
 * successful add, admin change or removal, the members are reloaded from the server instead of the
 * list being edited locally.
 */
package com.example.aqualiteapp.features.chat

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityGroupInfoBinding
import com.example.aqualiteapp.models.GroupParticipant
import com.example.aqualiteapp.models.User
import com.example.aqualiteapp.models.UserContact
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GroupInfoActivity : BaseActivity() {

    private lateinit var binding: ActivityGroupInfoBinding
    private lateinit var sessionManager: SessionManager
    private lateinit var adapter: ParticipantAdapter

    /**
     * Stays 0 when the intent has no "room_id" extra, and that 0 is then sent unchanged in every
     * group request below.
     */
    private var roomId = 0
    private var groupTitle = "Group"
    /**
     * The same list object is handed to ParticipantAdapter, so it must be cleared and refilled in
     * place; assigning a new list would leave the adapter drawing the old one.
     */
    private val participants = mutableListOf<GroupParticipant>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroupInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sessionManager = SessionManager(this)
        roomId = intent.getIntExtra("room_id", 0)
        groupTitle = intent.getStringExtra("title") ?: "Group"

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.tvGroupTitle.text = groupTitle

        // Tapping a row passes that row's participant to showParticipantActions.
        adapter = ParticipantAdapter(participants) { participant -> showParticipantActions(participant) }
        binding.rvParticipants.layoutManager = LinearLayoutManager(this)
        binding.rvParticipants.adapter = adapter

        binding.rowAddParticipants.setOnClickListener { openAddParticipantsDialog() }
        binding.btnExitGroup.setOnClickListener { confirmExitGroup() }

        loadGroupData()
    }

    /**
     * Fetches the member list and replaces what is shown; it is called from onCreate and again
     * after each successful change, so the screen follows the server.
     */
    private fun loadGroupData() {
        lifecycleScope.launch {
            // The block yields null when the request throws and an empty list when the body or its
            // members field is missing, so a failed call can be told apart from an empty group.
            val members = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.apiService.getGroupMembers(roomId)
                    val data = resp.body()
                    // A missing, null or unparsable "members" field gives an empty list.
                    if (data != null && data.has("members") && !data["members"].isJsonNull) {
                        val type = object : TypeToken<List<GroupParticipant>>() {}.type
                        runCatching {
                            JsonExt.gson.fromJson<List<GroupParticipant>>(data["members"], type)
                        }.getOrNull() ?: emptyList()
                    } else emptyList()
                } catch (e: Exception) { null }
            }
            // A failed request keeps the members as shown and says so.
            if (members == null) { Toast.makeText(this@GroupInfoActivity, "Could not load members", Toast.LENGTH_SHORT).show(); return@launch }

            // The whole list is replaced, which is why the adapter is told that all of its data
            // changed rather than given single-item updates.
            participants.clear()
            participants.addAll(members)
            adapter.notifyDataSetChanged()

            // Both headers use the count after the refresh, e.g. three members give "Group
            // • 3 participants".
            binding.tvMemberCountHeader.text = "Group • ${participants.size} participants"
            binding.tvParticipantsSectionTitle.text = "${participants.size} participants"
        }
    }

    /**
     * Fetches every user, drops those already in the group and offers the rest in a multi-choice
     * dialog.
     */
    private fun openAddParticipantsDialog() {
        lifecycleScope.launch {
            val availableContacts = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.apiService.getAllUsers()
                    val data = resp.body()
                    val allUsers = if (data != null && data.has("users") && !data["users"].isJsonNull) {
                        val type = object : TypeToken<List<User>>() {}.type
                        runCatching {
                            JsonExt.gson.fromJson<List<User>>(data["users"], type)
                        }.getOrNull() ?: emptyList()
                    } else emptyList()

                    // The exclusion uses the list from the last successful load; for example,
                    // members with user_id 1 and 4 and users 1, 2 and 4 leave only user 2 to
                    // offer.
                    val existingIds = participants.map { it.user_id }.toSet()
                    allUsers.filter { !existingIds.contains(it.id) }.map {
                        UserContact(it.id, it.full_name, it.email, it.phone, it.role)
                    }
                } catch (e: Exception) { null }
            } ?: run { Toast.makeText(this@GroupInfoActivity, "Could not load contacts", Toast.LENGTH_SHORT).show(); return@launch }

            // An empty result is not null, so it passes the failure check above and lands here
            // instead.
            if (availableContacts.isEmpty()) {
                Toast.makeText(this@GroupInfoActivity, "No more contacts to add", Toast.LENGTH_SHORT).show()
                return@launch
            }

            // Each label pairs a name with its role, for example "Ana (teacher)", in the same
            // order as availableContacts.
            val names = availableContacts.map { "${it.full_name} (${it.role})" }.toTypedArray()
            // Indexes match names and availableContacts; the checkbox listener flips the entry for
            // the tapped row.
            val selected = BooleanArray(availableContacts.size)

            AlertDialog.Builder(this@GroupInfoActivity)
                .setTitle("Add Participants to Group")
                .setMultiChoiceItems(names, selected) { _, which, isChecked ->
                    selected[which] = isChecked
                }
                .setPositiveButton("Add") { _, _ ->
                    val toAdd = availableContacts.filterIndexed { index, _ -> selected[index] }.map { it.id }
                    // Pressing Add with nothing checked sends no request.
                    if (toAdd.isNotEmpty()) {
                        addMembersToGroup(toAdd)
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    private fun addMembersToGroup(memberIds: List<Int>) {
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                try {
                    // The server receives the room, the chosen user ids and the "add_members"
                    // action in one map.
                    val body = mapOf("room_id" to roomId, "member_ids" to memberIds, "action" to "add_members")
                    RetrofitClient.apiService.addGroupMembers(body).isSuccessful
                } catch (e: Exception) {
                    false
                }
            }
            if (!ok) {
                Toast.makeText(this@GroupInfoActivity, "Failed to add participants", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Shown only when the request succeeded.
            Toast.makeText(this@GroupInfoActivity, "Participants added", Toast.LENGTH_SHORT).show()
            loadGroupData()
        }
    }

    private fun showParticipantActions(participant: GroupParticipant) {
        val currentUserId = sessionManager.getUserId()
        // The user's own row shows a toast instead of the action menu.
        if (participant.user_id == currentUserId) {
            Toast.makeText(this, "This is you", Toast.LENGTH_SHORT).show()
            return
        }

        // The position of each option is what the when below switches on: 0 messages, 1 toggles
        // admin, 2 removes, so adding or reordering entries here changes which action runs.
        val options = mutableListOf("Message ${participant.full_name}")
        if (participant.is_admin) {
            options.add("Dismiss as admin")
        } else {
            options.add("Make group admin")
        }
        options.add("Remove from group")

        AlertDialog.Builder(this)
            .setTitle(participant.full_name)
            .setItems(options.toTypedArray()) { _, which ->
                when (which) {
                    0 -> {
                        lifecycleScope.launch {
                            val room = withContext(Dispatchers.IO) {
                                try {
                                    // Asks for a direct chat whose member list holds only the
                                    // tapped participant, and reads the new room's id from the
                                    // response's data object.
                                    val resp = RetrofitClient.apiService.createChat(mapOf("type" to "direct", "member_ids" to listOf(participant.user_id)))
                                    // A missing body or "data.id" field yields 0, which the check below
                                    // treats as failure.
                                    resp.body()?.get("data")?.asJsonObject?.get("id")?.asInt ?: 0
                                } catch (e: Exception) {
                                    0
                                }
                            }
                            // Only a positive room id opens ChatActivity, passing that room and
                            // the participant's name as its title.
                            if (room > 0) {
                                startActivity(Intent(this@GroupInfoActivity, ChatActivity::class.java).apply {
                                    putExtra("room_id", room)
                                    putExtra("title", participant.full_name)
                                })
                            } else {
                                Toast.makeText(this@GroupInfoActivity, "Failed to open chat", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    1 -> toggleAdminRole(participant)
                    2 -> removeParticipant(participant)
                }
            }
            .show()
    }

    private fun toggleAdminRole(participant: GroupParticipant) {
        // Inverts the admin flag as last loaded, so a non-admin gets 1 and an admin gets 0; the
        // server receives a number, not a boolean.
        val newStatus = if (!participant.is_admin) 1 else 0
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                try {
                    val body = mapOf("room_id" to roomId, "user_id" to participant.user_id, "is_admin" to newStatus)
                    RetrofitClient.apiService.updateGroupParticipant(body).isSuccessful
                } catch (e: Exception) {
                    false
                }
            }
            if (!ok) {
                Toast.makeText(this@GroupInfoActivity, "Failed to update admin privileges", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Reached only when the request succeeded; the reload then shows what the server
            // returns.
            Toast.makeText(this@GroupInfoActivity, "Admin privileges updated", Toast.LENGTH_SHORT).show()
            loadGroupData()
        }
    }

    private fun removeParticipant(participant: GroupParticipant) {
        // Nothing is sent until the user confirms with Remove; Cancel just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle("Remove ${participant.full_name}?")
            .setMessage("Are you sure you want to remove ${participant.full_name} from this group?")
            .setPositiveButton("Remove") { _, _ ->
                lifecycleScope.launch {
                    val ok = withContext(Dispatchers.IO) {
                        try {
                            // The member is removed by room id and user id.
                            RetrofitClient.apiService.removeGroupMember(roomId, participant.user_id).isSuccessful
                        } catch (e: Exception) {
                            false
                        }
                    }
                    if (!ok) {
                        Toast.makeText(this@GroupInfoActivity, "Failed to remove ${participant.full_name}", Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    // Shown only when the removal request succeeds; the reload reflects the actual
                    // list.
                    Toast.makeText(this@GroupInfoActivity, "${participant.full_name} removed", Toast.LENGTH_SHORT).show()
                    loadGroupData()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Leaving the group sends the same removal request as removeParticipant, but with the current
     * user's id.
     */
    private fun confirmExitGroup() {
        AlertDialog.Builder(this)
            .setTitle("Exit \"$groupTitle\"?")
            .setMessage("You will no longer receive messages from this group.")
            .setPositiveButton("Exit") { _, _ ->
                val currentUserId = sessionManager.getUserId()
                lifecycleScope.launch {
                    val ok = withContext(Dispatchers.IO) {
                        try {
                            RetrofitClient.apiService.removeGroupMember(roomId, currentUserId).isSuccessful
                        } catch (e: Exception) {
                            false
                        }
                    }
                    // On failure the screen stays open, so the user is still shown as a member.
                    if (!ok) {
                        Toast.makeText(this@GroupInfoActivity, "Failed to leave the group", Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    Toast.makeText(this@GroupInfoActivity, "You left the group", Toast.LENGTH_SHORT).show()
                    // The screen closes only after the removal request succeeded.
                    finish()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
