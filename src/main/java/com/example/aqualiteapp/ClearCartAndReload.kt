/*
 * Empties the server-side cart off the main thread. It first calls deleteReservation with an empty
 * body, then clearCart. On success it reloads the cart screen and confirms with a snackbar.
 */
package com.example.aqualiteapp

import com.example.aqualiteapp.network.RetrofitClient
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CartActivity.clearCartAndReload() {
    val res = withContext(Dispatchers.IO) {
        try {
            RetrofitClient.apiService.deleteReservation(emptyMap())
            // Only the clearCart response decides success. The deleteReservation result is
            // ignored, but an exception from it skips clearing entirely.
            RetrofitClient.apiService.clearCart()
        } catch (_: Exception) { null }
    }
    // On failure or exception, nothing reloads and an error message shows.
    if (res?.isSuccessful == true) {
        load()
        Snackbar.make(viewBinding.root, "Cart cleared", Snackbar.LENGTH_SHORT).show()
    } else {
        Snackbar.make(viewBinding.root, "Could not clear cart", Snackbar.LENGTH_SHORT).show()
    }
}
