/*
 * Lists branches in RecyclerView rows with the name, a line of details, a delete button and a drag
 * handle. onDrag receives the touched holder so the caller can start moving that row. update
 * replaces the list and redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemBranchBinding
import com.example.aqualiteapp.models.Branch

class BranchAdapter(
    private var items: List<Branch>,
    private val onDelete: (Branch) -> Unit,
    private val onDrag: (RecyclerView.ViewHolder) -> Unit
) : RecyclerView.Adapter<BranchAdapter.VH>() {
    class VH(val b: ItemBranchBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemBranchBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvName.text = item.name
        // listOfNotNull drops the null parts, so a branch with only a city shows just the city,
        // with no stray separators.
        holder.b.tvInfo.text = listOfNotNull(item.city, item.address, item.manager_name).joinToString(" • ")
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
        // Touching the handle starts the drag at once, without the long press.
        holder.b.ivDragHandle.setOnTouchListener { _, e ->
            if (e.actionMasked == MotionEvent.ACTION_DOWN) onDrag(holder)
            // Returning false leaves the touch unconsumed, so the view still gets its normal
            // handling.
            false
        }
    }

    fun update(list: List<Branch>) {
        items = list
        notifyDataSetChanged()
    }
}
