/*
 * Lists water test reports in RecyclerView rows with the title, the lab and the test date, and the
 * summary on a second line when there is one. Rows have no tap handler; only the delete button
 * reports an item, through onDelete. update replaces the list and redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminWaterReportBinding
import com.example.aqualiteapp.models.WaterReport

class AdminWaterReportAdapter(
    private var items: List<WaterReport>,
    private val onDelete: (WaterReport) -> Unit
) : RecyclerView.Adapter<AdminWaterReportAdapter.VH>() {
    class VH(val b: ItemAdminWaterReportBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemAdminWaterReportBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvTitle.text = item.title
        // A null summary adds nothing, so the info line stays on one line.
        holder.b.tvInfo.text = "${item.lab_name} • ${item.test_date}" + (item.summary?.let { "\n$it" } ?: "")
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }

    fun update(list: List<WaterReport>) {
        items = list
        notifyDataSetChanged()
    }
}
