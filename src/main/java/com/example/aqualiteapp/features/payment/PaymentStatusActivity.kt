/*
 * Hosts the Compose payment status screen. Its view model is built lazily by a factory that takes
 * the payment and order repositories from the application's container. The order id comes from the
 * intent extra and is -1 when absent. The screen recomposes on each state emission, and its
 * callback finishes the activity.
 */
package com.example.aqualiteapp.features.payment

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.example.aqualiteapp.AqualiteApp

class PaymentStatusActivity : ComponentActivity() {
    
    private val viewModel: PaymentStatusViewModel by viewModels {
        val orderId = intent.getIntExtra("order_id", -1)
        val appContainer = (application as AqualiteApp).appContainer
        PaymentStatusViewModel.Factory(
            appContainer.paymentRepository,
            appContainer.orderRepository,
            orderId
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContent {
            MaterialTheme {
                val state by viewModel.state.collectAsState()
                PaymentStatusScreen(
                    state,
                    { finish() }
                )
            }
        }
    }
}
