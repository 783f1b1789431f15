/*
 * Shows one order fetched by id and offers the actions the current role may take on it. load fills
 * the fields and decides which buttons are visible. act runs a backend call and reloads on
 * success, so every status change is reflected by a fresh fetch. Dialogs collect a rating, a
 * return request, a survey, or a new status or driver, and hand them to act or to the extension
 * functions.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityOrderDetailBinding
import com.example.aqualiteapp.features.automation.InvoiceActivity
import com.example.aqualiteapp.features.payment.PaymentActivity
import com.example.aqualiteapp.features.tracking.TrackingActivity
import com.example.aqualiteapp.models.Driver
import com.example.aqualiteapp.network.JsonExt.getList
import com.example.aqualiteapp.network.JsonExt.optDouble
import com.example.aqualiteapp.network.JsonExt.optInt
import com.example.aqualiteapp.network.JsonExt.optString
import com.example.aqualiteapp.network.RateOrderRequest
import com.example.aqualiteapp.network.ReorderRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * One order (extra order_id, Int), opened from an order list row. Three of its actions live in the
 * extension files RequestReturn.kt, SendSurvey.kt and AssignDriver.kt.
 */
class OrderDetailActivity : AppCompatActivity() {
    lateinit var binding: ActivityOrderDetailBinding
    var orderId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOrderDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // A missing extra gives 0, which load then requests like any other id.
        orderId = intent.getIntExtra("order_id", 0)
        binding.btnReturnOrder.setOnClickListener { askReturn() }
        binding.btnSubmitSurvey.setOnClickListener { askSurvey() }
        // Cancel and reorder need no input and go straight to act; the other actions first collect
        // something in a dialog or open another screen.
        binding.btnCancelOrder.setOnClickListener { act { RetrofitClient.apiService.cancelOrder(orderId) } }
        binding.btnRateOrder.setOnClickListener { askRating() }
        binding.btnReorder.setOnClickListener { act { RetrofitClient.apiService.reorder(ReorderRequest(orderId)) } }
        binding.btnTrackOrder.setOnClickListener { open(TrackingActivity::class.java) }
        binding.btnInvoice.setOnClickListener { open(InvoiceActivity::class.java) }
        binding.btnDeliveryProof.setOnClickListener { open(DeliveryProofActivity::class.java) }
        binding.btnChat.setOnClickListener { lifecycleScope.launch { openOrderChat(orderId) } }
        binding.btnManageOrder.setOnClickListener { manage() }
        binding.btnNavigate.setOnClickListener {
            // The delivery address text, as load filled it, is URL-encoded into a navigation query
            // for the maps app; if that app is missing, startActivity throws and a toast appears
            // instead.
            val nav = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(binding.tvDeliveryAddress.text.toString())))
            try { startActivity(nav.setPackage("com.google.android.apps.maps")) } catch (_: Exception) { Toast.makeText(this, "Maps not installed", Toast.LENGTH_SHORT).show() }
        }
        load()
    }

    /**
     * Runs on start and again after each successful action, and each run refetches the order and
     * rebuilds the payment rows and button visibility from scratch.
     */
    fun load() {
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val body = try { RetrofitClient.apiService.getOrderDetail(orderId).body() } catch (_: Exception) { null }
            val o = body?.getAsJsonObject("order")
            binding.progressBar.visibility = View.GONE
            // A failed request, an empty body or a body without an order object all end here, with
            // the old contents left on screen.
            if (o == null) {
                Toast.makeText(this@OrderDetailActivity, "Could not load order", Toast.LENGTH_SHORT).show()
                return@launch
            }
            binding.tvOrderNum.text = "Order #$orderId"
            binding.tvStatus.text = o.optString("status")
            binding.tvOrderDate.text = o.optString("created_at")
            binding.tvRecipientName.text = o.optString("full_name")
            binding.tvRecipientPhone.text = o.optString("phone")
            binding.tvDeliveryAddress.text = "${o.optString("address")}, ${o.optString("area")}"
            binding.tvPreferredTime.text = o.optString("delivery_time")
            binding.tvProductDesc.text = "${o.optString("bottle_size")} × ${o.optInt("quantity")}"
            binding.tvProductPrice.text = "KSh ${o.optDouble("unit_price").toLong()} each"
            binding.tvTotalAmount.text = "Total: KSh ${o.optDouble("total_amount").toLong()}"
            binding.tvPaymentStatus.text = "Payment: ${o.optString("payment_status")}"
            binding.tvOrderNotes.text = o.optString("notes")
            // The pay listener is set here rather than in onCreate because it captures this
            // fetch's total, phone and email.
            binding.btnPayOrder.setOnClickListener {
                startActivity(Intent(this@OrderDetailActivity, PaymentActivity::class.java).putExtra("order_id", orderId)
                    .putExtra("amount", o.optDouble("total_amount")).putExtra("phone", o.optString("phone")).putExtra("email", o.optString("email")))
            }
            // Cleared before filling, so a reload does not append a second copy of the payment
            // rows.
            binding.layoutPaymentEvents.removeAllViews()
            body.getAsJsonArray("payments")?.map { it.asJsonObject }?.forEach { p ->
                binding.layoutPaymentEvents.addView(TextView(this@OrderDetailActivity).apply {
                    // Each row cuts the timestamp to its first 16 characters and shows the amount
                    // in whole shillings.
                    text = "${p.optString("created_at").take(16)} · ${p.optString("method")} · ${p.optString("status")} · KSh ${p.optDouble("amount").toLong()} ${p.optString("mpesa_receipt")}"
                })
            }
            binding.cardPaymentTimeline.visibility = if (binding.layoutPaymentEvents.childCount > 0) View.VISIBLE else View.GONE
            // The actions by role: the customer's on its order, the seller's and admin's to run it, the driver's to deliver it.
            val role = SessionManager(this@OrderDetailActivity).getRole()
            val st = o.optString("status")
            val buyer = role == "customer"
            // super_admin counts as staff alongside seller; a driver gets only proof and navigate
            // beyond the chat, invoice and track buttons.
            val staff = role == "seller" || role == "super_admin"
            // open means neither delivered nor cancelled. For a delivered order a customer sees
            // rate, return, survey and reorder, while cancel needs pending or confirmed and pay
            // needs open, so both disappear.
            val open = st != "delivered" && st != "cancelled"
            mapOf(binding.btnCancelOrder to (buyer && (st == "pending" || st == "confirmed")),
                binding.btnPayOrder to (buyer && open && o.optString("payment_status") != "paid"),
                binding.btnTrackOrder to open, binding.btnChat to true, binding.btnInvoice to true,
                binding.btnRateOrder to (buyer && st == "delivered" && !o.has("rating")),
                binding.btnReorder to (buyer && !open),
                binding.btnReturnOrder to (buyer && st == "delivered"), binding.btnSubmitSurvey to (buyer && st == "delivered"),
                binding.btnDeliveryProof to ((staff || role == "driver") && open), binding.btnNavigate to ((staff || role == "driver") && open),
                binding.btnManageOrder to staff,
            ).forEach { (b, on) -> b.visibility = if (on) View.VISIBLE else View.GONE }
        }
    }

    private fun open(cls: Class<*>) = startActivity(Intent(this, cls).putExtra("order_id", orderId))

    /** Runs an order action; its answer's message is shown, and the order reloads when it succeeded. */
    private fun act(call: suspend () -> Response<JsonObject>) {
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val r = try { call() } catch (_: Exception) { null }
            // A successful call's JSON body is used, otherwise the error body is parsed as JSON;
            // runCatching turns an absent or unparsable error body into null.
            val b = r?.body() ?: runCatching { JsonParser.parseString(r?.errorBody()?.string()).asJsonObject }.getOrNull()
            binding.progressBar.visibility = View.GONE
            // An empty or missing message falls back to Done or Failed by the response status; an
            // exception counts as Failed.
            Toast.makeText(this@OrderDetailActivity, b?.optString("message")?.ifEmpty { null } ?: if (r?.isSuccessful == true) "Done" else "Failed", Toast.LENGTH_SHORT).show()
            if (r?.isSuccessful == true) load()
        }
    }

    private fun askRating() {
        // stepSize 1 keeps the rating whole, so toInt below loses nothing, and an untouched bar
        // sends 0.
        val bar = RatingBar(this).apply { numStars = 5; stepSize = 1f }
        val comment = EditText(this).apply { hint = "Comment" }
        AlertDialog.Builder(this).setTitle("Rate order")
            .setView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0); addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)); addView(comment) })
            .setPositiveButton("Send") { _, _ -> act { RetrofitClient.apiService.rateOrder(orderId, RateOrderRequest(bar.rating.toInt(), comment.text.toString().trim())) } }
            .setNegativeButton("Cancel", null).show()
    }

    /** Seller and admin: set the order's status, or assign a driver (AssignDriver.kt). */
    private fun manage() {
        val statuses = arrayOf("confirmed", "assigned", "in_transit", "delivered", "cancelled")
        // Assign driver sits at index 0, so a status index is shifted by one: tapping index 3
        // sends in_transit.
        AlertDialog.Builder(this).setTitle("Manage order").setItems(arrayOf("Assign driver") + statuses) { _, i ->
            if (i > 0) act { RetrofitClient.apiService.updateOrder(orderId, mapOf("status" to statuses[i - 1])) }
            else lifecycleScope.launch {
                // A failed request yields an empty list, and the dialog then shows no drivers; a
                // driver without a name is listed as Driver # with its id.
                val drivers = try { RetrofitClient.apiService.getDrivers(emptyMap()).body()?.getList<Driver>("drivers") } catch (_: Exception) { null }.orEmpty()
                AlertDialog.Builder(this@OrderDetailActivity).setTitle("Assign driver")
                    .setItems(drivers.map { it.full_name ?: "Driver #${it.id}" }.toTypedArray()) { _, d ->
                        lifecycleScope.launch { try { assignDriver(drivers[d]) } catch (_: Exception) { Toast.makeText(this@OrderDetailActivity, "Assign failed", Toast.LENGTH_SHORT).show() } }
                    }.show()
            }
        }.show()
    }

    private fun askReturn() {
        val reason = EditText(this).apply { hint = "Reason" }
        val details = EditText(this).apply { hint = "Details" }
        AlertDialog.Builder(this).setTitle("Request a return")
            .setView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0); addView(reason); addView(details) })
            .setPositiveButton("Send") { _, _ ->
                binding.progressBar.visibility = View.VISIBLE
                // The trimmed reason and details go to requestReturn with the progress bar already
                // showing.
                lifecycleScope.launch { requestReturn(reason.text.toString().trim(), details.text.toString().trim()) }
            }.setNegativeButton("Cancel", null).show()
    }

    private fun askSurvey() {
        val titles = listOf("Overall", "Delivery", "Product")
        // One bar per title, in the same order, so bars[0] to bars[2] are the overall, delivery
        // and product scores passed to sendSurvey.
        val bars = titles.map { RatingBar(this).apply { numStars = 5; stepSize = 1f } }
        val comment = EditText(this).apply { hint = "Comment" }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0)
            // Each title is added just above its bar, and wrap_content keeps the bar from being
            // widened to the dialog's width.
            titles.forEachIndexed { i, t -> addView(TextView(context).apply { text = t }); addView(bars[i], LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)) }
            addView(comment)
        }
        AlertDialog.Builder(this).setTitle("Rate this delivery").setView(layout)
            .setPositiveButton("Send") { _, _ ->
                binding.progressBar.visibility = View.VISIBLE
                lifecycleScope.launch { sendSurvey(bars[0].rating.toInt(), bars[1].rating.toInt(), bars[2].rating.toInt(), comment.text.toString().trim()) }
            }.setNegativeButton("Cancel", null).show()
    }
}
