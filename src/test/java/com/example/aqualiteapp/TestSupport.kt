package com.example.aqualiteapp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.example.aqualiteapp.models.User
import com.example.aqualiteapp.network.JsonExt.optInt
import com.example.aqualiteapp.network.JsonExt.optString
import com.example.aqualiteapp.network.LoginRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubs.StandIn
import stubs.Store

/**
 * The backend stand-in (stubs/) runs for every Robolectric test: StandInPlugin starts it and puts it back to its
 * seed before the test's application is created, and the app's RetrofitClient points at it.
 */
object TestSupport {
    val app: AqualiteApp get() = ApplicationProvider.getApplicationContext()

    /** The stand-in's state, back at the seed. */
    fun backend(): Store {
        StandIn.start()
        StandIn.reset()
        return StandIn.store
    }

    /** POST auth/login through the app's ApiService: the status and the body (or the error body). */
    fun login(login: String, password: String): Pair<Int, JsonObject> = runBlocking {
        val resp = RetrofitClient.apiService.login(LoginRequest(login, password))
        resp.code() to (resp.body() ?: JsonParser.parseString(resp.errorBody()!!.string()).asJsonObject)
    }

    /** Signs the app in as the seed account of [role] (customer, seller, driver, super_admin): the app's login
     *  call, then SessionManager as LoginActivity keeps it. The backend session travels in the app's cookie jar. */
    fun signInAs(role: String): User {
        val (email, password) = StandIn.seedAccount(role)
        val (code, body) = login(email, password)
        check(code == 200) { "sign-in as $role failed: $body" }
        val u = body.getAsJsonObject("user")
        val session = SessionManager(app)
        session.saveUserRaw(u.optInt("id"), u.optString("full_name"), u.optString("email", email), u.optString("phone"),
            u.optString("role", "customer"), u.get("profile_photo")?.takeIf { !it.isJsonNull }?.asString)
        session.saveApiToken(body.optString("token"))
        return session.getUser()!!
    }

    /** Runs the main looper until [done] holds: the app's requests run on real threads against the stand-in. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }
}

/** A view and every view under it, depth first. */
fun views(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** What a view and the views under it show as text, depth first. */
fun texts(v: View): List<String> = views(v).filterIsInstance<TextView>().map { it.text.toString() }

/** Lays the list out on a screen 1080 px wide and [height] px high, so that its rows stand as views. */
fun RecyclerView.layOut(height: Int = 6000) {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, height)
}
