// A stand-in for the app's backend, for tests and the start command: accounts (auth/*, login-history, customers/me).
package stubs

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.security.SecureRandom

object AuthRoutes : Routes {
    /** failed logins in a row that lock a login, and for how long */
    const val LOCK_THRESHOLD = 5
    const val LOCK_SECONDS = 900L
    private const val OTP_TTL_MS = 10 * 60_000L

    override fun install(r: Router) {
        r.post("auth/register", ::register)
        r.post("auth/login", ::login)
        r.post("auth/otp/request", ::otpRequest)
        r.post("auth/otp/verify", ::otpVerify)
        r.post("auth/social", ::social)
        r.post("auth/forgot-password", ::forgotPassword)
        r.post("auth/change-password", ::changePassword)
        r.get("auth/security-settings") { ok("two_factor_enabled" to twoFactor(it.requireUser())) }
        r.put("auth/security-settings", ::saveSecurity)
        r.get("login-history", ::loginHistory)
        r.put("customers/me", ::updateMe)
        r.post("customers/me", ::avatar) // customers/me&action=avatar
        r.delete("customers/me", ::deleteMe)
        r.get("export", ::export)
    }

    /** Opens a session for [u]: its token goes in the answer and in the session cookie. */
    fun signIn(req: Req, u: JsonObject, vararg extra: Pair<String, Any?>, status: Int = 200): Res {
        val token = req.store.newSession(u.get("id").asInt)
        return ok("message" to "Signed in", "token" to token, "user" to req.store.publicUser(u), *extra, status = status).apply {
            headers["Set-Cookie"] = "${Store.COOKIE}=$token; Path=/; HttpOnly"
        }
    }

    fun newUser(store: Store, name: String, email: String, phone: String, role: String, passwordHash: String?): JsonObject {
        val u = store.insert("users", obj("full_name" to name, "email" to email, "phone" to phone, "role" to role,
            "password_hash" to passwordHash, "is_active" to true, "profile_photo" to null))
        u.addProperty("referral_code", "AQ%04d".format(u.get("id").asInt))
        return u
    }

    private fun active(u: JsonObject) = u.get("is_active")?.asBoolean != false
    private fun twoFactor(u: JsonObject) = u.get("two_factor_enabled")?.asBoolean == true
    private fun samePhone(a: String, b: String) = Store.normPhone(a).isNotEmpty() && Store.normPhone(a) == Store.normPhone(b)

    private fun history(req: Req, u: JsonObject, success: Boolean, device: String?) {
        req.store.insert("login_history", obj("user_id" to u.get("id").asInt, "ip" to req.ip, "device" to device, "success" to success))
    }

    private fun register(req: Req): Res {
        val (name, email, phone) = listOf("full_name", "email", "phone").map { req.str(it).orEmpty().trim() }
        val password = req.str("password").orEmpty()
        if (name.isEmpty() || email.isEmpty() || phone.isEmpty() || password.isEmpty())
            return fail(422, "Full name, email, phone and password are required")
        val users = req.store.table("users")
        val emailTaken = users.any { it.s("email").equals(email, ignoreCase = true) }
        val phoneTaken = users.any { samePhone(it.s("phone"), phone) }
        if (emailTaken || phoneTaken) {
            val what = if (emailTaken && phoneTaken) "email and phone are" else if (emailTaken) "email is" else "phone is"
            return fail(409, "This $what already registered")
        }
        val u = newUser(req.store, name, email, phone, "customer", Store.hashPassword(password))
        history(req, u, true, req.headers["user-agent"])
        return signIn(req, u, "message" to "Account created", status = 201)
    }

    private fun locked(ms: Long): Res {
        val sec = (ms + 999) / 1000
        return fail(429, "Too many failed attempts. Try again later.", "retry_after_seconds" to sec, "retry_after" to sec,
            "hint" to "Locked after $LOCK_THRESHOLD failed attempts: wait ${(sec + 59) / 60} min or reset your password.")
    }

    private fun login(req: Req): Res {
        val store = req.store
        val login = req.str("login").orEmpty().trim()
        val password = req.str("password").orEmpty()
        val now = store.now()
        val lock = store.where("login_locks") { it.s("login") == login.lowercase() }.firstOrNull()
            ?: store.insert("login_locks", obj("login" to login.lowercase(), "failures" to 0, "locked_until" to 0L))
        val lockedUntil = lock.get("locked_until").asLong
        if (lockedUntil > now) return locked(lockedUntil - now)
        val u = store.userByLogin(login)
        if (u == null || !Store.checkPassword(password, u.get("password_hash")?.takeIf { !it.isJsonNull }?.asString)) {
            if (u != null) history(req, u, false, req.headers["user-agent"])
            // a lock that ran out starts a new count
            val failures = (if (lockedUntil > 0) 0 else lock.get("failures").asInt) + 1
            lock.addProperty("locked_until", 0L)
            if (failures >= LOCK_THRESHOLD) {
                lock.addProperty("failures", 0)
                lock.addProperty("locked_until", now + LOCK_SECONDS * 1000)
                return locked(LOCK_SECONDS * 1000)
            }
            lock.addProperty("failures", failures)
            return fail(401, "Invalid email or password", "attempts_remaining" to LOCK_THRESHOLD - failures,
                "lockout_threshold" to LOCK_THRESHOLD)
        }
        if (!active(u)) return fail(403, "This account is disabled")
        store.remove("login_locks") { it === lock }
        history(req, u, true, req.headers["user-agent"])
        return signIn(req, u, "message" to "Welcome back")
    }

    private fun otpRequest(req: Req): Res {
        val phone = req.str("phone").orEmpty().trim()
        val purpose = req.str("purpose") ?: "login"
        if (Store.normPhone(phone).length < 7) return fail(422, "Enter a valid phone number")
        val code = "%06d".format(SecureRandom().nextInt(1_000_000))
        req.store.remove("otps") { samePhone(it.s("phone"), phone) && it.s("purpose") == purpose }
        req.store.insert("otps", obj("phone" to phone, "purpose" to purpose, "code" to code, "expires_at" to req.store.now() + OTP_TTL_MS))
        // no SMS is sent: the code is answered for development
        return ok("message" to "Code sent to $phone", "debug_code" to code, "expires_in" to OTP_TTL_MS / 1000)
    }

    private fun otpVerify(req: Req): Res {
        val store = req.store
        val phone = req.str("phone").orEmpty().trim()
        val code = req.str("code").orEmpty().trim()
        val purpose = req.str("purpose") ?: "login"
        val name = req.str("full_name").orEmpty().trim()
        val me = if (purpose == "login") null else req.requireUser()
        val otp = store.where("otps") { samePhone(it.s("phone"), phone) && it.s("purpose") == purpose }.firstOrNull()
        if (otp == null || otp.s("code") != code || otp.get("expires_at").asLong < store.now())
            return fail(400, "Invalid or expired code")
        store.remove("otps") { it === otp }
        if (me != null) { // "verify": the signed-in user's phone
            if (store.table("users").any { it !== me && samePhone(it.s("phone"), phone) }) return fail(409, "This phone is already registered")
            me.addProperty("phone", phone)
            me.addProperty("phone_verified", true)
            if (name.isNotEmpty()) me.addProperty("full_name", name)
            return ok("message" to "Phone verified", "user" to store.publicUser(me))
        }
        // "login": signs in the account of this phone, or opens one
        val u = store.table("users").firstOrNull { samePhone(it.s("phone"), phone) }
            ?: newUser(store, name, "", phone, "customer", null)
        if (!active(u)) return fail(403, "This account is disabled")
        u.addProperty("phone_verified", true)
        history(req, u, true, req.str("device"))
        return signIn(req, u, "needs_profile" to u.s("full_name").isBlank())
    }

    /**
     * Google (idToken) or Facebook (accessToken): the provider is not asked here, so the token a test hands over
     * is trusted as the provider's account. Its first use opens a customer account; the profile is needed while
     * the account has no name or phone.
     */
    private fun social(req: Req): Res {
        val store = req.store
        val provider = req.str("provider").orEmpty().trim()
        val token = (req.str("idToken") ?: req.str("accessToken")).orEmpty().trim()
        if (provider !in listOf("google", "facebook") || token.isEmpty()) return fail(422, "A Google or Facebook token is required")
        val link = store.where("social_accounts") { it.s("provider") == provider && it.s("token") == token }.firstOrNull()
        val u = link?.let { store.user(it.get("user_id").asInt) }
            ?: newUser(store, "", "", "", "customer", null).also {
                store.insert("social_accounts", obj("provider" to provider, "token" to token, "user_id" to it.get("id").asInt))
            }
        if (!active(u)) return fail(403, "This account is disabled")
        history(req, u, true, req.headers["user-agent"])
        return signIn(req, u, "needs_profile" to (u.s("full_name").isBlank() || u.s("phone").isBlank()))
    }

    private fun forgotPassword(req: Req): Res {
        val email = req.str("email").orEmpty().trim()
        val u = req.store.table("users").firstOrNull { email.isNotEmpty() && it.s("email").equals(email, ignoreCase = true) }
            ?: return fail(404, "No account uses this email")
        // no mail is sent: the reset request is kept
        req.store.insert("password_resets", obj("user_id" to u.get("id").asInt, "token" to Store.randomHex(16),
            "expires_at" to req.store.now() + 3_600_000))
        return ok("message" to "A reset link was sent to ${u.s("email")}")
    }

    private fun changePassword(req: Req): Res {
        val u = req.requireUser()
        val current = req.str("current_password").orEmpty()
        val new = req.str("new_password").orEmpty()
        if (!Store.checkPassword(current, u.get("password_hash")?.takeIf { !it.isJsonNull }?.asString))
            return fail(400, "Current password is incorrect")
        if (new.isEmpty()) return fail(422, "Enter a new password")
        u.addProperty("password_hash", Store.hashPassword(new))
        // every device is signed out; this one gets a new session
        req.store.remove("sessions") { it.get("user_id").asInt == u.get("id").asInt }
        return signIn(req, u, "message" to "Password changed")
    }

    private fun saveSecurity(req: Req): Res {
        val u = req.requireUser()
        req.json.get("two_factor_enabled")?.takeIf { !it.isJsonNull }?.let { u.addProperty("two_factor_enabled", it.asBoolean) }
        return ok("message" to "Security settings saved", "two_factor_enabled" to twoFactor(u))
    }

    private fun loginHistory(req: Req): Res {
        val id = req.requireUser().get("id").asInt
        val rows = req.store.where("login_history") { it.get("user_id").asInt == id }.reversed()
        return ok("history" to rows)
    }

    private fun updateMe(req: Req): Res {
        val u = req.requireUser()
        val changes = listOf("full_name", "email", "phone").mapNotNull { k -> req.str(k)?.trim()?.takeIf { it.isNotEmpty() }?.let { k to it } }.toMap()
        val others = req.store.table("users").filter { it !== u }
        if (changes["email"]?.let { e -> others.any { it.s("email").equals(e, ignoreCase = true) } } == true)
            return fail(409, "This email is already registered")
        if (changes["phone"]?.let { p -> others.any { samePhone(it.s("phone"), p) } } == true)
            return fail(409, "This phone is already registered")
        changes.forEach { (k, v) -> u.addProperty(k, v) }
        return ok("message" to "Profile updated", "user" to req.store.publicUser(u))
    }

    private fun avatar(req: Req): Res {
        if (req.query["action"] != "avatar") return fail(404, "Unknown action on customers/me")
        val u = req.requireUser()
        val photo = req.str("profile_photo").orEmpty().trim()
        u.add("profile_photo", if (photo.isEmpty()) JsonNull.INSTANCE else toJson(photo))
        return ok("message" to (if (photo.isEmpty()) "Photo removed" else "Photo updated"), "profile_photo" to u.get("profile_photo"),
            "user" to req.store.publicUser(u))
    }

    /** The signed-in user's data: the account and every row of any table that is theirs (user_id). */
    private fun export(req: Req): Res {
        val u = req.requireUser()
        val id = u.get("id").asInt
        val mine = req.store.tables.filterKeys { it !in setOf("users", "sessions", "password_resets") }
            .mapValues { (_, rows) -> rows.filter { it.s("user_id") == "$id" } }.filterValues { it.isNotEmpty() }
        return ok("export" to obj("user" to req.store.publicUser(u), *mine.map { (k, v) -> k to v }.toTypedArray()))
    }

    private fun deleteMe(req: Req): Res {
        val u = req.requireUser()
        val id = u.get("id").asInt
        val reason = req.str("reason").orEmpty().trim()
        if (reason.isEmpty()) return fail(422, "Tell us why you are leaving")
        req.store.insert("account_deletions", obj("user_id" to id, "email" to u.s("email"), "reason" to reason))
        req.store.remove("users") { it === u }
        req.store.remove("sessions") { it.get("user_id").asInt == id }
        return ok("message" to "Your account has been deleted")
    }
}
