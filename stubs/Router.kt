// A stand-in for the app's backend, for tests and the start command: the router, the request and the answers.
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder

/** One area of routes (AuthRoutes, SettingsRoutes, ...); StandIn installs each of its list. */
fun interface Routes {
    fun install(r: Router)
}

/** An answer: status, JSON body, extra headers (Set-Cookie). */
class Res(val status: Int, val body: JsonObject, val headers: MutableMap<String, String> = mutableMapOf())

/** Thrown by a handler to answer at once with `{"success":false,"message":...}` (see Req.requireUser). */
class Fail(val status: Int, message: String, vararg val extra: Pair<String, Any?>) : Exception(message)

/** A file part of a multipart request. */
class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray)

val gson = GsonBuilder().serializeNulls().create()

fun toJson(v: Any?): JsonElement = if (v is JsonElement) v else gson.toJsonTree(v)

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { pairs.forEach { (k, v) -> add(k, toJson(v)) } }

/** `{"success":true, ...pairs}` */
fun ok(vararg pairs: Pair<String, Any?>, status: Int = 200) = Res(status, obj("success" to true, *pairs))

/** `{"success":false,"message":message, ...extra}` */
fun fail(status: Int, message: String, vararg extra: Pair<String, Any?>) =
    Res(status, obj("success" to false, "message" to message, *extra))

class Req(
    val method: String,
    /** the `path` query value, e.g. "orders/12/cancel" */
    val route: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val contentType: String,
    val body: ByteArray,
    val store: Store,
    val ip: String = "127.0.0.1",
) {
    /** values of the `{name}` segments of the matched pattern */
    var params: Map<String, String> = emptyMap()

    /** the session token: the session cookie, else an `Authorization: Bearer` header */
    val token: String? = headers["cookie"]?.split(';')?.map { it.trim() }
        ?.firstOrNull { it.startsWith("${Store.COOKIE}=") }?.substringAfter('=')
        ?: headers["authorization"]?.takeIf { it.startsWith("Bearer ") }?.substringAfter(' ')

    val user: JsonObject? by lazy { store.userForToken(token) }

    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }.getOrNull() ?: JsonObject()
    }

    val form: Map<String, String> by lazy {
        if (contentType.startsWith("application/x-www-form-urlencoded")) parseQuery(String(body, Charsets.UTF_8)) else emptyMap()
    }

    val parts: List<Part> by lazy { parseMultipart() }

    fun id(name: String = "id"): Int = params[name]?.toIntOrNull() ?: throw Fail(404, "Not found")

    /** a string value from the JSON body, the form fields, the multipart fields or the query, in that order */
    fun str(name: String): String? =
        json.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
            ?: form[name]
            ?: parts.firstOrNull { it.name == name && it.filename == null }?.let { String(it.bytes, Charsets.UTF_8) }
            ?: query[name]

    fun requireUser(): JsonObject = user ?: throw Fail(401, "Please sign in")

    fun requireRole(vararg roles: String): JsonObject {
        val u = requireUser()
        if (u.get("role").asString !in roles) throw Fail(403, "Not allowed for your role")
        return u
    }

    private fun parseMultipart(): List<Part> {
        val boundary = contentType.substringAfter("boundary=", "").trim('"')
        if (!contentType.startsWith("multipart/") || boundary.isEmpty()) return emptyList()
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
            val head = chunk.substringBefore("\r\n\r\n")
            val content = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: return@mapNotNull null
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
            val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val type = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            Part(name, filename, type, content.toByteArray(Charsets.ISO_8859_1))
        }
    }
}

fun parseQuery(q: String?): Map<String, String> =
    q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

class Router {
    private class Route(val method: String, val segments: List<String>, val handler: (Req) -> Res) {
        val paramCount = segments.count { it.startsWith("{") }
        fun match(route: String): Map<String, String>? {
            val parts = route.trim('/').split('/')
            if (parts.size != segments.size) return null
            val params = mutableMapOf<String, String>()
            for ((s, p) in segments.zip(parts)) {
                if (s.startsWith("{")) params[s.trim('{', '}')] = p else if (s != p) return null
            }
            return params
        }
    }

    private val routes = mutableListOf<Route>()

    /** Registers a handler for a method and a pattern like "orders/{id}/cancel" (matched against the `path` value). */
    fun on(method: String, pattern: String, handler: (Req) -> Res) {
        routes += Route(method, pattern.trim('/').split('/'), handler)
    }

    fun get(pattern: String, handler: (Req) -> Res) = on("GET", pattern, handler)
    fun post(pattern: String, handler: (Req) -> Res) = on("POST", pattern, handler)
    fun put(pattern: String, handler: (Req) -> Res) = on("PUT", pattern, handler)
    fun delete(pattern: String, handler: (Req) -> Res) = on("DELETE", pattern, handler)

    fun handle(req: Req): Res {
        val found = routes.mapNotNull { r -> r.match(req.route)?.let { r to it } }
        if (found.isEmpty()) return fail(404, "Unknown route: ${req.route}")
        // a literal segment wins over a {param}: "orders/tracking" before "orders/{id}"
        val (route, params) = found.filter { it.first.method == req.method }.minByOrNull { it.first.paramCount }
            ?: return fail(405, "Method ${req.method} not allowed on ${req.route}")
        req.params = params
        return try {
            route.handler(req)
        } catch (f: Fail) {
            fail(f.status, f.message ?: "", *f.extra)
        }
    }
}
