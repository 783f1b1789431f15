package com.example.aqualiteapp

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
import com.example.aqualiteapp.network.JsonExt.optDouble
import com.example.aqualiteapp.network.JsonExt.optInt
import com.example.aqualiteapp.network.JsonExt.optString
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.launch

/**
 * One order (extra order_id, Int), opened from an order list row. Its actions live in the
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
        orderId = intent.getIntExtra("order_id", 0)
        binding.btnReturnOrder.setOnClickListener { askReturn() }
        binding.btnSubmitSurvey.setOnClickListener { askSurvey() }
        load()
    }

    fun load() {
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val o = try { RetrofitClient.apiService.getOrderDetail(orderId).body()?.getAsJsonObject("order") } catch (_: Exception) { null }
            binding.progressBar.visibility = View.GONE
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
        }
    }

    private fun askReturn() {
        val reason = EditText(this).apply { hint = "Reason" }
        val details = EditText(this).apply { hint = "Details" }
        AlertDialog.Builder(this).setTitle("Request a return")
            .setView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0); addView(reason); addView(details) })
            .setPositiveButton("Send") { _, _ ->
                binding.progressBar.visibility = View.VISIBLE
                lifecycleScope.launch { requestReturn(reason.text.toString().trim(), details.text.toString().trim()) }
            }.setNegativeButton("Cancel", null).show()
    }

    private fun askSurvey() {
        val titles = listOf("Overall", "Delivery", "Product")
        val bars = titles.map { RatingBar(this).apply { numStars = 5; stepSize = 1f } }
        val comment = EditText(this).apply { hint = "Comment" }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0)
            titles.forEachIndexed { i, t -> addView(TextView(context).apply { text = t }); addView(bars[i], LinearLayout.LayoutParams(-2, -2)) }
            addView(comment)
        }
        AlertDialog.Builder(this).setTitle("Rate this delivery").setView(layout)
            .setPositiveButton("Send") { _, _ ->
                binding.progressBar.visibility = View.VISIBLE
                lifecycleScope.launch { sendSurvey(bars[0].rating.toInt(), bars[1].rating.toInt(), bars[2].rating.toInt(), comment.text.toString().trim()) }
            }.setNegativeButton("Cancel", null).show()
    }
}
