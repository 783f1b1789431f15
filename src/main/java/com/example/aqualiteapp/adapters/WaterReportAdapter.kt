/*
 * Lists water reports with their title, lab and test date and passes a tapped report to
 * onItemClick. Each row's handle passes its holder to onDragHandleTouch. update swaps the whole
 * list and redraws all rows.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemWaterReportBinding
import com.example.aqualiteapp.models.WaterReport

class WaterReportAdapter(
    private var items: List<WaterReport>,
    private val onItemClick: (WaterReport) -> Unit,
    private val onDragHandleTouch: (RecyclerView.ViewHolder) -> Unit
) : RecyclerView.Adapter<WaterReportAdapter.VH>() {

    class VH(val v: ItemWaterReportBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemWaterReportBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val r = items[position]
        holder.v.tvTitle.text = r.title
        holder.v.tvMeta.text = "${r.lab_name} · ${r.test_date}"
        holder.v.root.setOnClickListener { onItemClick(r) }
        // The holder goes to onDragHandleTouch only on the first finger-down on the handle.
        // Returning false leaves the event unconsumed, so the view's other touch handling still
        // runs.
        holder.v.ivDrag.setOnTouchListener { _, e ->
            if (e.actionMasked == MotionEvent.ACTION_DOWN) onDragHandleTouch(holder)
            false
        }
    }

    fun update(list: List<WaterReport>) {
        items = list
        notifyDataSetChanged()
    }
}
