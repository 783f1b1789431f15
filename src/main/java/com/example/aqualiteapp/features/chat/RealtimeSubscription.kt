package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.di.AppContainer

/**
 * Subscribe + filter: refresh on any message addressed to this room.
 */
internal class RealtimeSubscription(private val container: AppContainer, private val activity: ChatActivity) {
    suspend fun execute() {
        container.realtimeClient.subscribe("chat:${activity.roomId}")
        // Subscribes first, then suspends collecting until the flow ends or is cancelled.
        container.realtimeClient.events.collect(RealtimeMessageCollector(activity))
    }
}
