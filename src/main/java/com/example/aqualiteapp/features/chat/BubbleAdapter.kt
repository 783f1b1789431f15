/*
 * Binds a list of chat messages to bubble rows in a RecyclerView, styling each row by whether myId
 * sent it. onBindViewHolder fills in the name, body and time, loads the sender avatar with Coil,
 * aligns and colors the bubble, summarizes reactions and sets a status tick. It then routes taps
 * to the caller's callbacks: click, long press and the reply link. The onReact callback is stored
 * but not wired to any view.
 */
package com.example.aqualiteapp.features.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.load
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.example.aqualiteapp.R
import com.example.aqualiteapp.databinding.ItemChatBubbleBinding
import com.example.aqualiteapp.models.ChatMessageV2

class BubbleAdapter(
    val data: List<ChatMessageV2>,
    val myId: Int,
    val onClick: (ChatMessageV2) -> Unit,
    val onLong: (ChatMessageV2) -> Unit,
    val onReact: (ChatMessageV2) -> Unit,
    val onReply: (ChatMessageV2) -> Unit
) : RecyclerView.Adapter<BubbleAdapter.VH>() {

    class VH(val v: ItemChatBubbleBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemChatBubbleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val m = data[position]
        // A message counts as "mine" when its sender_id equals myId; this flag sets the
        // background, margins, tick visibility and reply link.
        val mine = m.sender_id == myId

        holder.v.tvName.text = m.sender_name ?: "User"
        holder.v.tvBody.text = m.body ?: ""
        // Keeps the first 16 characters and swaps the T for a space, so an ISO-style timestamp
        // shows as date, space, hours:minutes, without seconds or zone.
        holder.v.tvWhen.text = m.created_at.take(16).replace('T', ' ')
        
        // Load sender avatar
        val senderPhoto = m.sender_photo
        // A photo value starting with http is used as it is; any other value is treated as a path
        // and joined to the media host with exactly one slash between them.
        val avatarUrl = if (senderPhoto != null) {
             if (senderPhoto.startsWith("http")) {
                 senderPhoto
             } else {
                 "${"https://media-host.example/".trimEnd('/')}/${senderPhoto.trimStart('/')}"
             }
        } else null
        
        if (avatarUrl != null) {
            val request = ImageRequest.Builder(holder.v.ivAvatar.context)
                .data(avatarUrl)
                .target(holder.v.ivAvatar)
                .crossfade(true)
                .placeholder(R.drawable.ic_avatar_placeholder)
                .error(R.drawable.ic_avatar_placeholder)
                .transformations(CircleCropTransformation())
                .build()
            // The placeholder shows while loading and on failure, and the loaded image is cropped
            // to a circle.
            Coil.imageLoader(holder.v.ivAvatar.context).enqueue(request)
        } else {
            // Without a photo the placeholder is still set, so a recycled row does not keep the
            // previous sender's avatar.
            holder.v.ivAvatar.load(R.drawable.ic_avatar_placeholder)
        }

        holder.v.bubble.setBackgroundResource(if (mine) R.drawable.bubble_me else R.drawable.bubble_them)
        val lp = holder.v.bubble.layoutParams
        // Margins are raw pixels, not dp: own bubbles get 80 on the left and others 80 on the
        // right, which pushes them to opposite sides; reassigning layoutParams makes the view lay
        // out again.
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.leftMargin = if (mine) 80 else 0
            lp.rightMargin = if (mine) 0 else 80
            holder.v.bubble.layoutParams = lp
        }

        // Reactions are grouped by a value read from each entry and counted, so two equal values
        // show as that value followed by 2; a null list gives an empty map, which hides the view.
        val reactionsMap = m.reactions?.groupingBy { it[""].toString() }?.eachCount() ?: emptyMap()
        holder.v.tvReactions.text = reactionsMap.entries.joinToString(" ") { "${it.key} ${it.value}" }
        holder.v.tvReactions.visibility = if (reactionsMap.isEmpty()) View.GONE else View.VISIBLE

        val status = m.peer_status ?: ""
        // Any status other than delivered or read, including null, shows the single tick.
        val tickRes = when (status) {
            "delivered" -> R.drawable.ic_tick_double
            "read" -> R.drawable.ic_tick_blue
            else -> R.drawable.ic_tick_single
        }
        holder.v.ivStatus.setImageResource(tickRes)
        holder.v.ivStatus.visibility = if (mine) View.VISIBLE else View.GONE

        holder.v.root.setOnClickListener { onClick(m) }
        holder.v.root.setOnLongClickListener { onLong(m); true }

        // The reply link shows only on other people's messages.
        holder.v.tvReply.visibility = if (mine) View.GONE else View.VISIBLE
        holder.v.tvReply.setOnClickListener { onReply(m) }
    }
}
