/*
 * Shows promo codes in RecyclerView rows with the code and a line of discount, minimum order and
 * optional end date. Tapping a row passes the code to onCopy. Pressing the drag handle passes the
 * holder to onDragHandleTouch so the caller can start moving that row. update replaces the list
 * and redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemPromoBinding
import com.example.aqualiteapp.models.PromoCode

class PromoAdapter(
    private var items: List<PromoCode>,
    private val onCopy: (PromoCode) -> Unit,
    private val onDragHandleTouch: (RecyclerView.ViewHolder) -> Unit
) : RecyclerView.Adapter<PromoAdapter.VH>() {

    class VH(val v: ItemPromoBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemPromoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val p = items[position]
        // Only the type "percent" shows as a percentage; any other type shows as a fixed amount. A
        // value of 10.0 gives "10% off" or "KSh 10 off".
        val off = if (p.type == "percent") "${p.value.toInt()}% off" else "KSh ${p.value.toLong()} off"
        holder.v.tvCode.text = p.code
        holder.v.tvMeta.text = "$off · min KSh ${p.min_order.toLong()}" + (p.expires_at?.let { " · until ${it.take(10)}" } ?: "")
        holder.v.root.setOnClickListener { onCopy(p) }
        holder.v.ivDrag.setOnTouchListener { _, e ->
            if (e.actionMasked == MotionEvent.ACTION_DOWN) onDragHandleTouch(holder)
            // Returning false leaves the touch event unconsumed.
            false
        }
    }

    fun update(list: List<PromoCode>) {
        items = list
        notifyDataSetChanged()
    }
}
