/*
 * Filters realtime events, refreshing the chat only for messages on this room's topic.
 */
package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.models.RealtimeEvent
import kotlinx.coroutines.flow.FlowCollector

internal class RealtimeMessageCollector(private val activity: ChatActivity) : FlowCollector<RealtimeEvent> {
    override suspend fun emit(ev: RealtimeEvent) {
        // Topic is rebuilt from roomId on each event, so other rooms or event kinds are dropped.
        if (ev.topic == "chat:${activity.roomId}" && ev.event == "message") activity.refresh()
    }
}
