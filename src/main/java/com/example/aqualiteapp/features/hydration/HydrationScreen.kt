/*
 * Draws the hydration screen from the view model's status flow: a summary with a progress bar,
 * quick-add buttons and a field for the daily goal. Each recomposition reads the latest status.
 * Every change goes back through addWater or setGoal, so intake and goal stay owned by the view
 * model. The screen itself keeps only the text typed into the goal field.
 */
package com.example.aqualiteapp.features.hydration

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.aqualiteapp.models.HydrationStatus

@Composable
fun HydrationScreen(viewModel: HydrationViewModel, onBackClick: () -> Unit) {
    val status by viewModel.status.collectAsState()
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TextButton(onClick = onBackClick) { Text("Back") }
        Text("Hydration", style = MaterialTheme.typography.headlineSmall)
        // An empty onOpenFull makes a tap on the summary do nothing on this screen.
        HydrationSummaryView(status = status, onOpenFull = {})
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(250, 500, 1000).forEach { ml -> Button(onClick = { viewModel.addWater(ml) }) { Text("+$ml ml") } }
        }
        // The typed goal lives only in this composition through remember, so it is lost when the
        // screen leaves composition.
        var goal by remember { mutableStateOf("") }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(value = goal, onValueChange = { goal = it }, label = { Text("Daily goal (ml)") }, singleLine = true,
                modifier = Modifier.weight(1f))
            // After trimming, input that is not a whole number, such as 2.5 or a blank field,
            // gives null from toIntOrNull and nothing is sent. Zero or negative numbers are passed
            // on as they are.
            Button(onClick = { goal.trim().toIntOrNull()?.let { viewModel.setGoal(it) } }) { Text("Set goal") }
        }
    }
}

@Composable
fun HydrationSummaryView(status: HydrationStatus, onOpenFull: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onOpenFull).padding(12.dp)) {
        Text("Water today: ${status.currentIntakeMl} / ${status.dailyGoalMl} ml")
        LinearProgressIndicator(
            progress = { if (status.dailyGoalMl > 0) status.currentIntakeMl.toFloat() / status.dailyGoalMl else 0f },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        )
    }
}
