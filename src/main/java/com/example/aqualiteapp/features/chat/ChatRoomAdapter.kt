/*
 * Binds chat rooms to RecyclerView rows, showing each room's title, last message and mute and star
 * icons. Taps and long presses pass the room to the callbacks supplied by the caller. The adapter
 * reads the list only by position and size, so the caller must notify the adapter after changing
 * that list.
 */
package com.example.aqualiteapp.features.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemChatRoomBinding
import com.example.aqualiteapp.models.ChatRoom

class ChatRoomAdapter(
    val data: List<ChatRoom>,
    val onClick: (ChatRoom) -> Unit,
    val onLong: (ChatRoom) -> Unit
) : RecyclerView.Adapter<ChatRoomAdapter.VH>() {

    class VH(val v: ItemChatRoomBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemChatRoomBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val r = data[position]
        val prefix = if (r.is_pinned) "" else ""
        // A null title is shown as "Chat", and a null last_message as "Tap to start".
        holder.v.tvTitle.text = prefix + (r.title ?: "Chat")
        holder.v.tvLast.text = r.last_message ?: "Tap to start"
        holder.v.ivMute.visibility = if (r.is_muted) android.view.View.VISIBLE else android.view.View.GONE
        holder.v.ivStar.visibility = if (r.is_starred) android.view.View.VISIBLE else android.view.View.GONE

        holder.v.root.setOnClickListener { onClick(r) }
        // Returning true consumes the long press, so no ordinary click fires after it.
        holder.v.root.setOnLongClickListener {
            onLong(r)
            true
        }
    }

    override fun getItemCount(): Int = data.size
}
