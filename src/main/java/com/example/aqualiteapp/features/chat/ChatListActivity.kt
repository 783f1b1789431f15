/*
 * Shows chat rooms in a list, fetched from the server on create, on resume and whenever a filter
 * toggle flips. load builds a query from the archived and starred flags, refills the shared items
 * list from the "chats" array of the JSON reply, and installs a fresh ChatRoomAdapter over it.
 * Swipes and the room action menu send updateChat requests, then either reload or patch items in
 * place. The new-chat menu calls createChat and opens ChatActivity with the room id read from the
 * reply's data object.
 */
package com.example.aqualiteapp.features.chat

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ActivityChatListBinding
import com.example.aqualiteapp.models.ChatRoom
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatListActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other method runs; every method reaches its views through
     * it.
     */
    lateinit var b: ActivityChatListBinding
    private lateinit var session: SessionManager

    /**
     * Cleared and refilled by load and handed to each new ChatRoomAdapter; onSwiped indexes into
     * it by adapter position, and confirmDelete removes entries from it by room id.
     */
    val items = mutableListOf<ChatRoom>()
    /**
     * When true, load adds include_archived=1 to the query; starred likewise adds starred=1, and
     * both can be sent together.
     */
    var archived = false
    var starred = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityChatListBinding.inflate(layoutInflater)
        setContentView(b.root)
        session = SessionManager(this)

        b.toolbar.setNavigationOnClickListener { finish() }

        b.fabNew.setOnClickListener { newRoom() }
        // Each tap flips the flag, relabels the button with the mode a further tap switches to,
        // and reloads; the first tap sets archived to true and shows "Active".
        b.btnArchived.setOnClickListener {
            archived = !archived
            b.btnArchived.text = if (archived) "Active" else "Archived"
            load()
        }
        b.btnStarred.setOnClickListener {
            starred = !starred
            b.btnStarred.text = if (starred) "All" else "Starred"
            load()
        }

        b.rv.layoutManager = LinearLayoutManager(this)
        attachSwipe(b.rv)
        // On a first start, onResume also calls load right after this, so two requests go out.
        load()
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    // --- swipe-to-archive (right) / delete (left) -------------
    private fun attachSwipe(rv: RecyclerView) {
        // A drag-direction mask of 0 turns off reordering, so only left and right swipes are
        // handled.
        val cb = object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        ) {
            override fun onMove(
                rv: RecyclerView,
                vh: RecyclerView.ViewHolder,
                t: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(vh: RecyclerView.ViewHolder, dir: Int) {
                // Right swipes archive at once, while left swipes ask first, so pos is kept to
                // redraw the row if the dialog is dismissed.
                val pos = vh.bindingAdapterPosition
                val room = items[pos]
                if (dir == ItemTouchHelper.RIGHT) {
                    archive(room, pos)
                } else {
                    confirmDelete(room, pos)
                }
            }

            override fun onChildDraw(
                c: Canvas, rv: RecyclerView, vh: RecyclerView.ViewHolder,
                dx: Float, dy: Float, actionState: Int, isCurrentlyActive: Boolean
            ) {
                val item: View = vh.itemView
                // A positive dx is a swipe to the right and gets green with ARCHIVE; a dx of 0 or
                // below falls to the red DELETE branch.
                val bg = if (dx > 0)
                    ColorDrawable(Color.parseColor("#4CAF50"))
                else
                    ColorDrawable(Color.parseColor("#E53935"))
                // The background covers the whole row, and the row view drawn on top by the super
                // call below leaves only the swiped-open gap visible.
                bg.setBounds(item.left, item.top, item.right, item.bottom)
                bg.draw(c)

                val txtColor = Color.WHITE
                val label = if (dx > 0) "ARCHIVE" else "DELETE"
                val paint = Paint().apply {
                    color = txtColor
                    textSize = 36f
                    isAntiAlias = true
                    isFakeBoldText = true
                }
                // The baseline sits half a text size below the row's centre; for a row with top
                // 100 and height 120, y = 100 + (120 + 36) / 2 = 178, which is the centre at 160
                // plus 18.
                val y = item.top + (item.height + paint.textSize) / 2f
                if (dx > 0) {
                    c.drawText(label, item.left + 32f, y, paint)
                } else {
                    val w = paint.measureText(label)
                    // DELETE is right-aligned: its measured width and a 32px margin are subtracted
                    // from the row's right edge.
                    c.drawText(label, item.right - w - 32f, y, paint)
                }
                // Called last so the row view is translated by dx over the background and label
                // just painted.
                super.onChildDraw(c, rv, vh, dx, dy, actionState, isCurrentlyActive)
            }
        }
        ItemTouchHelper(cb).attachToRecyclerView(rv)
    }

    /**
     * A failed request shows an error toast instead, and load then rebuilds the list from the
     * server's answer.
     */
    private fun archive(room: ChatRoom, pos: Int) {
        lifecycleScope.launch {
            // The network call runs on the IO dispatcher, and any exception is folded into false.
            val ok = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.apiService.updateChat(room.id, mapOf("archived" to 1)).isSuccessful
                } catch (_: Exception) {
                    false
                }
            }
            Toast.makeText(
                this@ChatListActivity, if (ok) "Archived" else "Archive failed", Toast.LENGTH_SHORT
            ).show()
            // Runs whether or not the request succeeded, and the rebuilt adapter also draws the
            // swiped row back in place.
            load()
        }
    }

    private fun confirmDelete(room: ChatRoom, pos: Int) {
        // Both the Cancel button and backing out of the dialog call notifyItemChanged(pos), which
        // redraws the swiped row.
        AlertDialog.Builder(this)
            .setTitle("Delete chat?")
            .setMessage("This removes the room from your list. The seller/admin can still see it.")
            .setPositiveButton("Delete") { _, _ ->
                lifecycleScope.launch {
                    val ok = withContext(Dispatchers.IO) {
                        try {
                            // deleting only archives the room on the server
                            RetrofitClient.apiService.updateChat(room.id, mapOf("archived" to 1)).isSuccessful
                        } catch (_: Exception) {
                            false
                        }
                    }
                    // Removes the row locally instead of reloading, so the swiped row goes away
                    // once the request succeeds; a failed request redraws the row.
                    val idx = items.indexOfFirst { it.id == room.id }
                    // The room is looked up by id, not by pos, because load may have rebuilt items
                    // while the dialog was open; an index of -1 skips every list update.
                    if (!ok) {
                        Toast.makeText(this@ChatListActivity, "Delete failed", Toast.LENGTH_SHORT).show()
                        if (idx >= 0) b.rv.adapter?.notifyItemChanged(idx)
                    } else if (idx >= 0) {
                        items.removeAt(idx)
                        b.rv.adapter?.notifyItemRemoved(idx)
                    }
                }
            }
            .setNegativeButton("Cancel") { _, _ -> b.rv.adapter?.notifyItemChanged(pos) }
            .setOnCancelListener { b.rv.adapter?.notifyItemChanged(pos) }
            .show()
    }

    // --- load --------------------------------------------------
    fun load() {
        // The spinner is shown before the request and hidden once it returns, whatever the
        // outcome.
        b.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                try {
                    val q = HashMap<String, String>()
                    if (archived) q["include_archived"] = "1"
                    if (starred) q["starred"] = "1"
                    RetrofitClient.apiService.getChats(q)
                } catch (e: Exception) {
                    // Any exception yields null, which leaves items empty below.
                    null
                }
            }
            b.progress.visibility = View.GONE
            // items is cleared before parsing, so a failed request, an error response or a missing
            // "chats" key leaves an empty list and shows the empty view.
            items.clear()
            res?.body()?.let { json ->
                if (json.has("chats") && !json["chats"].isJsonNull) {
                    val t = object : TypeToken<List<ChatRoom>>() {}.type
                    // A "chats" value that does not parse as a list of rooms becomes an empty list
                    // instead of crashing.
                    items += runCatching {
                        JsonExt.gson.fromJson<List<ChatRoom>>(json["chats"], t)
                    }.getOrNull() ?: emptyList()
                }
            }
            // A new adapter is built on every load; the first callback opens ChatActivity with the
            // room's id and its title, or "Chat" when the title is null, and the second opens the
            // room action menu.
            b.rv.adapter = ChatRoomAdapter(items,
                { room ->
                    startActivity(
                        Intent(this@ChatListActivity, ChatActivity::class.java)
                            .putExtra("room_id", room.id)
                            .putExtra("title", room.title ?: "Chat")
                    )
                },
                { room -> showRoomActions(room) }
            )
            b.empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun newRoom() {
        // The position of each label is the index the when block below switches on.
        val types = arrayOf<CharSequence>(
            "Customer ↔ Seller", "Order chat", "Support", "Group"
        )
        AlertDialog.Builder(this)
            .setTitle("New chat")
            .setItems(types) { _, idx ->
                when (idx) {
                    0 -> askUserId("customer or seller id")
                    1 -> askOrderId()
                    2 -> lifecycleScope.launch {
                        val r = withContext(Dispatchers.IO) {
                            // A support room is created with no member ids; on a thrown exception
                            // r is null and nothing opens.
                            try { RetrofitClient.apiService.createChat(mapOf("type" to "support", "member_ids" to emptyList<Int>())) } catch (_: Exception) { null }
                        }
                        // The room id is read from the reply's data.id; if the body, data or id is
                        // absent, the chain yields null and no screen opens.
                        r?.body()?.get("data")?.asJsonObject?.get("id")?.asInt?.let {
                            startActivity(Intent(this@ChatListActivity, ChatActivity::class.java).putExtra("room_id", it).putExtra("title", "Support"))
                        }
                    }
                    // Group chats are set up on their own screen rather than in a dialog here.
                    3 -> startActivity(Intent(this, CreateGroupActivity::class.java))
                }
            }
            .show()
    }

    private fun askUserId(label: String) {
        val et = EditText(this).apply { hint = label }
        AlertDialog.Builder(this)
            .setTitle("Open 1-1 chat")
            .setView(et)
            .setPositiveButton("Open") { _, _ ->
                et.text.toString().toIntOrNull()?.let { id ->
                    lifecycleScope.launch {
                        val r = withContext(Dispatchers.IO) {
                            try {
                                RetrofitClient.apiService.createChat(
                                    mapOf("type" to "direct", "member_ids" to listOf(id))
                                )
                            } catch (_: Exception) {
                                null
                            }
                        }
                        val roomId = r?.body()?.get("data")?.asJsonObject?.get("id")?.asInt
                        roomId?.let {
                            startActivity(
                                Intent(this@ChatListActivity, ChatActivity::class.java)
                                    .putExtra("room_id", it)
                                    .putExtra("title", "Chat")
                            )
                        }
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun askOrderId() {
        val et = EditText(this).apply { hint = "Order id" }
        AlertDialog.Builder(this)
            .setTitle("Open order chat")
            .setView(et)
            .setPositiveButton("Open") { _, _ ->
                et.text.toString().toIntOrNull()?.let { id ->
                    lifecycleScope.launch {
                        val r = withContext(Dispatchers.IO) {
                            try {
                                RetrofitClient.apiService.createChat(
                                    mapOf("type" to "order", "order_id" to id,
                                        "member_ids" to emptyList<Int>())
                                )
                            } catch (_: Exception) {
                                null
                            }
                        }
                        // The chat title carries the typed order id, so entering 42 opens a chat
                        // titled "Order #42".
                        val roomId = r?.body()?.get("data")?.asJsonObject?.get("id")?.asInt
                        roomId?.let {
                            startActivity(
                                Intent(this@ChatListActivity, ChatActivity::class.java)
                                    .putExtra("room_id", it)
                                    .putExtra("title", "Order #$id")
                            )
                        }
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun askGroup() {
        val title = EditText(this).apply { hint = "Group name" }
        val ids = EditText(this).apply { hint = "Member ids, comma separated" }
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 16, 24, 16)
            addView(title); addView(ids)
        }
        AlertDialog.Builder(this)
            .setTitle("New group")
            .setView(box)
            .setPositiveButton("Create") { _, _ ->
                val memberIds =
                    ids.text.toString().split(",").mapNotNull { it.trim().toIntOrNull() }
                val payload = mapOf(
                    "type" to "group",
                    "title" to title.text.toString().trim(),
                    "member_ids" to memberIds
                )
                lifecycleScope.launch {
                    val r = withContext(Dispatchers.IO) {
                        try {
                            RetrofitClient.apiService.createChat(payload)
                        } catch (_: Exception) {
                            null
                        }
                    }
                    val roomId = r?.body()?.get("data")?.asJsonObject?.get("id")?.asInt
                    roomId?.let {
                        startActivity(
                            Intent(this@ChatListActivity, ChatActivity::class.java)
                                .putExtra("room_id", it)
                                .putExtra("title", title.text.toString().trim())
                        )
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showRoomActions(room: ChatRoom) {
        val opts = arrayOf<CharSequence>(
            "Pin", "Mute", "Star", "Archive", "Unarchive"
        )
        AlertDialog.Builder(this).setTitle(room.title ?: "Chat")
            .setItems(opts) { _, idx ->
                lifecycleScope.launch {
                    // Pin, mute and star send the opposite of the room's current flag, so a pinned
                    // room gets is_pinned=0; archive and unarchive always send 1 and 0.
                    val p: Map<String, Int> = when (idx) {
                        0 -> mapOf("is_pinned" to if (room.is_pinned) 0 else 1)
                        1 -> mapOf("is_muted" to if (room.is_muted) 0 else 1)
                        2 -> mapOf("is_starred" to if (room.is_starred) 0 else 1)
                        3 -> mapOf("archived" to 1)
                        4 -> mapOf("archived" to 0)
                        else -> emptyMap()
                    }
                    // The response is ignored and exceptions are swallowed, so a failed update
                    // shows no message; the load that follows redraws the list from what the
                    // server returns.
                    withContext(Dispatchers.IO) {
                        try {
                            RetrofitClient.apiService.updateChat(room.id, p)
                        } catch (_: Exception) {
                        }
                    }
                    load()
                }
            }
            .show()
    }
}
