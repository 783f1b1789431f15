/*
 * Keeps a live stream of server events, first over a WebSocket built from the REST base URL and
 * otherwise by polling the API every 1.5 seconds. Both paths turn each JSON event into a
 * RealtimeEvent, emit it on a shared flow, and pass it to the listeners of its topic as a
 * JsonObject. The subscriptions set is shared by both paths: subscribe records a topic and
 * registers it through the API, and sendAuth replays the whole set each time a socket opens.
 * lastEventId holds the highest id seen on either path and is the cursor sent with each poll.
 * disconnect stops both paths and drops every listener.
 */
package com.example.aqualiteapp.data.repository

import android.util.Log
import com.example.aqualiteapp.models.RealtimeEvent
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/** Realtime client (WebSocket if available, else long-poll). */
class RealtimeClient(
    private val api: ApiService,
    private val session: SessionManager
) {
    /**
     * With no replay, a collector only gets events emitted after it starts; up to 64 events are
     * buffered for slow collectors before emit suspends.
     */
    private val _events = MutableSharedFlow<RealtimeEvent>(replay = 0, extraBufferCapacity = 64)
    val events: SharedFlow<RealtimeEvent> = _events

    /**
     * The SupervisorJob keeps one failed child from cancelling the others, and cancelChildren in
     * disconnect leaves the scope usable for a later connect.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var ws: WebSocket? = null
    private var pollJob: Job? = null
    /**
     * Written by onOpen on the OkHttp callback thread and read by the retry loop in
     * tryConnectWebSocket.
     */
    @Volatile private var connected = false
    private var lastEventId: Long = 0
    /**
     * A copy-on-write set, so sendAuth can iterate it on the socket thread while subscribe adds to
     * it from coroutines.
     */
    private val subscriptions: MutableSet<String> = CopyOnWriteArraySet<String>()
    @Volatile private var transport: String = "none" // "ws" | "poll" | "none"

    // Listeners inscrits via subscribe(topic) { event, data -> ... }
    private val topicListeners: MutableMap<String, MutableList<(String, JsonObject) -> Unit>> = mutableMapOf()

    private fun getToken(): String? = session.getApiToken()

    fun connect() {
        if (connected) return
        scope.launch {
            tryConnectWebSocket()
        }
    }

    fun disconnect() {
        // 1000 is the normal-closure code; clearing ws makes the old socket's callbacks fail their
        // identity checks, so a late open is cancelled and a late failure is ignored.
        ws?.close(1000, "bye")
        ws = null
        pollJob?.cancel(); pollJob = null
        scope.coroutineContext.cancelChildren()
        connected = false
        // Vider les listeners
        synchronized(topicListeners) { topicListeners.clear() }
    }

    /** Souscrit un topic (channel = "both"). */
    suspend fun subscribe(topic: String) {
        // Recorded before any network call, so a socket that opens later still sends this topic
        // through sendAuth.
        subscriptions += topic
        // A failed API registration is ignored; in poll mode this call is the only registration
        // made.
        runCatching { api.realtimeSubscribe(mapOf("topic" to topic, "channel" to "both")) }
        if (transport == "ws") {
            sendWs("{\"op\":\"sub\",\"topic\":${jsonString(topic)}}")
        }
    }

    /** Variante avec listener. */
    suspend fun subscribe(topic: String, listener: (String, JsonObject) -> Unit) {
        // The listener is stored before subscribing, so an event that arrives right after the sub
        // message already finds it.
        synchronized(topicListeners) {
            topicListeners.getOrPut(topic) { mutableListOf() }.add(listener)
        }
        subscribe(topic)
    }

    fun unsubscribe(topic: String, listener: ((String, JsonObject) -> Unit)? = null) {
        synchronized(topicListeners) {
            // A topic with no listener entry returns here, leaving subscriptions unchanged and
            // sending no unsub; a null listener removes every listener of the topic.
            val arr = topicListeners[topic] ?: return
            if (listener != null) arr.remove(listener)
            if (arr.isEmpty() || listener == null) topicListeners.remove(topic)
        }
        subscriptions -= topic
        if (transport == "ws") {
            sendWs("{\"op\":\"unsub\",\"topic\":${jsonString(topic)}}")
        }
    }

    private suspend fun tryConnectWebSocket() {
        val base = RetrofitClient.BASE_URL
        val wsUrl = base.replaceFirst("https://", "wss://")
            .replaceFirst("http://", "ws://")
            .trimEnd('/') + "/ws/server.php"

        // Pings every 20 seconds keep the socket alive, and a zero read timeout lets it stay idle
        // between events.
        val client = OkHttpClient.Builder()
            .pingInterval(20, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()

        val request = Request.Builder().url(wsUrl).build()
        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // An attempt that was replaced or given up opens too late: it is closed.
                if (webSocket !== ws) { webSocket.cancel(); return }
                connected = true
                transport = "ws"
                Log.d("Realtime", "WS open $wsUrl")
                sendAuth(webSocket)
            }
            override fun onMessage(webSocket: WebSocket, text: String) { handleIncoming(text) }
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) { handleIncoming(bytes.utf8()) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // Only a socket that had opened set transport to "ws", so a failure during the
                // first attempts is left to the retry loop below.
                if (webSocket !== ws) return
                Log.w("Realtime", "WS failure ${t.message}")
                connected = false
                // Bascule vers polling
                if (transport == "ws") {
                    startPolling()
                }
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { if (webSocket === ws) connected = false }
        }

        // Jusqu'a 3 essais ; attendre un court delai pour voir si l'onOpen a ete appele
        repeat(3) {
            ws?.cancel()
            ws = client.newWebSocket(request, listener)
            // Three attempts of 2.5 seconds each give about 7.5 seconds before falling back to
            // polling.
            delay(2500)
            if (connected) return
        }
        ws?.cancel()
        ws = null
        Log.w("Realtime", "WS unavailable, switching to long-poll")
        startPolling()
    }

    private fun startPolling() {
        // A second call while the loop runs does nothing; setting transport to "poll" stops
        // subscribe and unsubscribe from sending socket messages.
        if (pollJob?.isActive == true) return
        transport = "poll"

        // Sous-scription automatique au topic user.
        scope.launch {
            val uid = session.getUserId()
            if (uid > 0) {
                val utopic = "user:$uid"
                // add returns false when sendAuth already recorded the topic, which avoids a
                // second API registration.
                if (subscriptions.add(utopic)) {
                    runCatching { api.realtimeSubscribe(mapOf("topic" to utopic, "channel" to "both")) }
                }
            }
        }

        pollJob = scope.launch {
            while (isActive) {
                try {
                    val resp = api.realtimePoll(lastEventId)
                    // A missing body counts as an empty object, so ok is false and nothing is
                    // handled.
                    val obj = resp.body() ?: JsonObject()
                    val ok = obj.has("success") && obj.get("success").asBoolean
                    if (ok) {
                        val arr = obj.getAsJsonArray("events") ?: JsonArray()
                        for (el in arr) {
                            val o = el.asJsonObject
                            // An element missing id, topic or event throws, which ends this batch;
                            // lastEventId keeps the highest id handled before it.
                            val id = o.get("id").asLong
                            if (id > lastEventId) lastEventId = id
                            val evt = RealtimeEvent(
                                id = id,
                                topic = o.get("topic").asString,
                                event = o.get("event").asString,
                                data = o.get("data")?.takeIf { !it.isJsonNull }?.asJsonObject?.let { parseMap(it) }
                            )
                            if (evt.id > lastEventId) lastEventId = evt.id
                            _events.emit(evt)
                            dispatchToListeners(evt.topic, evt.event, evt.data)
                        }
                    }
                } catch (e: Exception) {
                    Log.d("Realtime", "poll err: ${e.message}")
                }
                // The delay runs after every request, failed or not, and also lets cancellation
                // stop the loop.
                delay(1500)
            }
        }
    }

    /**
     * Only top-level values are mapped: null stays null, booleans and numbers keep their type,
     * strings are stored through asString, and nested objects and arrays as their JSON text.
     */
    private fun parseMap(jo: JsonObject): Map<String, Any?> {
        // For example {"n":3,"s":"x","o":{"a":1}} maps to n as the number 3, s as "x", and o as
        // the text {"a":1}.
        val out = HashMap<String, Any?>()
        for ((k, v) in jo.entrySet()) {
            out[k] = when {
                v.isJsonNull -> null
                v.isJsonPrimitive && v.asJsonPrimitive.isBoolean -> v.asBoolean
                v.isJsonPrimitive && v.asJsonPrimitive.isNumber -> v.asNumber
                else -> if (v.isJsonPrimitive) v.asString else v.toString()
            }
        }
        return out
    }

    private fun sendAuth(ws: WebSocket) {
        // Without a token nothing is sent, not even the stored subscriptions.
        val t = getToken() ?: return
        sendWs("{\"op\":\"auth\",\"token\":${jsonString(t)}}")
        // Sous-scription automatique au topic user
        val uid = session.getUserId()
        if (uid > 0) {
            val utopic = "user:$uid"
            subscriptions += utopic
            // Enregistre côté serveur en arrière-plan (best effort)
            runCatching {
                scope.launch {
                    runCatching { api.realtimeSubscribe(mapOf("topic" to utopic, "channel" to "both")) }
                }
            }
            sendWs("{\"op\":\"sub\",\"topic\":" + jsonString(utopic) + "}")
        }
        // Replays every recorded topic, including those subscribed before the socket opened.
        for (t in subscriptions) {
            sendWs("{\"op\":\"sub\",\"topic\":${jsonString(t)}}")
        }
    }

    private fun sendWs(json: String) {
        try { ws?.send(json) } catch (_: Exception) {}
    }

    private fun handleIncoming(text: String) {
        // Text that is not a JSON object, or has no op, is dropped; every op except "event" is
        // ignored.
        val obj = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
        val op = obj.get("op")?.asString ?: return
        when (op) {
            "event" -> {
                val evt = RealtimeEvent(
                    id = obj.get("id")?.asLong ?: 0L,
                    topic = obj.get("topic").asString,
                    event = obj.get("event").asString,
                    data = obj.get("data")?.takeIf { !it.isJsonNull }?.asJsonObject?.let { parseMap(it) }
                )
                if (evt.id > lastEventId) lastEventId = evt.id
                // Émet sur le SharedFlow
                scope.launch { _events.emit(evt) }
                // Dispatch aux listeners par topic
                dispatchToListeners(evt.topic, evt.event, evt.data)
            }
        }
    }

    private fun dispatchToListeners(topic: String, event: String, data: Map<String, Any?>?) {
        // Rebuilds a JsonObject from the map; a nested object that parseMap stored as text, such
        // as {"a":1}, reaches listeners as a string.
        val jo: JsonObject? = data?.let {
            val map = JsonObject()
            for ((k, v) in it) {
                when (v) {
                    null -> map.add(k, JsonNull.INSTANCE)
                    is Boolean -> map.addProperty(k, v)
                    is Number -> map.addProperty(k, v)
                    else -> map.addProperty(k, v.toString())
                }
            }
            map
        }
        synchronized(topicListeners) {
            // toList copies the list, so a listener that unsubscribes during the call on the same
            // thread does not disturb the loop; listener exceptions are swallowed.
            topicListeners[topic]?.toList()?.forEach { fn ->
                try { fn(event, jo ?: JsonObject()) } catch (_: Exception) {}
            }
        }
    }

    /**
     * Only backslashes and quotes are escaped, backslashes first so the added escapes are not
     * doubled: a"b becomes "a\"b".
     */
    private fun jsonString(s: String): String =
        "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
}
