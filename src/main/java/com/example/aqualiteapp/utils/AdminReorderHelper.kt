/*
 * Lets an admin drag RecyclerView rows up and down, swapping entries in the shared list during the
 * drag and sending the new id order to the server when the drag ends. A failed save is retried
 * once; if it fails again, the list goes back to the remembered earlier order. On success, a
 * Snackbar offers Undo. attach must run before startDrag, which does nothing until then.
 */
package com.example.aqualiteapp.utils

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.network.RetrofitClient
import com.google.android.material.snackbar.Snackbar
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminReorderHelper<T>(
    private val recyclerView: RecyclerView,
    private val items: MutableList<T>,
    private val idOf: (T) -> Int,
    private val type: String,
    private val scope: CoroutineScope,
    private val hostView: View
) {
    private var touchHelper: ItemTouchHelper? = null
    private var prevOrder: List<Int> = emptyList()

    fun attach() {
        touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
        ) {
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val from = vh.bindingAdapterPosition
                val to = target.bindingAdapterPosition
                // A negative position means the holder has no adapter position; such moves, and
                // moves past the list end, are refused.
                if (from < 0 || to < 0 || from >= items.size || to >= items.size) return false
                // The order before the first drag; after that it is replaced only once a save succeeds.
                if (prevOrder.isEmpty()) prevOrder = items.map(idOf)
                Collections.swap(items, from, to)
                rv.adapter?.notifyItemMoved(from, to)
                return true
            }
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) { }
            override fun clearView(rv: RecyclerView, vh: RecyclerView.ViewHolder) {
                super.clearView(rv, vh)
                // clearView fires at the end of every drag gesture; with no recorded baseline, no
                // move has happened yet and nothing is sent.
                if (prevOrder.isNotEmpty()) persistOrderWithUndo()
            }
        })
        touchHelper?.attachToRecyclerView(recyclerView)
    }

    fun startDrag(holder: RecyclerView.ViewHolder) {
        touchHelper?.startDrag(holder)
    }

    private fun persistOrderWithUndo() {
        // The ids are copied before the coroutine starts, so later drags do not change the order
        // being sent.
        val ids = items.map(idOf)
        scope.launch {
            var ok = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.apiService.adminReorder(mapOf("type" to type, "order" to ids))
                    true
                } catch (_: Exception) { false }
            }
            // Retry once after a short pause
            if (!ok) {
                try { delay(500) } catch (_: Exception) { }
                ok = withContext(Dispatchers.IO) {
                    try {
                        RetrofitClient.apiService.adminReorder(mapOf("type" to type, "order" to ids))
                        true
                    } catch (_: Exception) { false }
                }
            }
            // After two failures, the drag is undone locally by rebuilding the list in prevOrder.
            if (!ok) {
                revertTo(prevOrder)
                Snackbar.make(hostView, "Could not save order", Snackbar.LENGTH_LONG).show()
                return@launch
            }
            val snack = Snackbar.make(hostView, "Order saved", Snackbar.LENGTH_LONG)
            // Capturing the old order here keeps Undo tied to this save, even though prevOrder is
            // overwritten below.
            val before = prevOrder
            snack.setAction("Undo") {
                scope.launch {
                    val undone = withContext(Dispatchers.IO) {
                        try {
                            RetrofitClient.apiService.adminReorder(mapOf("type" to type, "order" to before))
                            true
                        } catch (_: Exception) { false }
                    }
                    // The local list is rolled back only once the server accepts the old order; a
                    // failed Undo leaves both unchanged.
                    if (undone) { revertTo(before); prevOrder = before }
                }
            }
            snack.show()
            prevOrder = ids.toList()
        }
    }

    private fun revertTo(order: List<Int>) {
        val map = items.associateBy(idOf)
        // Ids without a matching item are dropped, and items missing from order are left out: with
        // items 1, 2, 3 and order [3, 1], the list becomes [3, 1].
        val newItems = order.mapNotNull { map[it] }
        items.clear()
        items.addAll(newItems)
        recyclerView.adapter?.notifyDataSetChanged()
    }
}
