// A stand-in for the app's backend, for tests and the start command: chat rooms, their members and messages
// (chats, chats/members, chat-messages and its typing/read/delivered/react actions) and the user list (users).
package stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Tables: chat_rooms {type: direct|order|support|group, title, order_id, created_by}; chat_members {room_id,
 * user_id, is_admin, the member's own flags is_archived/is_pinned/is_muted/is_starred, last_read_at};
 * chat_messages {room_id, sender_id, body, attachment_url, attachment_type, reply_to_id, is_deleted};
 * chat_reactions {message_id, user_id, emoji}; chat_receipts {message_id, user_id, status: delivered|read};
 * chat_typing {room_id, user_id, at}. Only a room's members read or write it; a group's admins manage its members.
 * Changes go to the room's realtime topic "chat:<id>" (a new message is the event "message").
 */
object ChatRoutes : Routes {
    /** how long a typing signal shows */
    const val TYPING_MS = 8_000L
    private val ADMINS = setOf("admin", "super_admin")
    private val FLAGS = mapOf("archived" to "is_archived", "is_pinned" to "is_pinned", "is_muted" to "is_muted", "is_starred" to "is_starred")

    override fun install(r: Router) {
        r.get("chats", ::rooms)
        r.post("chats", ::createRoom)
        r.put("chats/{id}", ::updateRoom)
        r.put("chats", ::setAdmin) // updateGroupParticipant {room_id, user_id, is_admin}
        r.get("chats/members", ::members)
        r.post("chats/members", ::addMembers)
        r.delete("chats/members", ::removeMember)
        r.get("chat-messages", ::messages)
        r.post("chat-messages", ::post)
        r.delete("chat-messages/{id}", ::deleteMessage)
        // the app sends path=chat-messages?action=<a>
        r.post("chat-messages?action=typing", ::typing)
        r.get("chat-messages?action=typing", ::whoIsTyping)
        r.post("chat-messages?action=read", ::read)
        r.post("chat-messages?action=delivered", ::delivered)
        r.post("chat-messages?action=react", ::react)
        r.get("users") { req -> req.requireUser(); ok("users" to req.store.where("users") { it.get("is_active")?.asBoolean != false }.map(req.store::publicUser)) }
    }

    private fun uid(u: JsonObject) = u.get("id").asInt
    private fun JsonObject.i(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.flag(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asBoolean == true
    /** 1/0 or true/false */
    private fun truthy(e: JsonElement) = e.isJsonPrimitive && (if (e.asJsonPrimitive.isBoolean) e.asBoolean else e.asString.toDoubleOrNull()?.let { it != 0.0 } == true)
    private fun ids(req: Req, key: String): List<Int> = req.json.get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt }.orEmpty()
    private fun roomId(req: Req) = (req.str("room_id") ?: req.query["room_id"])?.toIntOrNull() ?: throw Fail(422, "room_id is required")

    fun member(store: Store, room: Int, user: Int): JsonObject? =
        store.table("chat_members").firstOrNull { it.i("room_id") == room && it.i("user_id") == user }

    private fun membersOf(store: Store, room: Int) = store.where("chat_members") { it.i("room_id") == room }

    /** the signed-in user's membership of the room (404 no room, 403 not a member) */
    private fun requireMember(req: Req, room: Int = roomId(req)): JsonObject {
        val u = req.requireUser()
        req.store.find("chat_rooms", room) ?: throw Fail(404, "No such chat")
        return member(req.store, room, uid(u)) ?: throw Fail(403, "You are not in this chat")
    }

    private fun requireGroupAdmin(req: Req, room: Int): JsonObject =
        requireMember(req, room).takeIf { it.flag("is_admin") } ?: throw Fail(403, "Only the group's admins can do this")

    private fun addMember(store: Store, room: Int, user: Int, admin: Boolean = false) {
        if (member(store, room, user) == null)
            store.insert("chat_members", obj("room_id" to room, "user_id" to user, "is_admin" to admin, "is_archived" to false,
                "is_pinned" to false, "is_muted" to false, "is_starred" to false, "last_read_at" to null))
    }

    private fun visible(store: Store, room: Int) = store.where("chat_messages") { it.i("room_id") == room && !it.flag("is_deleted") }

    private fun publish(store: Store, room: Int, event: String, vararg data: Pair<String, Any?>) =
        RealtimeRoutes.publish(store, "chat:$room", event, obj("room_id" to room, *data))

    // ── rooms

    /** the room as its member [m] sees it (ChatRoom) */
    private fun roomView(store: Store, room: JsonObject, m: JsonObject): JsonObject {
        val id = room.i("id")
        val members = membersOf(store, id)
        val last = visible(store, id).lastOrNull()
        val title = room.s("title").ifEmpty {
            members.firstOrNull { it.i("user_id") != m.i("user_id") }?.let { store.user(it.i("user_id"))?.s("full_name") } ?: "Chat"
        }
        return obj("id" to id, "type" to room.s("type"), "title" to title, "order_id" to room.get("order_id"),
            "is_archived" to m.flag("is_archived"), "is_pinned" to m.flag("is_pinned"), "is_muted" to m.flag("is_muted"),
            "is_starred" to m.flag("is_starred"), "last_read_at" to m.get("last_read_at"),
            "last_message" to last?.let { it.s("body").ifBlank { it.s("attachment_type") } },
            "last_message_at" to last?.s("created_at"), "role_in_room" to if (m.flag("is_admin")) "admin" else "member",
            "is_admin" to m.flag("is_admin"), "member_count" to members.size)
    }

    /** GET chats: the user's rooms, pinned first then the latest active; archived ones only with include_archived=1 */
    private fun rooms(req: Req): Res {
        val me = uid(req.requireUser())
        val all = req.query["include_archived"] == "1"
        val starred = req.query["starred"] == "1"
        val list = req.store.where("chat_members") { it.i("user_id") == me && (all || !it.flag("is_archived")) && (!starred || it.flag("is_starred")) }
            .mapNotNull { m -> req.store.find("chat_rooms", m.i("room_id"))?.let { roomView(req.store, it, m) } }
            .sortedWith(compareByDescending<JsonObject> { it.flag("is_pinned") }.thenByDescending { it.s("last_message_at") }.thenByDescending { it.i("id") })
        return ok("chats" to list)
    }

    /** POST chats {type, member_ids, title?, order_id?}: a direct, order or support room is reused when it exists */
    private fun createRoom(req: Req): Res {
        val u = req.requireUser()
        val me = uid(u)
        val store = req.store
        val type = req.str("type").orEmpty()
        val memberIds = ids(req, "member_ids")
        val rooms = store.table("chat_rooms")
        val (existing, make) = when (type) {
            "direct" -> {
                val other = memberIds.singleOrNull() ?: return fail(422, "Choose one person to chat with")
                if (other == me) return fail(422, "You can't chat with yourself")
                store.user(other) ?: return fail(404, "No such user")
                rooms.firstOrNull { r -> r.s("type") == "direct" && membersOf(store, r.i("id")).map { it.i("user_id") }.toSet() == setOf(me, other) } to
                    { r: Int -> addMember(store, r, me); addMember(store, r, other) }
            }
            "order" -> {
                val orderId = req.str("order_id")?.toIntOrNull() ?: return fail(422, "order_id is required")
                val o = store.find("orders", orderId) ?: return fail(404, "No such order")
                val parties = listOf("customer_id", "seller_id", "driver_id").map { o.i(it) }.filter { it > 0 }
                if (me !in parties && u.s("role") !in ADMINS) return fail(403, "This is not your order")
                rooms.firstOrNull { it.s("type") == "order" && it.i("order_id") == orderId } to
                    { r: Int -> (parties + me + memberIds).forEach { addMember(store, r, it) } }
            }
            "support" -> rooms.firstOrNull { it.s("type") == "support" && it.i("created_by") == me } to
                { r: Int -> addMember(store, r, me); store.where("users") { it.s("role") in ADMINS }.forEach { addMember(store, r, uid(it)) } }
            "group" -> {
                val title = req.str("title").orEmpty().trim()
                if (title.isEmpty()) return fail(422, "Name the group")
                if (memberIds.isEmpty()) return fail(422, "Choose at least one member")
                memberIds.firstOrNull { store.user(it) == null }?.let { return fail(404, "No such user: $it") }
                null to { r: Int -> addMember(store, r, me, admin = true); memberIds.forEach { addMember(store, r, it) } }
            }
            else -> return fail(422, "Unknown chat type: $type")
        }
        if (existing != null) {
            make(existing.i("id")) // a party who joined the order later, an admin added since
            return ok("message" to "Chat opened", "data" to roomView(store, existing, member(store, existing.i("id"), me)!!))
        }
        val title = when (type) { "group" -> req.str("title")!!.trim(); "order" -> "Order #${req.str("order_id")}"; "support" -> "Support"; else -> "" }
        val room = store.insert("chat_rooms", obj("type" to type, "title" to title, "order_id" to req.str("order_id")?.toIntOrNull(), "created_by" to me))
        make(room.i("id"))
        return ok("message" to "Chat created", "data" to roomView(store, room, member(store, room.i("id"), me)!!), status = 201)
    }

    /** PUT chats/{id} {archived | is_pinned | is_muted | is_starred: 1|0}: the user's own flags of the room */
    private fun updateRoom(req: Req): Res {
        val m = requireMember(req, req.id())
        val changes = FLAGS.filterKeys { req.json.has(it) }
        if (changes.isEmpty()) return fail(422, "Nothing to change")
        changes.forEach { (key, flag) -> m.addProperty(flag, truthy(req.json.get(key))) }
        return ok("message" to "Chat updated", "data" to roomView(req.store, req.store.find("chat_rooms", req.id())!!, m))
    }

    // ── members

    private fun memberView(store: Store, m: JsonObject): JsonObject? = store.user(m.i("user_id"))?.let { u ->
        obj("participant_id" to m.i("id"), "room_id" to m.i("room_id"), "user_id" to uid(u), "full_name" to u.s("full_name"),
            "email" to u.s("email"), "phone" to u.s("phone"), "role_in_room" to if (m.flag("is_admin")) "admin" else "member",
            "system_role" to u.s("role"), "is_admin" to m.flag("is_admin"), "created_at" to m.s("created_at"))
    }

    private fun members(req: Req): Res {
        val room = roomId(req)
        requireMember(req, room)
        return ok("members" to membersOf(req.store, room).mapNotNull { memberView(req.store, it) })
    }

    /** POST chats/members {room_id, member_ids, action: "add_members"} */
    private fun addMembers(req: Req): Res {
        val room = roomId(req)
        requireGroupAdmin(req, room)
        val add = ids(req, "member_ids")
        if (add.isEmpty()) return fail(422, "Choose who to add")
        add.firstOrNull { req.store.user(it) == null }?.let { return fail(404, "No such user: $it") }
        add.forEach { addMember(req.store, room, it) }
        publish(req.store, room, "members")
        return ok("message" to "Members added", "members" to membersOf(req.store, room).mapNotNull { memberView(req.store, it) })
    }

    /** PUT chats {room_id, user_id, is_admin: 1|0} */
    private fun setAdmin(req: Req): Res {
        val room = roomId(req)
        requireGroupAdmin(req, room)
        val m = member(req.store, room, req.str("user_id")?.toIntOrNull() ?: 0) ?: return fail(404, "Not a member of this chat")
        m.addProperty("is_admin", req.json.get("is_admin")?.let(::truthy) == true)
        return ok("message" to "Member updated", "member" to memberView(req.store, m))
    }

    /** DELETE chats/members?room_id&user_id: an admin removes a member; anyone may leave */
    private fun removeMember(req: Req): Res {
        val room = roomId(req)
        val user = req.query["user_id"]?.toIntOrNull() ?: return fail(422, "user_id is required")
        val me = requireMember(req, room)
        if (user != me.i("user_id") && !me.flag("is_admin")) return fail(403, "Only the group's admins can do this")
        if (req.store.remove("chat_members") { it.i("room_id") == room && it.i("user_id") == user } == 0) return fail(404, "Not a member of this chat")
        publish(req.store, room, "members")
        return ok("message" to if (user == me.i("user_id")) "You left the chat" else "Member removed")
    }

    // ── messages

    /** who else has read / got the message: "read" when every other member read it, "delivered" when all got it */
    private fun peerStatus(store: Store, msg: JsonObject): String {
        val others = membersOf(store, msg.i("room_id")).map { it.i("user_id") }.filter { it != msg.i("sender_id") }
        val got = store.where("chat_receipts") { it.i("message_id") == msg.i("id") }.associate { it.i("user_id") to it.s("status") }
        return when {
            others.isNotEmpty() && others.all { got[it] == "read" } -> "read"
            others.isNotEmpty() && others.all { got[it] != null } -> "delivered"
            else -> "sent"
        }
    }

    private fun messageView(store: Store, msg: JsonObject): JsonObject {
        val sender = store.user(msg.i("sender_id"))
        val reactions = store.where("chat_reactions") { it.i("message_id") == msg.i("id") }
            .map { obj("user_id" to it.i("user_id"), "emoji" to it.s("emoji"), "full_name" to store.user(it.i("user_id"))?.s("full_name")) }
        return msg.deepCopy().apply {
            addProperty("sender_name", sender?.s("full_name")); addProperty("sender_role", sender?.s("role"))
            add("sender_photo", sender?.get("profile_photo")); add("reactions", toJson(reactions))
            addProperty("peer_status", peerStatus(store, msg))
        }
    }

    private fun messages(req: Req): Res {
        val room = roomId(req)
        requireMember(req, room)
        return ok("messages" to visible(req.store, room).map { messageView(req.store, it) })
    }

    private fun blockedBetween(store: Store, a: Int, b: Int) =
        store.table("blocked").any { (it.i("user_id") == a && it.i("blocked_id") == b) || (it.i("user_id") == b && it.i("blocked_id") == a) }

    /** POST chat-messages?room_id {body, reply_to_id?, attachment_url?, attachment_type?} */
    private fun post(req: Req): Res {
        val room = roomId(req)
        val me = requireMember(req, room).i("user_id")
        val store = req.store
        if (store.find("chat_rooms", room)!!.s("type") == "direct" &&
            membersOf(store, room).any { it.i("user_id") != me && blockedBetween(store, me, it.i("user_id")) })
            return fail(403, "You can't message this person")
        val body = req.str("body").orEmpty().trim()
        val type = req.str("attachment_type").orEmpty().trim()
        if (body.isEmpty() && type.isEmpty()) return fail(422, "Type a message")
        val replyTo = req.str("reply_to_id")?.toIntOrNull()
        if (replyTo != null && visible(store, room).none { it.i("id") == replyTo }) return fail(404, "The message you reply to is gone")
        val msg = store.insert("chat_messages", obj("room_id" to room, "sender_id" to me, "body" to body,
            "attachment_url" to req.str("attachment_url"), "attachment_type" to type.ifEmpty { null }, "reply_to_id" to replyTo, "is_deleted" to false))
        store.remove("chat_typing") { it.i("room_id") == room && it.i("user_id") == me }
        publish(store, room, "message", "message_id" to msg.i("id"), "sender_id" to me)
        return ok("message" to "Sent", "data" to messageView(store, msg), status = 201)
    }

    /** DELETE chat-messages/{id}: its sender's, or an admin's */
    private fun deleteMessage(req: Req): Res {
        val msg = req.store.find("chat_messages", req.id())?.takeIf { !it.flag("is_deleted") } ?: return fail(404, "No such message")
        val me = requireMember(req, msg.i("room_id"))
        if (msg.i("sender_id") != me.i("user_id") && req.user!!.s("role") !in ADMINS) return fail(403, "You can only delete your own messages")
        msg.addProperty("is_deleted", true)
        publish(req.store, msg.i("room_id"), "deleted", "message_id" to msg.i("id"))
        return ok("message" to "Message deleted")
    }

    private fun typing(req: Req): Res {
        val room = roomId(req)
        val me = requireMember(req, room).i("user_id")
        req.store.remove("chat_typing") { it.i("room_id") == room && it.i("user_id") == me }
        req.store.insert("chat_typing", obj("room_id" to room, "user_id" to me, "at" to req.store.now()))
        publish(req.store, room, "typing", "user_id" to me)
        return ok()
    }

    /** the others of the room who typed in the last [TYPING_MS] (TypingIndicator) */
    private fun whoIsTyping(req: Req): Res {
        val room = roomId(req)
        val me = requireMember(req, room).i("user_id")
        val now = req.store.now()
        return ok("typing" to req.store.where("chat_typing") { it.i("room_id") == room && it.i("user_id") != me && now - it.get("at").asLong <= TYPING_MS }
            .mapNotNull { t -> req.store.user(t.i("user_id"))?.let { obj("id" to uid(it), "full_name" to it.s("full_name"), "role" to it.s("role")) } })
    }

    private fun receipt(store: Store, msg: JsonObject, user: Int, status: String) {
        if (msg.i("sender_id") == user) return
        val r = store.table("chat_receipts").firstOrNull { it.i("message_id") == msg.i("id") && it.i("user_id") == user }
        if (r == null) store.insert("chat_receipts", obj("message_id" to msg.i("id"), "user_id" to user, "status" to status))
        else if (status == "read") r.addProperty("status", "read")
    }

    /** every message of the room is read by the user */
    private fun read(req: Req): Res {
        val room = roomId(req)
        val m = requireMember(req, room)
        val msgs = visible(req.store, room)
        msgs.forEach { receipt(req.store, it, m.i("user_id"), "read") }
        m.addProperty("last_read_at", req.store.stamp())
        publish(req.store, room, "read", "user_id" to m.i("user_id"))
        return ok("read" to msgs.count { it.i("sender_id") != m.i("user_id") })
    }

    /** {message_id}: the message reached the user */
    private fun delivered(req: Req): Res {
        val room = roomId(req)
        val me = requireMember(req, room).i("user_id")
        val msg = visible(req.store, room).firstOrNull { it.i("id") == req.str("message_id")?.toIntOrNull() } ?: return fail(404, "No such message")
        receipt(req.store, msg, me, "delivered")
        return ok("status" to peerStatus(req.store, msg))
    }

    /** {message_id, emoji}: the user's reaction; the same emoji again takes it back */
    private fun react(req: Req): Res {
        val room = roomId(req)
        val me = requireMember(req, room).i("user_id")
        val msg = visible(req.store, room).firstOrNull { it.i("id") == req.str("message_id")?.toIntOrNull() } ?: return fail(404, "No such message")
        val emoji = req.str("emoji").orEmpty()
        val mine = req.store.table("chat_reactions").firstOrNull { it.i("message_id") == msg.i("id") && it.i("user_id") == me }
        req.store.remove("chat_reactions") { it === mine }
        if (mine?.s("emoji") != emoji) req.store.insert("chat_reactions", obj("message_id" to msg.i("id"), "user_id" to me, "emoji" to emoji))
        publish(req.store, room, "reaction", "message_id" to msg.i("id"))
        return ok("reactions" to messageView(req.store, msg).get("reactions"))
    }
}
