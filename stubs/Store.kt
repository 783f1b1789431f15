// A stand-in for the app's backend, for tests and the start command: its in-memory state (tables of JSON rows).
package stubs

import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Tables of JSON rows with auto ids (each array of the seed is a table, e.g. "users", "products"), and
 * documents (each object of the seed, e.g. "settings", "branding"). Users carry `password_hash`, never the
 * password; sessions map a token to a user id.
 *
 * The server handles each request holding this store's lock; its members take the same lock, so a reader on
 * another thread (a test) waits for a request under way to end and never sees it half done. A table is a
 * copy-on-write list: a reader may go through it while a later request adds or removes rows.
 */
class Store {
    val tables = mutableMapOf<String, MutableList<JsonObject>>()
    val docs = mutableMapOf<String, JsonObject>()
    private val nextIds = mutableMapOf<String, Int>()

    /** The clock (ms); a test may set it to move time on. */
    var now: () -> Long = System::currentTimeMillis

    @Synchronized
    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { CopyOnWriteArrayList() }

    @Synchronized
    fun doc(name: String): JsonObject = docs.getOrPut(name) { JsonObject() }

    /** Adds a row, giving it the next id (unless it has one) and a created_at stamp. */
    @Synchronized
    fun insert(table: String, row: JsonObject): JsonObject {
        val id = row.get("id")?.takeIf { !it.isJsonNull }?.asInt ?: ((nextIds[table] ?: 0) + 1)
        nextIds[table] = maxOf(nextIds[table] ?: 0, id)
        row.addProperty("id", id)
        if (!row.has("created_at")) row.addProperty("created_at", stamp())
        table(table) += row
        return row
    }

    @Synchronized
    fun find(table: String, id: Int): JsonObject? = table(table).firstOrNull { it.get("id").asInt == id }

    @Synchronized
    fun where(table: String, test: (JsonObject) -> Boolean): List<JsonObject> = table(table).filter(test)

    @Synchronized
    fun remove(table: String, test: (JsonObject) -> Boolean): Int {
        val rows = table(table)
        val before = rows.size
        rows.removeIf(test)
        return before - rows.size
    }

    /** "2025-01-31T14:05:09" (UTC) for [ms], by default now */
    fun stamp(ms: Long = now()): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    // ── users and sessions

    fun user(id: Int): JsonObject? = find("users", id)

    /** by email (any case) or phone (spaces and dashes ignored) */
    @Synchronized
    fun userByLogin(login: String): JsonObject? {
        val l = login.trim()
        return table("users").firstOrNull {
            (l.isNotEmpty() && it.s("email").equals(l, ignoreCase = true)) ||
                (normPhone(l).isNotEmpty() && normPhone(it.s("phone")) == normPhone(l))
        }
    }

    @Synchronized
    fun newSession(userId: Int): String {
        val token = randomHex(32)
        insert("sessions", obj("token" to token, "user_id" to userId))
        return token
    }

    @Synchronized
    fun userForToken(token: String?): JsonObject? {
        if (token.isNullOrEmpty()) return null
        val s = table("sessions").firstOrNull { it.s("token") == token } ?: return null
        return user(s.get("user_id").asInt)?.takeIf { it.get("is_active")?.asBoolean != false }
    }

    /** The user as the app reads it (User model): no hash, no nulls but profile_photo. */
    fun publicUser(u: JsonObject) = obj(
        "id" to u.get("id").asInt, "full_name" to u.s("full_name"), "email" to u.s("email"), "phone" to u.s("phone"),
        "role" to u.s("role"), "is_active" to (u.get("is_active")?.asBoolean ?: true),
        "referral_code" to u.s("referral_code"), "profile_photo" to u.get("profile_photo"), "created_at" to u.s("created_at"),
    )

    /** Loads a seed (a copy of it): arrays become tables, objects documents. */
    @Synchronized
    fun load(seed: JsonObject) {
        tables.clear(); docs.clear(); nextIds.clear()
        for ((name, value) in seed.entrySet()) {
            when {
                value.isJsonArray -> value.asJsonArray.forEach { insert(name, it.asJsonObject.deepCopy()) }
                value.isJsonObject -> docs[name] = value.asJsonObject.deepCopy()
            }
        }
    }

    companion object {
        const val COOKIE = "PHPSESSID"
        private const val ITERATIONS = 10_000

        fun hashPassword(plain: String): String {
            val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val b64 = Base64.getEncoder()
            return "pbkdf2_sha256\$$ITERATIONS\$${b64.encodeToString(salt)}\$${b64.encodeToString(derive(plain, salt, ITERATIONS))}"
        }

        fun checkPassword(plain: String, hash: String?): Boolean {
            val p = hash?.split('$') ?: return false
            if (p.size != 4) return false
            val dec = Base64.getDecoder()
            return MessageDigest.isEqual(dec.decode(p[3]), derive(plain, dec.decode(p[2]), p[1].toInt()))
        }

        private fun derive(plain: String, salt: ByteArray, iterations: Int): ByteArray =
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(plain.toCharArray(), salt, iterations, 256)).encoded

        fun randomHex(bytes: Int): String = ByteArray(bytes).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }

        fun normPhone(p: String): String = p.filter { it.isDigit() || it == '+' }
    }
}

/** a string member ("" when missing or null) */
fun JsonObject.s(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""

/** a number member, given as a number or a numeric string (null when missing or not a number) */
fun JsonObject.num(name: String): Double? = get(name)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()
fun JsonObject.d(name: String) = num(name) ?: 0.0
fun JsonObject.i(name: String) = num(name)?.toInt() ?: 0
