/*
 * Shows the hydration screen: the activity builds its view model from the app's shared hydration
 * repository, renders HydrationScreen in MaterialTheme, and finishes when the screen reports a
 * back click.
 */
package com.example.aqualiteapp.features.hydration

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import com.example.aqualiteapp.AqualiteApp

class HydrationActivity : ComponentActivity() {
    /**
     * The factory runs only on first access when no view model is stored yet; the cast throws
     * ClassCastException unless the application is an AqualiteApp.
     */
    private val viewModel: HydrationViewModel by viewModels {
        HydrationViewModel.Factory(
            (application as AqualiteApp).appContainer.hydrationRepository
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            MaterialTheme {
                HydrationScreen(
                    viewModel = viewModel,
                    onBackClick = { finish() }
                )
            }
        }
    }
}
