/*
 * Confirms a placed order from its intent extras and offers three next steps: pay, track, or go
 * back.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.aqualiteapp.databinding.ActivityOrderConfirmedBinding
import com.example.aqualiteapp.features.payment.PaymentActivity
import com.example.aqualiteapp.features.tracking.TrackingActivity

/**
 * Shown after an order is placed (CheckoutActivity, OrderFragment). Extras: order_id (Int),
 * total (Double), window (String).
 */
class OrderConfirmedActivity : AppCompatActivity() {
    private lateinit var binding: ActivityOrderConfirmedBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOrderConfirmedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without the extras the screen still opens, showing order -1 and a zero total.
        val orderId = intent.getIntExtra("order_id", -1)
        val total = intent.getDoubleExtra("total", 0.0)
        binding.tvOrderNumber.text = "Order #$orderId"
        // toLong drops the fraction, so a total of 149.99 shows as KSh 149.
        binding.tvTotal.text = "Total: KSh ${total.toLong()}"
        binding.tvEta.text = intent.getStringExtra("window").orEmpty()
        binding.btnPay.setOnClickListener {
            // The total is passed on as a Double under amount; Home only finishes this screen,
            // returning to whatever started it.
            startActivity(Intent(this, PaymentActivity::class.java).putExtra("order_id", orderId).putExtra("amount", total))
        }
        binding.btnTrack.setOnClickListener {
            startActivity(Intent(this, TrackingActivity::class.java).putExtra("order_id", orderId))
        }
        binding.btnHome.setOnClickListener { finish() }
    }
}
