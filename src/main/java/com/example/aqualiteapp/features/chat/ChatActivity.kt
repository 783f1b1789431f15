/*
 * Runs the screen for one chat room, whose id comes from the launching Intent. It keeps the
 * message list current in two ways: a 15-second polling loop, and a realtime subscription that
 * calls refresh as messages for the room arrive. refresh replaces the shared msgs list, rebuilds
 * the RecyclerView adapter on the UI thread, reports delivery, then fetches who is typing.
 * Sending, attachments, reactions and deletes do their network work on Dispatchers.IO inside
 * lifecycleScope, then call refresh so the list shows the server's state. The fields replyTo,
 * lastTypingSent and pendingAttachmentType carry the user's choices between clicks and callbacks.
 */
package com.example.aqualiteapp.features.chat

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.CallsActivity
import com.example.aqualiteapp.databinding.ActivityChatBinding
import com.example.aqualiteapp.models.ChatMessageV2
import com.example.aqualiteapp.models.TypingIndicator
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class ChatActivity : AppCompatActivity() {
    private lateinit var binding: ActivityChatBinding
    private lateinit var session: SessionManager
    /**
     * Zero means no room was given; onCreate shows a toast and finishes in that case, before any
     * polling starts.
     */
    internal var roomId: Int = 0
    /**
     * Each refresh clears this list and refills it, keeping the same instance. That instance is
     * handed to BubbleAdapter, and search filters over it, so search only sees the last fetched
     * messages.
     */
    internal val msgs = mutableListOf<ChatMessageV2>()
    /**
     * Set by the adapter's reply callbacks. send reads it and clears it.
     */
    private var replyTo: ChatMessageV2? = null
    /**
     * Time in milliseconds of the last typing ping. typing() uses it to allow at most one request
     * per 3 seconds.
     */
    private var lastTypingSent = 0L
    /**
     * The GetContent callback only receives a Uri, so the attachment kind is stored here before
     * each pickMedia.launch and read back when the result arrives.
     */
    private var pendingAttachmentType: String = "image"

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. A null Uri means the user cancelled, and nothing is uploaded.
     */
    private val pickMedia = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? -> if (uri != null) uploadAndSend(uri, pendingAttachmentType) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)
        // Defaults to 0 when the extra is missing, which leads to the finish branch below.
        roomId = intent.getIntExtra("room_id", 0)
        val title = intent.getStringExtra("title") ?: "Chat"
        binding.toolbar.title = title
        binding.toolbar.setNavigationOnClickListener { finish() }
        // Opens group info for the same room, passing the room id and title along.
        binding.toolbar.setOnClickListener {
            if (roomId > 0) {
                val i = Intent(this, GroupInfoActivity::class.java)
                i.putExtra("room_id", roomId)
                i.putExtra("title", title)
                startActivity(i)
            }
        }

        binding.btnSend.setOnClickListener { send() }
        binding.btnAttach.setOnClickListener { attach() }
        binding.btnSearch.setOnClickListener { search() }
        binding.btnOnline.setOnClickListener { showOnline() }
        binding.btnBlock.setOnClickListener { block() }
        binding.btnRead.setOnClickListener { markRead() }
        binding.btnCall.setOnClickListener { startActivity(Intent(this, CallsActivity::class.java)) }
        binding.btnVideo.setOnClickListener { startActivity(Intent(this, CallsActivity::class.java)) }
        binding.fabVoice.setOnClickListener { recordVoice() }

        // Focus gained or lost both count as typing activity. The 3-second throttle in typing()
        // collapses these events and keystrokes into few requests.
        binding.etMessage.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            typing()
        }
        binding.etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { typing() }
        })

        // stackFromEnd keeps a short conversation anchored to the bottom of the list.
        binding.rv.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }

        if (roomId > 0) {
            markRead()
            poll()
            // Open the realtime connection and refresh whenever a message of this room arrives.
            val container = (application as AqualiteApp).appContainer
            container.realtimeClient.connect()
            // Launched in lifecycleScope, so the subscription coroutine is cancelled when the
            // activity is destroyed.
            lifecycleScope.launch { RealtimeSubscription(container, this@ChatActivity).execute() }
        } else {
            Toast.makeText(this, "Open a room from the chat list", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * A blank message is still sent when a reply target exists, so a bare reply goes out with body
     * "". Text is trimmed first, so "  hi " becomes "hi". The input and reply chip are cleared
     * before the network call, so the user can keep typing while it runs.
     */
    private fun send() {
        val body = binding.etMessage.text.toString().trim()
        if (body.isEmpty() && replyTo == null) return
        val payload = HashMap<String, Any?>()
        payload["body"] = body
        if (replyTo != null) {
            payload["reply_to_id"] = replyTo!!.id
        }
        binding.etMessage.setText("")
        replyTo = null
        binding.replyChip.removeAllViews()
        lifecycleScope.launch {
            // ChatMessageSender runs on the IO dispatcher, and its Boolean result decides whether
            // the failure path below runs.
            val sent = withContext(Dispatchers.IO) { ChatMessageSender(this@ChatActivity, payload).execute() }
            if (!sent) {
                // The typed text comes back unless something new has been typed since.
                if (binding.etMessage.text.isNullOrEmpty()) binding.etMessage.setText(body)
                Toast.makeText(this@ChatActivity, "Message not sent", Toast.LENGTH_SHORT).show()
            }
            // Runs whether or not the send succeeded, so the list matches the server either way.
            refresh()
        }
    }

    /**
     * The tapped index follows the order of opts. Options 0 and 1 go through the content picker
     * and an upload. Options 2 and 3 post a message at once, without uploading anything.
     */
    private fun attach() {
        val opts = arrayOf("Image", "Audio / voice note", "Location (lat,lng)", "Contact (id)")
        AlertDialog.Builder(this).setTitle("Attach").setItems(opts) { _, i ->
            when (i) {
                0 -> { pendingAttachmentType = "image"; pickMedia.launch("image/*") }
                1 -> { pendingAttachmentType = "voice"; pickMedia.launch("audio/*") }
                2 -> {
                    val payload = mapOf<String, Any?>("body" to "📍 Location", "attachment_url" to "", "attachment_type" to "location")
                    postAttachment(payload)
                }
                3 -> {
                    // The signed-in user's id, as text, is what gets sent as the attachment_url of
                    // the contact message.
                    val fake = session.getUserId().toString()
                    val payload = mapOf<String, Any?>("body" to "👤 Contact", "attachment_url" to fake, "attachment_type" to "contact")
                    postAttachment(payload)
                }
            }
        }.show()
    }

    /**
     * The upload task returns a (url, type) pair, or null on failure; null shows "Upload failed"
     * and ends the coroutine. A voice note gets a fixed caption as its body, and any other type an
     * empty body.
     */
    private fun uploadAndSend(uri: Uri, attachmentType: String) {
        Toast.makeText(this, "Uploading…", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                ChatActivityUploadTask(this@ChatActivity, uri, attachmentType).upload()
            } ?: run {
                Toast.makeText(this@ChatActivity, "Upload failed", Toast.LENGTH_SHORT).show(); return@launch
            }
            val (url, type) = result
            val payload = mapOf(
                "body" to (if (type == "voice") "🎤 Voice note" else ""),
                "attachment_url" to url,
                "attachment_type" to type,
            )
            postAttachment(payload)
        }
    }

    internal fun absoluteUploadUrl(relative: String): String {
        if (relative.startsWith("http://") || relative.startsWith("https://")) return relative
        return "https://chat-server.example/".trimEnd('/') + "/" + relative.trimStart('/')
    }

    /**
     * Same send path as send(), except there is no typed text to restore on failure.
     */
    private fun postAttachment(payload: Map<String, Any?>) {
        lifecycleScope.launch {
            val sent = withContext(Dispatchers.IO) { ChatMessageSender(this@ChatActivity, payload).execute() }
            if (!sent) Toast.makeText(this@ChatActivity, "Message not sent", Toast.LENGTH_SHORT).show()
            refresh()
        }
    }

    /**
     * lastTypingSent is updated before the request, so a failed ping still counts toward the
     * throttle. For example, keystrokes at 0, 1000 and 3500 ms send pings only at 0 and 3500.
     */
    private fun typing() {
        val now = System.currentTimeMillis()
        if (now - lastTypingSent < 3000) return
        lastTypingSent = now
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try { RetrofitClient.apiService.typingChat(roomId) } catch (_: Exception) { null }
            }
        }
    }

    /**
     * Fire-and-forget: any exception is swallowed and nothing is reported to the user.
     */
    private fun markRead() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try { RetrofitClient.apiService.readChat(roomId) } catch (_: Exception) { null }
            }
        }
    }

    /**
     * Called after every refresh, so each fetched batch is reported as delivered. Errors are
     * ignored.
     */
    private fun markDelivered() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try { MarkDeliveredAction(this@ChatActivity).execute() } catch (_: Exception) { null }
            }
        }
    }

    private fun recordVoice() {
        pendingAttachmentType = "voice"
        pickMedia.launch("audio/*")
    }

    /**
     * The first refresh happens immediately. The loop lives in lifecycleScope, so it keeps running
     * while the activity is stopped and ends only when it is destroyed.
     */
    private fun poll() {
        lifecycleScope.launch {
            while (true) { refresh(); delay(15_000) }
        }
    }

    /**
     * A network exception or a null response body returns early and leaves msgs and the adapter
     * untouched. A missing, null or unparseable "messages" field instead yields an empty list,
     * which clears the screen.
     */
    internal suspend fun refresh() {
        val res = withContext(Dispatchers.IO) {
            try { RetrofitClient.apiService.getChatMessages(roomId) } catch (_: Exception) { null }
        } ?: return
        val body = res.body() ?: return
        val list = if (body.has("messages") && !body.get("messages").isJsonNull)
            runCatching {
                JsonExt.gson.fromJson<List<ChatMessageV2>>(
                    body.get("messages"), object : TypeToken<List<ChatMessageV2>>() {}.type
                )
            }.getOrNull() ?: emptyList() else emptyList()
        msgs.clear(); msgs.addAll(list)
        val myId = session.getUser()?.id ?: 0
        // A new adapter is built on every refresh instead of notifying the old one. The view then
        // scrolls to the last message.
        runOnUiThread {
            // There are four callbacks. The first and fourth both set the reply target and show a
            // chip, the second opens the message action dialog, and the third sends a reaction.
            binding.rv.adapter = BubbleAdapter(
                msgs, myId,
                { m ->
                    replyTo = m
                    binding.replyChip.removeAllViews()
                    // take(40) limits the reply preview to the first 40 characters of the body.
                    val tv = TextView(this).apply { text = "↪ Replying to: ${m.body?.take(40)}"; setPadding(12, 8, 12, 8) }
                    binding.replyChip.addView(tv)
                },
                { m ->
                    showMsgActions(m)
                },
                { m -> react(m, "") },
                { m ->
                    replyTo = m
                    binding.replyChip.removeAllViews()
                    val tv = TextView(this).apply { text = "↪ Replying to: ${m.body?.take(40)}"; setPadding(12, 8, 12, 8) }
                    binding.replyChip.addView(tv)
                },
            )
            if (msgs.isNotEmpty()) binding.rv.scrollToPosition(msgs.size - 1)
        }
        markDelivered()

        // The typing indicator is fetched in its own coroutine, so refresh returns without waiting
        // for it. Any failure clears the indicator text.
        lifecycleScope.launch {
            val typingResp = withContext(Dispatchers.IO) {
                try { RetrofitClient.apiService.getTyping(roomId) } catch (_: Exception) { null }
            } ?: run {
                runOnUiThread { binding.tvTyping.text = "" }; return@launch
            }
            val typingBody = typingResp.body() ?: run { runOnUiThread { binding.tvTyping.text = "" }; return@launch }
            val typingList = if (typingBody.has("typing") && !typingBody.get("typing").isJsonNull)
                runCatching {
                    JsonExt.gson.fromJson<List<TypingIndicator>>(
                        typingBody.get("typing"), object : TypeToken<List<TypingIndicator>>() {}.type
                    )
                }.getOrNull() ?: emptyList() else emptyList()
            runOnUiThread {
                // Names are joined with ", ", so typists "A" and "B" show as "A, B is typing…".
                binding.tvTyping.text = if (typingList.isEmpty()) "" else typingList.joinToString { it.full_name } + " is typing…"
            }
        }
    }

    /**
     * Sends the message id and emoji to the room's react endpoint, then refreshes whatever the
     * outcome.
     */
    private fun react(m: ChatMessageV2, emoji: String) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try { RetrofitClient.apiService.reactChat(roomId, mapOf("message_id" to m.id, "emoji" to emoji)) } catch (_: Exception) { null }
            }
            refresh()
        }
    }

    /**
     * Positions 0 to 3 send reactions, 4 deletes the message, and 5 copies its body into the input
     * with the cursor placed at the end.
     */
    private fun showMsgActions(m: ChatMessageV2) {
        val opts = arrayOf("", "", "", "", "", "")
        AlertDialog.Builder(this).setTitle("Message").setItems(opts) { _, i ->
            when (i) {
                0 -> react(m, ""); 1 -> react(m, ""); 2 -> react(m, ""); 3 -> react(m, "")
                4 -> lifecycleScope.launch {
                    val ok = withContext(Dispatchers.IO) {
                        // An exception counts the same as an unsuccessful HTTP response, and
                        // either shows "Delete failed".
                        try { RetrofitClient.apiService.deleteChatMessage(m.id).isSuccessful } catch (_: Exception) { false }
                    }
                    if (!ok) Toast.makeText(this@ChatActivity, "Delete failed", Toast.LENGTH_SHORT).show()
                    refresh()
                }
                5 -> {
                    binding.etMessage.setText(m.body ?: "")
                    binding.etMessage.setSelection(binding.etMessage.text?.length ?: 0)
                }
            }
        }.show()
    }

    /**
     * Counts only messages already loaded into msgs, using a case-insensitive substring match. An
     * empty query matches every message, because every string contains "".
     */
    private fun search() {
        val et = EditText(this).apply { hint = "Search messages" }
        AlertDialog.Builder(this).setTitle("Search").setView(et).setPositiveButton("Find") { _, _ ->
            val q = et.text.toString().trim().lowercase()
            val hits = msgs.filter { (it.body ?: "").lowercase().contains(q) }
            Toast.makeText(this, "${hits.size} hits", Toast.LENGTH_SHORT).show()
        }.setNegativeButton("Cancel", null).show()
    }

    /**
     * A failed request, a null body, or a missing or unparseable "users" field all produce an
     * empty dialog.
     */
    private fun showOnline() {
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                try { RetrofitClient.apiService.getOnlineUsers() } catch (_: Exception) { null }
            }
            val list = if (r?.body()?.let { it.has("users") && !it.get("users").isJsonNull } == true)
                runCatching {
                    JsonExt.gson.fromJson<List<Map<String, Any>>>(
                        r.body()!!.get("users"), object : TypeToken<List<Map<String, Any>>>() {}.type
                    )
                }.getOrNull() ?: emptyList() else emptyList()
            runOnUiThread {
                // Each user is a plain Gson map, so a missing key is printed as "null" inside the
                // label.
                val items = list.map { "${it["full_name"]} (${it["role"]})" }.toTypedArray()
                AlertDialog.Builder(this@ChatActivity).setTitle("Online now").setItems(items, null).setPositiveButton("", null).show()
            }
        }
    }

    /**
     * Input that does not parse as an integer closes the dialog without doing anything. A valid id
     * is passed to BlockUserAction in lifecycleScope.
     */
    private fun block() {
        val et = EditText(this).apply { hint = "User id to block" }
        AlertDialog.Builder(this).setTitle("Block user").setView(et).setPositiveButton("Block") { _, _ ->
            val id = et.text.toString().toIntOrNull() ?: return@setPositiveButton
            lifecycleScope.launch { BlockUserAction(this@ChatActivity, id).execute() }
        }.setNegativeButton("Cancel", null).show()
    }
}
