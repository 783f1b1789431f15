/*
 * Lists the support tickets returned by getMyTickets, lets the user create tickets and exchange
 * messages inside a ticket. onCreate wires the toolbar, ticket list, new-ticket button and
 * swipe-to-refresh, then calls load, which parses the "tickets" array and refreshes the adapter
 * and empty state. newTicket shows a form dialog, posts its fields and reloads on success.
 * openThread opens a dialog built from the chat layout, with one local message list shared by its
 * adapter, the message loader and the send handler.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.adapters.SupportTicketAdapter
import com.example.aqualiteapp.databinding.ActivitySupportBinding
import com.example.aqualiteapp.models.SupportMessage
import com.example.aqualiteapp.models.SupportTicket
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class SupportActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySupportBinding
    private lateinit var adapter: SupportTicketAdapter
    /**
     * Last parsed ticket list; load's finally block reads it for the empty state, so a failed
     * request keeps the previous value.
     */
    private var items: List<SupportTicket> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySupportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // The adapter starts empty until load delivers tickets; tapping a row opens that ticket's
        // message thread.
        adapter = SupportTicketAdapter(emptyList()) { openThread(it) }
        binding.rvTickets.layoutManager = LinearLayoutManager(this)
        binding.rvTickets.adapter = adapter
        binding.btnNewTicket.setOnClickListener {
            val subject = intent.getStringExtra("ticket_subject") ?: ""
            // -1 is the "no order" default, mapped to null so no order_id is sent.
            val orderId = intent.getIntExtra("order_id", -1).takeIf { it != -1 }
            newTicket(subject, orderId)
        }
        binding.swipeRefresh.setOnRefreshListener { load() }
        load()
        // Auto-open create ticket when a subject was passed in
        if (intent.hasExtra("ticket_subject")) {
            // Opens the form at once, with the same extras as the button, while load runs in
            // parallel.
            newTicket(intent.getStringExtra("ticket_subject")!!, if (intent.getIntExtra("order_id", -1) != -1) intent.getIntExtra("order_id", -1) else null)
        }
    }

    /**
     * Runs on lifecycleScope, so it is cancelled with the activity; an unsuccessful response
     * leaves items and the adapter untouched.
     */
    fun load() { lifecycleScope.launch {
        try {
            val resp = RetrofitClient.apiService.getMyTickets()
            if (resp.isSuccessful) {
                val tree = resp.body()
                // Unparseable ticket lists fall back to empty
                items = if (tree?.has("tickets") == true && !tree.get("tickets").isJsonNull)
                    // The TypeToken supplies the generic list type; a malformed array makes
                    // runCatching yield null, which becomes an empty list.
                    runCatching { JsonExt.gson.fromJson<List<SupportTicket>>(tree.get("tickets"), object : TypeToken<List<SupportTicket>>() {}.type) }.getOrNull() ?: emptyList()
                else emptyList()
                adapter.update(items)
            }
        } catch (e: Exception) {
            Toast.makeText(this@SupportActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
            binding.swipeRefresh.isRefreshing = false
            // Runs after success, failure or exception, e.g. a 500 response with three earlier
            // tickets keeps the empty state hidden.
            binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    } }

    /**
     * An order-linked ticket prefills category "delivery" and priority "high"; blank category or
     * priority is sent as "general" or "normal".
     */
    private fun newTicket(prefillSubject: String = "", prefillOrderId: Int? = null) {
        val etSubject = EditText(this).apply { hint = "Subject"; setText(prefillSubject) }
        val etCat = EditText(this).apply { hint = "Category (delivery, billing, general)"; if (prefillOrderId != null) setText("delivery") }
        val etPrio = EditText(this).apply { hint = "Priority (low, normal, high, urgent)"; if (prefillOrderId != null) setText("high") }
        val etMsg = EditText(this).apply { hint = "Describe your issue"; minLines = 3 }
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 24dp to pixels, e.g. density 2.0 gives 48 px sides and bottom and 24 px
            // top.
            val pad = (24 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, pad)
            addView(etSubject); addView(etCat); addView(etPrio); addView(etMsg)
        }
        AlertDialog.Builder(this)
            .setTitle("Create Support Ticket")
            .setView(container)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Send") { _, _ ->
                val payload = mutableMapOf<String, Any>(
                    "subject" to etSubject.text.toString(), "category" to etCat.text.toString().ifBlank { "general" },
                    "priority" to etPrio.text.toString().ifBlank { "normal" }, "message" to etMsg.text.toString()
                )
                // order_id is added only when the ticket came with an order.
                if (prefillOrderId != null) payload["order_id"] = prefillOrderId
                lifecycleScope.launch { try {
                    val r = RetrofitClient.apiService.createTicket(payload)
                    // Reloading makes the new ticket show up in the list.
                    if (r.isSuccessful) { Toast.makeText(this@SupportActivity, "Ticket submitted", Toast.LENGTH_SHORT).show(); load() }
                    else Toast.makeText(this@SupportActivity, "Error: ${r.code()}", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) { Toast.makeText(this@SupportActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() } }
            }.show()
    }

    private fun openThread(t: SupportTicket) {
        // The chat layout is reused; the safe calls below skip any header control the layout
        // lacks.
        val view = LayoutInflater.from(this).inflate(R.layout.activity_chat, null)
        val rv: RecyclerView = view.findViewById(R.id.rv)
        val etInput: EditText = view.findViewById(R.id.etMessage)
        val btnSend: View = view.findViewById(R.id.btnSend)
        // Hide header buttons in support view
        view.findViewById<View>(R.id.btnOnline)?.visibility = View.GONE
        view.findViewById<View>(R.id.btnSearch)?.visibility = View.GONE
        view.findViewById<View>(R.id.btnBlock)?.visibility = View.GONE
        view.findViewById<View>(R.id.btnRead)?.visibility = View.GONE
        view.findViewById<View>(R.id.toolbar)?.visibility = View.GONE

        // The adapter holds this same list instance, so the loader and send handler mutate it and
        // then notify the adapter.
        val msgs = mutableListOf<SupportMessage>()
        val msgAdapter = MessageAdapter(msgs)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = msgAdapter

        // The dialog appears before messages arrive; the list fills when the request below
        // completes.
        AlertDialog.Builder(this).setTitle(t.subject).setView(view)
            .setPositiveButton("Close", null).show()

        // Load messages
        lifecycleScope.launch { try {
            val r = RetrofitClient.apiService.getTicketMessages(t.id)
            if (r.isSuccessful) {
                val body = r.body()
                val list: List<SupportMessage> = if (body?.has("messages") == true && !body.get("messages").isJsonNull)
                    runCatching { JsonExt.gson.fromJson<List<SupportMessage>>(body.get("messages"), object : TypeToken<List<SupportMessage>>() {}.type) }.getOrNull() ?: emptyList()
                else emptyList()
                msgs.addAll(list)
                msgAdapter.notifyDataSetChanged()
                // Scrolls to the newest message.
                rv.scrollToPosition(msgs.size - 1)
            }
        } catch (_: Exception) {} }

        btnSend.setOnClickListener {
            val txt = etInput.text.toString().trim()
            // Whitespace-only input sends nothing.
            if (txt.isBlank()) return@setOnClickListener
            // Disabled until the request ends so repeated taps can't post the same message twice;
            // re-enabled after success, an error code or an exception.
            btnSend.isEnabled = false
            lifecycleScope.launch { try {
                val r = RetrofitClient.apiService.postTicketMessage(t.id, mapOf("message" to txt))
                // Appends the sent text locally instead of re-fetching, with ids 0, role
                // "customer" and time "just now".
                if (r.isSuccessful) { etInput.text.clear(); msgs.add(SupportMessage(0, t.id, 0, "customer", txt, "just now")); msgAdapter.notifyItemInserted(msgs.size - 1); rv.scrollToPosition(msgs.size - 1) }
                else Toast.makeText(this@SupportActivity, "Error: ${r.code()}", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) { Toast.makeText(this@SupportActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
            btnSend.isEnabled = true }
        }
    }

    /**
     * Reads the caller's list directly; callers must notify it after changing that list.
     */
    inner class MessageAdapter(val data: List<SupportMessage>) : RecyclerView.Adapter<MessageAdapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val sender: TextView = v.findViewById(R.id.tvSender)
            val body: TextView = v.findViewById(R.id.tvMessage)
            val time: TextView = v.findViewById(R.id.tvTime)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_support_message, parent, false))
        override fun getItemCount() = data.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            val m = data[pos]
            // Capitalizes the role for display, e.g. "customer" becomes "Customer".
            h.sender.text = m.sender_role.replaceFirstChar { it.uppercase() }
            h.body.text = m.message
            // Keeps the last 8 characters, e.g. a timestamp ending "14:05:09" shows that time and
            // "just now" shows whole; null shows blank.
            h.time.text = m.created_at?.takeLast(8) ?: ""
        }
    }
}
