// A stand-in for the app's backend, for tests and the start command: live updates (realtime/subscribe, realtime/poll).
package stubs

import com.google.gson.JsonObject

/**
 * Events are rows of "realtime_events" {id, topic, event, data, ts}: the other areas add them when their state
 * changes ([publish]). A client subscribes to topics ("realtime_subs" {user_id, topic}) and polls the events of
 * its topics after the last id it saw (RealtimeClient falls back to polling when the WebSocket fails; there is
 * no socket here). Topics: "user:<id>" is that user's own, "chat:<room>" a chat room's members'; others are open.
 */
object RealtimeRoutes : Routes {
    override fun install(r: Router) {
        r.post("realtime/subscribe", ::subscribe)
        r.get("realtime/poll", ::poll)
    }

    /** Adds an event on [topic] for its subscribers. */
    fun publish(store: Store, topic: String, event: String, data: JsonObject = JsonObject()): JsonObject =
        store.insert("realtime_events", obj("topic" to topic, "event" to event, "data" to data, "ts" to store.now()))

    private fun uid(u: JsonObject) = u.get("id").asInt

    private fun subscribe(req: Req): Res {
        val u = req.requireUser()
        val topic = req.str("topic").orEmpty().trim()
        if (topic.isEmpty()) return fail(422, "topic is required")
        val n = topic.substringAfter(':', "").toIntOrNull()
        val allowed = when (topic.substringBefore(':')) {
            "user" -> n == uid(u)
            "chat" -> n != null && ChatRoutes.member(req.store, n, uid(u)) != null
            else -> true
        }
        if (!allowed) return fail(403, "You can't follow $topic")
        if (req.store.where("realtime_subs") { it.get("user_id").asInt == uid(u) && it.s("topic") == topic }.isEmpty())
            req.store.insert("realtime_subs", obj("user_id" to uid(u), "topic" to topic))
        return ok("topic" to topic, "channel" to (req.str("channel") ?: "both"))
    }

    private fun poll(req: Req): Res {
        val u = req.requireUser()
        val since = req.query["since"]?.toLongOrNull() ?: 0L
        val topics = req.store.where("realtime_subs") { it.get("user_id").asInt == uid(u) }.map { it.s("topic") }.toSet()
        // a chat's events reach only its members of now
        fun open(t: String) = !t.startsWith("chat:") || ChatRoutes.member(req.store, t.substringAfter(':').toIntOrNull() ?: 0, uid(u)) != null
        val events = req.store.where("realtime_events") { it.get("id").asLong > since && it.s("topic") in topics && open(it.s("topic")) }.map {
            obj("id" to it.get("id").asLong, "topic" to it.s("topic"), "event" to it.s("event"), "data" to it.get("data"),
                "ts" to (it.get("ts")?.asLong ?: 0L))
        }
        return ok("events" to events)
    }
}
