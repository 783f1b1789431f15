package com.example.aqualiteapp

import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.models.CartItem
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

/**
 * Removes the swiped item on the server. On success shows an "Item removed" Snackbar with an
 * undo action; on failure redraws the swiped row so it returns to its place.
 */
internal suspend fun CartActivity.onSwipedRemove(removed: CartItem, pos: Int) {
    val ok = removeItem(removed)
    if (!ok) {
        (viewBinding.rvCart.adapter as CartActivity.CartAdapter).notifyItemChanged(pos)
        return
    }
    Snackbar.make(viewBinding.root, "Item removed", Snackbar.LENGTH_SHORT)
        .setAction("Undo") {
            // The click listener is not a coroutine, so undo runs in lifecycleScope and is
            // cancelled if the activity is destroyed first.
            lifecycleScope.launch {
                undoRemove(removed)
            }
        }
        .show()
}
