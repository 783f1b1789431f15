// A stand-in for the app's backend, for tests and the start command: a user's own things (addresses,
// notifications, support tickets, loyalty, blocked users, calls, who is online).
package stubs

import com.google.gson.JsonObject

object AccountRoutes : Routes {
    /** points a referrer earns when a friend applies the code, and what a point is worth in the wallet (KES) */
    const val REFERRAL_POINTS = 100
    const val POINT_VALUE = 0.5

    override fun install(r: Router) {
        r.get("customers/me/addresses") { ok("addresses" to mine(it, "addresses", "customer_id")) }
        r.post("customers/me/addresses", ::addAddress)
        r.put("customers/me/addresses/{id}", ::updateAddress)
        r.delete("customers/me/addresses/{id}", ::deleteAddress)
        r.get("notifications", ::notifications)
        r.post("notifications?action=read", ::markRead) // the app sends path=notifications?action=read
        r.get("support") { ok("tickets" to mine(it, "support_tickets").reversed()) }
        r.post("support", ::createTicket)
        r.get("support/messages") { req -> val id = ticket(req).get("id").asInt; ok("messages" to req.store.where("support_messages") { it.get("ticket_id").asInt == id }) }
        r.post("support/messages", ::postMessage)
        r.get("loyalty", ::loyalty)
        r.post("loyalty/redeem", ::redeem)
        r.post("loyalty/referral", ::referral)
        r.get("blocked", ::blocked)
        r.post("blocked", ::block)
        r.post("blocked?action=unblock", ::unblock) // path=blocked?action=unblock
        r.get("calls", ::calls)
        r.get("online-users", ::onlineUsers)
    }

    private fun uid(u: JsonObject) = u.get("id").asInt

    /** the signed-in user's rows of [table] (by [owner] = the user's id) */
    private fun mine(req: Req, table: String, owner: String = "user_id"): List<JsonObject> {
        val id = uid(req.requireUser())
        return req.store.where(table) { it.get(owner)?.asInt == id }
    }

    private fun bool(req: Req, name: String) = req.json.get(name)?.takeIf { it.isJsonPrimitive }?.let {
        if (it.asJsonPrimitive.isBoolean) it.asBoolean else it.asString == "1" || it.asString == "true"
    } ?: (req.str(name) == "1" || req.str(name) == "true")

    // ── addresses: one default per customer (the first one, or the one saved with is_default)

    private fun makeDefault(req: Req, a: JsonObject) {
        mine(req, "addresses", "customer_id").forEach { it.addProperty("is_default", it === a) }
    }

    private fun addAddress(req: Req): Res {
        val u = req.requireUser()
        val (label, area, address) = listOf("label", "area", "address").map { req.str(it).orEmpty().trim() }
        if (area.isEmpty() || address.isEmpty()) return fail(422, "Area and address are required")
        val first = mine(req, "addresses", "customer_id").isEmpty()
        val a = req.store.insert("addresses", obj("customer_id" to uid(u), "label" to label.ifEmpty { "Home" }, "area" to area,
            "address" to address, "is_default" to false))
        if (first || bool(req, "is_default")) makeDefault(req, a)
        return ok("message" to "Address saved", "address" to a, status = 201)
    }

    private fun ownAddress(req: Req): JsonObject {
        val id = req.id()
        return mine(req, "addresses", "customer_id").firstOrNull { it.get("id").asInt == id } ?: throw Fail(404, "Address not found")
    }

    private fun updateAddress(req: Req): Res {
        val a = ownAddress(req)
        listOf("label", "area", "address").forEach { k -> req.str(k)?.trim()?.takeIf { it.isNotEmpty() }?.let { a.addProperty(k, it) } }
        if (bool(req, "is_default")) makeDefault(req, a)
        return ok("message" to "Address updated", "address" to a)
    }

    private fun deleteAddress(req: Req): Res {
        val a = ownAddress(req)
        req.store.remove("addresses") { it === a }
        if (a.get("is_default").asBoolean) mine(req, "addresses", "customer_id").firstOrNull()?.let { makeDefault(req, it) }
        return ok("message" to "Address deleted")
    }

    // ── notifications

    private fun notifications(req: Req): Res {
        val list = mine(req, "notifications").reversed()
        return ok("notifications" to list, "unread_count" to list.count { !it.get("is_read").asBoolean })
    }

    private fun markRead(req: Req): Res {
        val unread = mine(req, "notifications").filter { !it.get("is_read").asBoolean }
        unread.forEach { it.addProperty("is_read", true) }
        return ok("message" to "Marked as read", "updated" to unread.size)
    }

    // ── support tickets and their messages (the admins' desk reads the same tables)

    private fun createTicket(req: Req): Res {
        val u = req.requireUser()
        val subject = req.str("subject").orEmpty().trim()
        val message = req.str("message").orEmpty().trim()
        if (subject.isEmpty() || message.isEmpty()) return fail(422, "Subject and message are required")
        val t = req.store.insert("support_tickets", obj("user_id" to uid(u), "user_name" to u.s("full_name"), "user_email" to u.s("email"),
            "subject" to subject, "category" to req.str("category").orEmpty().ifBlank { "general" },
            "priority" to req.str("priority").orEmpty().ifBlank { "normal" }, "status" to "open", "assigned_to" to null,
            "order_id" to req.str("order_id")?.toIntOrNull()))
        addMessage(req, t, u, message)
        return ok("message" to "Ticket submitted", "id" to t.get("id").asInt, "ticket" to t, status = 201)
    }

    /** the ticket of the `ticket_id` query: the user's own, or any for the admins */
    private fun ticket(req: Req): JsonObject {
        val u = req.requireUser()
        val t = req.query["ticket_id"]?.toIntOrNull()?.let { req.store.find("support_tickets", it) } ?: throw Fail(404, "Ticket not found")
        if (t.get("user_id").asInt != uid(u) && u.s("role") !in listOf("admin", "super_admin")) throw Fail(404, "Ticket not found")
        return t
    }

    private fun addMessage(req: Req, t: JsonObject, u: JsonObject, text: String): JsonObject {
        t.addProperty("updated_at", req.store.stamp())
        return req.store.insert("support_messages", obj("ticket_id" to t.get("id").asInt, "sender_id" to uid(u),
            "sender_role" to u.s("role"), "message" to text))
    }

    private fun postMessage(req: Req): Res {
        val t = ticket(req)
        val text = req.str("message").orEmpty().trim()
        if (text.isEmpty()) return fail(422, "Write a message")
        return ok("data" to addMessage(req, t, req.requireUser(), text), status = 201)
    }

    // ── loyalty: a ledger of points (table loyalty_points); redeemed points become wallet credit

    private fun points(req: Req, id: Int) = req.store.where("loyalty_points") { it.get("user_id").asInt == id }.sumOf { it.get("points").asInt }

    private fun walletBalance(req: Req, id: Int) =
        req.store.where("wallet_transactions") { it.get("customer_id").asInt == id }.sumOf { it.get("delta").asDouble }

    private fun loyalty(req: Req): Res {
        val u = req.requireUser()
        val id = uid(u)
        val earned = req.store.where("loyalty_points") { it.get("user_id").asInt == id && it.get("points").asInt > 0 }.sumOf { it.get("points").asInt }
        val referrals = req.store.where("referrals") { it.get("referrer_id").asInt == id }.mapNotNull { r ->
            req.store.user(r.get("referred_id").asInt)?.let { obj("id" to it.get("id").asInt, "full_name" to it.s("full_name"), "created_at" to r.s("created_at")) }
        }
        val data = obj("points" to points(req, id), "tier" to (if (earned >= 5000) "Gold" else if (earned >= 1000) "Silver" else "Bronze"),
            "balance" to walletBalance(req, id), "referral_code" to u.s("referral_code"), "referrals_count" to referrals.size,
            "referrals" to referrals)
        return ok("data" to data)
    }

    private fun redeem(req: Req): Res {
        val id = uid(req.requireUser())
        if (req.str("action") != "all") return fail(422, "Unknown redeem action")
        val pts = points(req, id)
        if (pts <= 0) return fail(422, "You have no points to redeem")
        val credit = pts * POINT_VALUE
        req.store.insert("loyalty_points", obj("user_id" to id, "points" to -pts, "reason" to "redeemed"))
        req.store.insert("wallet_transactions", obj("customer_id" to id, "delta" to credit, "reason" to "Loyalty points redeemed"))
        return ok("message" to "Redeemed $pts points for KES %.2f".format(credit), "redeemed_points" to pts, "credit" to credit,
            "balance" to walletBalance(req, id))
    }

    private fun referral(req: Req): Res {
        val u = req.requireUser()
        val code = req.str("code").orEmpty().trim()
        if (code.isEmpty()) return fail(422, "Enter a referral code")
        val referrer = req.store.table("users").firstOrNull { it.s("referral_code").equals(code, ignoreCase = true) }
            ?: return fail(404, "Invalid referral code")
        if (referrer === u) return fail(422, "You can't use your own code")
        if (req.store.where("referrals") { it.get("referred_id").asInt == uid(u) }.isNotEmpty())
            return fail(409, "You have already used a referral code")
        req.store.insert("referrals", obj("referrer_id" to uid(referrer), "referred_id" to uid(u), "code" to referrer.s("referral_code")))
        req.store.insert("loyalty_points", obj("user_id" to uid(referrer), "points" to REFERRAL_POINTS, "reason" to "referral"))
        return ok("message" to "Referral applied")
    }

    // ── blocked users

    private fun blocked(req: Req): Res {
        val list = mine(req, "blocked").mapNotNull { b ->
            req.store.user(b.get("blocked_id").asInt)?.let { obj("id" to b.get("id").asInt, "blocked_id" to uid(it), "full_name" to it.s("full_name"), "role" to it.s("role")) }
        }
        return ok("blocked" to list, "count" to list.size)
    }

    private fun block(req: Req): Res {
        val u = req.requireUser()
        val other = req.str("user_id")?.toIntOrNull()?.let { req.store.user(it) } ?: return fail(404, "No such user")
        if (other === u) return fail(422, "You can't block yourself")
        if (mine(req, "blocked").none { it.get("blocked_id").asInt == uid(other) })
            req.store.insert("blocked", obj("user_id" to uid(u), "blocked_id" to uid(other)))
        return ok("message" to "User blocked")
    }

    private fun unblock(req: Req): Res {
        val me = uid(req.requireUser())
        val other = req.str("user_id")?.toIntOrNull()
        val n = req.store.remove("blocked") { it.get("user_id").asInt == me && it.get("blocked_id").asInt == other }
        return if (n == 0) fail(404, "This user is not blocked") else ok("message" to "User unblocked")
    }

    // ── calls: the call log of the signed-in user (placed by the calling service, seeded here)

    private fun calls(req: Req): Res {
        val id = uid(req.requireUser())
        val name = { uid: Int -> req.store.user(uid)?.s("full_name") ?: "" }
        val list = req.store.where("calls") { it.get("caller_id").asInt == id || it.get("callee_id").asInt == id }
            .sortedByDescending { it.s("started_at") }
            .map { c -> c.deepCopy().apply { addProperty("from_name", name(c.get("caller_id").asInt)); addProperty("to_name", name(c.get("callee_id").asInt)) } }
        return ok("calls" to list)
    }

    // ── who is online (the drivers online: AdminOpsRoutes' GET drivers&online=1)

    /** users with an open session */
    private fun onlineUsers(req: Req): Res {
        req.requireUser()
        val users = req.store.table("sessions").map { it.get("user_id").asInt }.distinct()
            .mapNotNull { req.store.user(it)?.takeIf { u -> u.get("is_active")?.asBoolean != false } }
        return ok("users" to users.map { req.store.publicUser(it).apply { addProperty("is_online", true) } }, "count" to users.size)
    }
}
