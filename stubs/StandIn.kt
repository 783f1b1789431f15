// A stand-in for the app's backend, for tests and the start command: the server (JDK HttpServer on 127.0.0.1).
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Serves `api/index.php?path=<route>` from [store], seeded from stubs/seed.json (or the file the system
 * property aqualite.stubs.seed names). Under Robolectric, StandInPlugin starts it and resets it before
 * each test's application is created, so the app's RetrofitClient always points here.
 */
object StandIn {
    /** The areas of routes, one file each: add yours to this list. */
    private val areas: List<Routes> = listOf(AuthRoutes, SettingsRoutes, AdminContentRoutes, AdminOpsRoutes, AccountRoutes, BranchRoutes, OrderRoutes, ShopRoutes, PaymentRoutes, ChatRoutes, RealtimeRoutes, SellerRoutes, HomeRoutes)

    val store = Store()
    private val router = Router().also { r -> areas.forEach { it.install(r) } }
    private var server: HttpServer? = null
    private val seedPasswords = mutableMapOf<String, String>()

    /** The seed with each user's `password` replaced by its `password_hash` (hashed once). */
    private val seed: JsonObject by lazy {
        val file = File(System.getProperty("aqualite.stubs.seed") ?: "stubs/seed.json")
        val json = JsonParser.parseString(file.readText()).asJsonObject
        json.getAsJsonArray("users")?.forEach {
            val u = it.asJsonObject
            val plain = u.remove("password")?.asString ?: return@forEach
            seedPasswords[u.s("email")] = plain
            u.addProperty("password_hash", Store.hashPassword(plain))
        }
        json
    }

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    /** Starts the server once (later calls just answer); sets the system property aqualite.api_base_url. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            reset()
            // each answer goes out at once: with Nagle's algorithm on, the body waits for the client's delayed ACK of
            // the headers (about 40 ms), so an earlier answer could reach the app after a later one
            System.setProperty("sun.net.httpserver.nodelay", "true")
            // made on a daemon thread, so its threads are daemons too and never keep the JVM alive
            val t = Thread {
                server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                    createContext("/") { serve(it) }
                    start()
                }
            }
            t.isDaemon = true
            t.start(); t.join()
            System.setProperty("aqualite.api_base_url", baseUrl)
        }
        return baseUrl
    }

    /** Puts the state back to the seed (sessions, lockouts and all). */
    fun reset() = synchronized(store) { store.load(seed); store.now = System::currentTimeMillis }

    /** The seed account of [role] (or the seed user with that email): its email and password. */
    fun seedAccount(role: String): Pair<String, String> {
        val u = seed.getAsJsonArray("users").map { it.asJsonObject }.first { it.s("role") == role || it.s("email") == role }
        return u.s("email") to seedPasswords.getValue(u.s("email"))
    }

    private fun serve(ex: HttpExchange) {
        val res = try {
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            val query = parseQuery(ex.requestURI.rawQuery)
            val page = ex.requestURI.path.trimStart('/')
            // the web portal's pages (Auth/login.php) are routes by their own path
            if (page != "api/index.php" && !page.endsWith(".php")) {
                fail(404, "Not found: ${ex.requestURI.path}")
            } else {
                val req = Req(ex.requestMethod, if (page == "api/index.php") query["path"].orEmpty() else page, query, headers, headers["content-type"].orEmpty(),
                    ex.requestBody.readBytes(), store, ex.remoteAddress.address.hostAddress)
                synchronized(store) { router.handle(req) }
            }
        } catch (e: Exception) {
            fail(500, "Stand-in error: $e")
        }
        val bytes = gson.toJson(res.body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        res.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(res.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
