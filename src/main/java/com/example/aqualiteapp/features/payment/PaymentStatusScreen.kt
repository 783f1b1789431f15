/*
 * Shows a payment's state in the middle of the screen: a spinner while the status is initiating or
 * pending, the message, a receipt line when a transaction id is present, and a Done button that
 * calls onBack.
 */
package com.example.aqualiteapp.features.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun PaymentStatusScreen(state: PaymentStatusUiState, onBack: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only these two exact status strings show the spinner. Any other value, including a
        // different capitalisation, shows none.
        if (state.status == "initiating" || state.status == "pending") CircularProgressIndicator()
        Text(state.message, style = MaterialTheme.typography.titleMedium)
        state.transactionId?.let { Text("Receipt: $it") }
        Button(onClick = onBack) { Text("Done") }
    }
}
