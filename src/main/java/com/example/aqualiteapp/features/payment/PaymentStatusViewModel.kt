/*
 * Polls the payment status of one order every three seconds, starting as soon as the view model is
 * created, and publishes the progress as a PaymentStatusUiState through a read-only StateFlow. The
 * loop stops when the status is "paid" (it also clears the stored pending-payment order id), when
 * it is "failed", or after 40 attempts, which gives a timeout message. The loop runs in
 * viewModelScope, so it is cancelled when the view model is cleared. The nested Factory passes the
 * two repositories and the order id to the constructor.
 */
package com.example.aqualiteapp.features.payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.data.repository.OrderRepository
import com.example.aqualiteapp.data.repository.PaymentRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PaymentStatusViewModel(
    private val paymentRepo: PaymentRepository,
    private val orderRepo: OrderRepository,
    private val orderId: Int
) : ViewModel() {

    /**
     * Only this class writes the state, and every update copies the previous value, so fields that
     * are not named in a copy keep their old values.
     */
    private val _state = MutableStateFlow(PaymentStatusUiState())
    val state: StateFlow<PaymentStatusUiState> = _state.asStateFlow()

    init {
        startPolling()
    }

    private fun startPolling() {
        viewModelScope.launch {
            _state.value = _state.value.copy(status = "pending", message = "Check your phone to enter PIN")
            
            var attempts = 0
            // 40 attempts times the 3000 ms delay gives about 120 seconds, not counting the time
            // each request takes.
            val maxAttempts = 40 // polled every 3 seconds, about 2 minutes
            
            while (attempts < maxAttempts) {
                // The delay comes before each request, so the first check happens three seconds
                // after start.
                delay(3000)
                // Error or other non-success results fall to the else branch and still use up an
                // attempt.
                when (val res = paymentRepo.getPaymentStatus(orderId)) {
                    is Resource.Success -> {
                        if (res.data.status == "paid") {
                            // The pending order id is cleared only on "paid"; the failed and
                            // timeout paths leave it set.
                            orderRepo.setPendingPaymentOrderId(null)
                            _state.value = _state.value.copy(status = "success", message = "Payment Successful!", transactionId = res.data.transaction_id)
                            return@launch
                        } else if (res.data.status == "failed") {
                            _state.value = _state.value.copy(status = "failed", message = res.data.message ?: "Payment failed")
                            return@launch
                        }
                    }
                    else -> { /* Continue polling */ }
                }
                attempts++
            }
            // This is reached only when 40 checks passed without a "paid" or "failed" status.
            _state.value = _state.value.copy(status = "failed", message = "Payment timeout. Please check your M-Pesa statements.")
        }
    }

    class Factory(
        private val paymentRepo: PaymentRepository,
        private val orderRepo: OrderRepository,
        private val orderId: Int
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this cast returns the same view model type whatever class
            // is requested.
            return PaymentStatusViewModel(paymentRepo, orderRepo, orderId) as T
        }
    }
}
