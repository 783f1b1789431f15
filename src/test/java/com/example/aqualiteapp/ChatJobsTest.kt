/*
 * Drives the chat screens under Robolectric against the HTTP backend at StandIn.baseUrl. It acts
 * as the signed-in app user and, through asUser, as other users with their own sessions. Each test
 * seeds rooms or messages over HTTP, builds an activity, and clicks views and dialog items. It
 * then waits on what a RecyclerView shows and on rows read straight from the store's tables. The
 * waiting helpers poll through TestSupport.waitUntil because results arrive later, not within the
 * click. The last two tests follow realtime events, where a subscription row must exist before
 * anything is published.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.features.chat.ChatActivity
import com.example.aqualiteapp.features.chat.ChatListActivity
import com.example.aqualiteapp.features.chat.CreateGroupActivity
import com.example.aqualiteapp.features.chat.GroupInfoActivity
import com.example.aqualiteapp.utils.WebSocketManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.android.material.button.MaterialButton
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.RealtimeRoutes
import stubs.StandIn
import stubs.gson
import stubs.s

/** Chat and live updates, against the stand-in (stubs/ChatRoutes, stubs/RealtimeRoutes). */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * A getter, so each use reads StandIn.store at that moment instead of holding the object seen
     * at construction.
     */
    private val store get() = StandIn.store
    /**
     * Session tokens by user id, created on first use for that user and reused for the rest of the
     * test.
     */
    private val tokens = mutableMapOf<Int, String>()

    // ── another user's requests (their own session, not the app's) and what the screens show

    private fun asUser(id: Int, method: String, route: String, body: Any? = null): JsonObject {
        // Creating the session under the store's lock keeps it from overlapping other access
        // synchronized on the same object. The token is used directly, without the app's login.
        val token = tokens.getOrPut(id) { synchronized(store) { store.newSession(id) } }
        // route goes in as the value of path, so its own parameters follow after & or ? as each
        // caller writes them.
        val c = URL(StandIn.baseUrl + "api/index.php?path=" + route).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        }
        // Status 400 and up is read from errorStream, so refused calls still return their JSON
        // body instead of the inputStream throwing.
        val s = if (c.responseCode < 400) c.inputStream else c.errorStream
        // The body must parse as a JSON object, or this throws.
        return JsonParser.parseString(s.bufferedReader().readText()).asJsonObject
    }

    /** a direct room of the customer (2) and [other], who writes [text] in it */
    private fun direct(other: Int, text: String): Int {
        // other creates the room with the customer (2) as the listed member, and data.id of the
        // response is the new room id.
        val room = asUser(other, "POST", "chats", mapOf("type" to "direct", "member_ids" to listOf(2))).getAsJsonObject("data").get("id").asInt
        asUser(other, "POST", "chat-messages&room_id=$room", mapOf("body" to text))
        return room
    }

    /**
     * Reads the matching rows of table while holding the store's lock.
     */
    private fun rows(table: String, test: (JsonObject) -> Boolean) = synchronized(store) { store.where(table, test) }
    /**
     * A missing or JSON-null field reads as 0 rather than throwing.
     */
    private fun JsonObject.i(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
    private fun members(room: Int) = rows("chat_members") { it.i("room_id") == room }.map { it.i("user_id") }.toSet()
    /**
     * single() throws unless user 2 has exactly one membership row in the room.
     */
    private fun myFlags(room: Int) = rows("chat_members") { it.i("room_id") == room && it.i("user_id") == 2 }.single()

    private fun shown(rv: RecyclerView): List<String> {
        // Lays the list out before texts reads its child views.
        rv.layOut()
        return texts(rv)
    }

    private fun row(rv: RecyclerView, text: String): View? {
        shown(rv)
        // Only attached children are searched, so a row not laid out returns null. The first row
        // with any text containing text, as a substring, wins.
        return (0 until rv.childCount).map(rv::getChildAt).firstOrNull { r -> texts(r).any { it.contains(text) } }
    }

    private fun dialog(after: AlertDialog? = null): AlertDialog {
        var d: AlertDialog? = null
        // Polls until a showing dialog other than after appears. Passing the previously latest
        // dialog keeps a stale one from being returned again.
        TestSupport.waitUntil { d = ShadowAlertDialog.getLatestAlertDialog(); d != null && d !== after && d!!.isShowing }
        return d!!
    }

    private fun started(a: Activity): Intent {
        var i: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call to started consumes one
        // launched activity.
        TestSupport.waitUntil { i = shadowOf(a).nextStartedActivity; i != null }
        return i!!
    }

    /**
     * Builds ChatActivity with room_id and title extras. setup() runs it through create, start and
     * resume.
     */
    private fun openChat(room: Int, title: String = "Chat") = Robolectric.buildActivity(ChatActivity::class.java,
        Intent(TestSupport.app, ChatActivity::class.java).putExtra("room_id", room).putExtra("title", title)).setup().get()

    private fun send(a: Activity, text: String) {
        a.findViewById<EditText>(R.id.etMessage).setText(text)
        a.findViewById<View>(R.id.btnSend).performClick()
    }

    /**
     * Ten rounds of idling the main looper with 50 ms pauses, about half a second. Used where a
     * test checks that something did not happen and so has nothing to wait for.
     */
    private fun settle() = repeat(10) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50) }

    // ── chat list

    @Test
    fun chatListShowsMyRoomsWithFiltersAndRoomActions() {
        TestSupport.signInAs("customer")
        // Two direct rooms, from the seller (3) and the driver (4), each with a last message the
        // list must show.
        val seller = direct(3, "Your refill is ready")
        direct(4, "On my way")
        val a = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
        val rv = a.b.rv
        TestSupport.waitUntil { shown(rv).containsAll(listOf("Sam Seller", "Your refill is ready", "Dan Driver", "On my way")) }
        // Long-presses the row for title and picks item from the menu dialog that opens. The
        // indices match the labels on the calls below: 0 pin, 1 mute, 2 star, 3 archive.
        fun act(title: String, item: Int) {
            val before = ShadowAlertDialog.getLatestAlertDialog()
            row(rv, title)!!.performLongClick()
            shadowOf(dialog(before)).clickOnItem(item)
        }
        // True only when the row is laid out and its icon view is visible.
        fun icon(title: String, id: Int) = row(rv, title)?.findViewById<View>(id)?.visibility == View.VISIBLE

        act("Sam Seller", 2) // Star
        TestSupport.waitUntil { icon("Sam Seller", R.id.ivStar) }
        // The starred filter goes on with this click and off with the next.
        a.b.btnStarred.performClick()
        TestSupport.waitUntil { shown(rv).let { "Sam Seller" in it && "Dan Driver" !in it } }
        a.b.btnStarred.performClick()
        TestSupport.waitUntil { "Dan Driver" in shown(rv) }
        act("Sam Seller", 0) // Pin: first in the list
        TestSupport.waitUntil { shown(rv).first() == "Sam Seller" }
        act("Sam Seller", 1) // Mute
        TestSupport.waitUntil { icon("Sam Seller", R.id.ivMute) }
        act("Sam Seller", 3) // Archive: only in the archived view
        TestSupport.waitUntil { shown(rv).let { "Sam Seller" !in it && "Dan Driver" in it } }
        // Shows the archived rooms, and its button then reads Active as the way back.
        a.b.btnArchived.performClick()
        TestSupport.waitUntil { "Sam Seller" in shown(rv) }
        assertEquals("Active", a.b.btnArchived.text.toString())
        // Each action is also stored: all four flags are set on the customer's membership row of
        // the seller's room.
        val f = myFlags(seller)
        assertTrue(listOf("is_starred", "is_pinned", "is_muted", "is_archived").all { f.get(it).asBoolean })
    }

    @Test
    fun newChatOpensAOneToOneRoomOrTheSupportRoom() {
        TestSupport.signInAs("customer")
        val a = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
        // An empty view confirms that the list finished loading with no rooms.
        TestSupport.waitUntil { a.b.empty.visibility == View.VISIBLE }
        // Opens the new-chat menu, picks item 0, types a user id into the prompt and confirms.
        fun oneToOne(id: String) {
            a.b.fabNew.performClick()
            val pick = dialog()
            shadowOf(pick).clickOnItem(0)
            val ask = dialog(pick)
            (shadowOf(ask).view as EditText).setText(id)
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        oneToOne("99") // no such user: nothing opens
        // settle rather than waitUntil, since no activity should start. Then no intent may be
        // queued.
        settle()
        assertNull(shadowOf(a).nextStartedActivity)
        oneToOne("4")
        val chat = started(a)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        val room = chat.getIntExtra("room_id", 0)
        assertEquals(setOf(2, 4), members(room))
        // A second request for user 4 must give back the existing room id.
        oneToOne("4") // the same person again: the same room
        assertEquals(room, started(a).getIntExtra("room_id", 0))

        a.b.fabNew.performClick()
        shadowOf(dialog()).clickOnItem(1) // Order chat, for order #1
        // The latest dialog is taken without waiting, so the order prompt must already be showing
        // after the click.
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(ask).view as EditText).setText("1")
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val order = started(a)
        assertEquals("Order #1", order.getStringExtra("title"))
        assertEquals(setOf(2, 3, 4), members(order.getIntExtra("room_id", 0))) // its customer, seller and driver

        a.b.fabNew.performClick()
        shadowOf(dialog()).clickOnItem(2) // Support
        val support = started(a)
        assertEquals("Support", support.getStringExtra("title"))
        assertEquals(setOf(2, 1), members(support.getIntExtra("room_id", 0))) // me and the admin
        // Opening the support room must not finish the activity at once.
        assertFalse(Robolectric.buildActivity(ChatActivity::class.java, support).setup().get().isFinishing)
    }

    // ── chat room

    @Test
    fun chatRoomSendsRepliesReactsDeletesTypesAndMarksRead() {
        TestSupport.signInAs("customer")
        val room = direct(3, "Your refill is ready")
        // single(): so far the room holds only the seller's first message.
        val theirs = rows("chat_messages") { it.i("room_id") == room }.single().i("id")
        val a = openChat(room, "Sam Seller")
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        TestSupport.waitUntil { "Your refill is ready" in shown(rv) }
        // opening the room reads it
        TestSupport.waitUntil { rows("chat_receipts") { it.i("message_id") == theirs && it.i("user_id") == 2 }.any { it.s("status") == "read" } }

        // The seller signals typing now, so the typing label can be checked once the send is done.
        asUser(3, "POST", "chat-messages?action=typing&room_id=$room")
        // Tapping reply on the message puts its text into the reply chip.
        row(rv, "Your refill is ready")!!.findViewById<View>(R.id.tvReply).performClick()
        assertTrue(texts(a.findViewById(R.id.replyChip)).single().contains("Your refill is ready"))
        a.findViewById<EditText>(R.id.etMessage).setText("Thanks, bring two")
        // Editing the text field alone must record a typing row for user 2.
        TestSupport.waitUntil { rows("chat_typing") { it.i("user_id") == 2 }.isNotEmpty() } // my typing signal
        a.findViewById<View>(R.id.btnSend).performClick()
        TestSupport.waitUntil { "Thanks, bring two" in shown(rv) }
        val mine = rows("chat_messages") { it.s("body") == "Thanks, bring two" }.single()
        // The sent message points back to the seller's message through reply_to_id.
        assertEquals(theirs, mine.i("reply_to_id"))
        TestSupport.waitUntil { a.findViewById<TextView>(R.id.tvTyping).text.toString() == "Sam Seller is typing…" }

        row(rv, "Your refill is ready")!!.performLongClick()
        // Item 0 of the long-press menu adds a reaction, stored as exactly one row for user 2.
        shadowOf(dialog()).clickOnItem(0) // a reaction
        TestSupport.waitUntil { row(rv, "Your refill is ready")!!.findViewById<View>(R.id.tvReactions).visibility == View.VISIBLE }
        assertEquals(1, rows("chat_reactions") { it.i("message_id") == theirs && it.i("user_id") == 2 }.size)

        // Kept so the next dialog wait skips this menu.
        val reacted = ShadowAlertDialog.getLatestAlertDialog()
        row(rv, "Your refill is ready")!!.performLongClick()
        // Item 4 deletes. On the seller's message the server refuses, so a toast appears and
        // is_deleted stays false.
        shadowOf(dialog(reacted)).clickOnItem(4) // delete their message: the server refuses
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Delete failed" }
        assertFalse(rows("chat_messages") { it.i("id") == theirs }.single().get("is_deleted").asBoolean)

        val before = ShadowAlertDialog.getLatestAlertDialog()
        row(rv, "Thanks, bring two")!!.performLongClick()
        shadowOf(dialog(before)).clickOnItem(4) // delete
        TestSupport.waitUntil { "Thanks, bring two" !in shown(rv) }
        assertTrue(mine.get("is_deleted").asBoolean)

        // The seller posts again and the customer taps read. The seller's own listing must then
        // show peer_status read on its newest message.
        asUser(3, "POST", "chat-messages&room_id=$room", mapOf("body" to "Two it is"))
        a.findViewById<View>(R.id.btnRead).performClick()
        TestSupport.waitUntil { asUser(3, "GET", "chat-messages&room_id=$room").getAsJsonArray("messages").last().asJsonObject.s("peer_status") == "read" }
    }

    @Test
    fun attachmentsUploadFirstThenPostTheirMessage() {
        TestSupport.signInAs("customer")
        val room = direct(3, "Send me a photo")
        val a = openChat(room)
        // Checks that the pending request is a GET_CONTENT pick, then answers it with uri as an OK
        // result.
        fun pick(uri: Uri) {
            val req = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, req.intent.action)
            shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        fun message(type: String) = rows("chat_messages") { it.i("room_id") == room && it.s("attachment_type") == type }.singleOrNull()
        val photo = Uri.parse("content://test.files/photo1")
        // 2048 bytes, each 7, registered for the photo uri, so the stored upload size can be
        // compared.
        shadowOf(a.contentResolver).registerInputStream(photo, ByteArrayInputStream(ByteArray(2048) { 7 }))
        a.findViewById<View>(R.id.btnAttach).performClick()
        shadowOf(dialog()).clickOnItem(0) // Image
        pick(photo)
        TestSupport.waitUntil { message("image") != null }
        // There is exactly one upload so far, and the image message carries that upload's url.
        val upload = rows("uploads") { true }.single()
        assertEquals(2048, upload.i("size"))
        assertEquals(upload.s("url"), message("image")!!.s("attachment_url"))

        val voice = Uri.parse("content://test.files/voice1")
        shadowOf(a.contentResolver).registerInputStream(voice, ByteArrayInputStream(ByteArray(512)))
        a.findViewById<View>(R.id.fabVoice).performClick()
        pick(voice)
        TestSupport.waitUntil { message("voice") != null }
        assertEquals("🎤 Voice note", message("voice")!!.s("body"))

        a.findViewById<View>(R.id.btnAttach).performClick()
        // Item 2 sends a location, which needs no file pick.
        shadowOf(dialog()).clickOnItem(2) // Location
        TestSupport.waitUntil { message("location") != null }

        // a file that can't be read: no upload, no message
        a.findViewById<View>(R.id.fabVoice).performClick()
        // No stream is registered for this uri, so reading fails. The uploads stay at two, the
        // photo and the voice note, and only the earlier voice message exists.
        pick(Uri.parse("content://test.files/gone"))
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Upload failed" }
        assertEquals(2, rows("uploads") { true }.size)
        assertEquals(1, rows("chat_messages") { it.s("attachment_type") == "voice" }.size)
    }

    @Test
    fun whoIsOnlineBlockingAndTheCallLog() {
        TestSupport.signInAs("customer")
        val room = direct(3, "Hello")
        val a = openChat(room)
        a.findViewById<View>(R.id.btnOnline).performClick()
        val online = dialog()
        // The online list names each member with their role in brackets.
        assertTrue(shadowOf(online).items.map { it.toString() }.containsAll(listOf("Sam Seller (seller)", "Cathy Customer (customer)")))

        // Whitespace only: no new message row.
        send(a, "   ") // nothing to send
        settle()
        // Only the seller's Hello exists.
        assertEquals(1, rows("chat_messages") { true }.size)
        a.findViewById<View>(R.id.btnBlock).performClick()
        val nobody = dialog(online)
        (shadowOf(nobody).view as EditText).setText("999") // no such user
        nobody.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Could not block user" }
        // Blocking an unknown id stores nothing.
        assertTrue(rows("blocked") { true }.isEmpty())
        a.findViewById<View>(R.id.btnBlock).performClick()
        val block = dialog(nobody)
        (shadowOf(block).view as EditText).setText("3")
        block.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Blocked" }
        assertEquals(1, rows("blocked") { it.i("user_id") == 2 && it.i("blocked_id") == 3 }.size)
        send(a, "Still there?") // refused once blocked: said so, and the text is back to send again
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Message not sent" }
        assertEquals("Still there?", a.findViewById<EditText>(R.id.etMessage).text.toString())
        assertTrue(rows("chat_messages") { it.s("body") == "Still there?" }.isEmpty())

        a.findViewById<View>(R.id.btnCall).performClick()
        // The call button starts CallsActivity at once, so the intent is read without waiting.
        assertEquals(CallsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    // ── create a group

    @Test
    fun createGroupPicksMembersNamesItAndOpensIt() {
        TestSupport.signInAs("customer")
        val a = Robolectric.buildActivity(CreateGroupActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvContacts)
        val fab = a.findViewById<View>(R.id.fabCreateGroup)
        TestSupport.waitUntil { "Sam Seller" in shown(rv) }
        assertFalse("Cathy Customer" in shown(rv)) // not myself
        fab.performClick()
        // Toasts are read at once, so validation runs within the click: the name is checked first,
        // then the participants.
        assertEquals("Please enter a group name", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.etGroupName).setText("Estate")
        fab.performClick()
        assertEquals("Please select at least 1 participant", ShadowToast.getTextOfLatestToast())
        val search = a.findViewById<EditText>(R.id.etSearch)
        search.setText("dri")
        // Searching dri leaves the driver and drops the seller. Clearing the search brings the
        // seller back to be selected.
        assertEquals(listOf("Dan Driver"), shown(rv).filter { it == "Dan Driver" || it == "Sam Seller" })
        row(rv, "Dan Driver")!!.performClick()
        search.setText("")
        row(rv, "Sam Seller")!!.performClick()
        assertEquals("2 selected", a.findViewById<TextView>(R.id.tvSelectedCount).text.toString())
        fab.performClick()
        val chat = started(a)
        assertEquals("Estate", chat.getStringExtra("title"))
        val room = chat.getIntExtra("room_id", 0)
        assertEquals(setOf(2, 3, 4), members(room))
        // The creator is stored as group admin.
        assertTrue(rows("chat_members") { it.i("room_id") == room && it.i("user_id") == 2 }.single().get("is_admin").asBoolean)
        assertEquals("Group 'Estate' created!", ShadowToast.getTextOfLatestToast())
    }

    // ── group info

    private fun group(by: Int, vararg with: Int) =
        asUser(by, "POST", "chats", mapOf("type" to "group", "title" to "Estate", "member_ids" to with.toList())).getAsJsonObject("data").get("id").asInt

    private fun groupInfo(room: Int) = Robolectric.buildActivity(GroupInfoActivity::class.java,
        Intent(TestSupport.app, GroupInfoActivity::class.java).putExtra("room_id", room).putExtra("title", "Estate")).setup().get()

    @Test
    fun groupInfoAddsPromotesRemovesAndMessagesMembers() {
        TestSupport.signInAs("customer")
        // A group created by the customer (2) with the seller (3) as member.
        val room = group(2, 3)
        val a = groupInfo(room)
        val rv = a.findViewById<RecyclerView>(R.id.rvParticipants)
        TestSupport.waitUntil { shown(rv).containsAll(listOf("Cathy Customer", "Sam Seller")) }
        assertEquals("Group • 2 participants", a.findViewById<TextView>(R.id.tvMemberCountHeader).text.toString())

        a.findViewById<View>(R.id.rowAddParticipants).performClick()
        val add = dialog()
        // The driver's entry is found by prefix, since items can carry more text after the name.
        shadowOf(add).clickOnItem(shadowOf(add).items.indexOfFirst { it.startsWith("Dan Driver") })
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { "Dan Driver" in shown(rv) }
        assertEquals(setOf(2, 3, 4), members(room))

        // Taps a participant and picks item from the menu. It returns the latest dialog so a
        // confirmation can be answered.
        fun act(name: String, item: Int): AlertDialog {
            val before = ShadowAlertDialog.getLatestAlertDialog()
            row(rv, name)!!.performClick()
            shadowOf(dialog(before)).clickOnItem(item)
            return ShadowAlertDialog.getLatestAlertDialog()
        }
        act("Sam Seller", 1) // make group admin
        TestSupport.waitUntil { row(rv, "Sam Seller")!!.findViewById<View>(R.id.tvAdminBadge).visibility == View.VISIBLE }
        // Item 2 removes the member and asks for confirmation first.
        act("Sam Seller", 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick() // remove, confirmed
        TestSupport.waitUntil { "Sam Seller" !in shown(rv) }
        assertEquals(setOf(2, 4), members(room))

        // Item 0 opens a direct room with just the customer and the driver.
        act("Dan Driver", 0) // message directly
        val chat = started(a)
        assertEquals("Dan Driver", chat.getStringExtra("title"))
        val direct = chat.getIntExtra("room_id", 0)
        assertEquals("direct", rows("chat_rooms") { it.i("id") == direct }.single().s("type"))
        assertEquals(setOf(2, 4), members(direct))
    }

    @Test
    fun onlyTheGroupsAdminsChangeItsMembers() {
        TestSupport.signInAs("seller")
        val room = group(2, 3) // Cathy's group; Sam is a member, not an admin
        val a = groupInfo(room)
        val rv = a.findViewById<RecyclerView>(R.id.rvParticipants)
        TestSupport.waitUntil { "Cathy Customer" in shown(rv) }
        // Tapping your own row only shows a toast.
        row(rv, "Sam Seller")!!.performClick()
        assertEquals("This is you", ShadowToast.getTextOfLatestToast())
        row(rv, "Cathy Customer")!!.performClick()
        // Item 2 removes the member, confirmed next. A non-admin is refused, and the failure toast
        // names the member.
        shadowOf(dialog()).clickOnItem(2)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Failed to remove Cathy Customer" }
        // settle lets any refresh finish before checking that the list and the table are
        // unchanged.
        settle()
        assertTrue("Cathy Customer" in shown(rv))
        assertEquals(setOf(2, 3), members(room))
    }

    @Test
    fun theDriverDashboardOpensTheChatList() {
        TestSupport.signInAs("driver")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.waitUntil { main.findViewById<MaterialButton>(R.id.btnDriverChats) != null }
        // Drains the intents started while the dashboard was set up, so started sees only the one
        // from the click.
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<MaterialButton>(R.id.btnDriverChats).performClick()
        assertEquals(ChatListActivity::class.java.name, started(main).component!!.className)
    }

    // ── live updates

    @Test
    fun anOpenChatShowsWhatTheOtherUserPostsLive() {
        TestSupport.signInAs("customer")
        val room = direct(3, "Hello")
        val a = openChat(room)
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        send(a, "Are you coming?")
        TestSupport.waitUntil { "Are you coming?" in shown(rv) }
        // The chat topic subscription must exist before the seller acts, so the events that follow
        // have a subscriber.
        TestSupport.waitUntil { rows("realtime_subs") { it.i("user_id") == 2 && it.s("topic") == "chat:$room" }.isNotEmpty() }
        // The seller marks the room read, which should turn the customer's tick blue.
        asUser(3, "POST", "chat-messages?action=read&room_id=$room")
        asUser(3, "POST", "chat-messages&room_id=$room", mapOf("body" to "Yes, in ten minutes"))
        TestSupport.waitUntil(30_000) { "Yes, in ten minutes" in shown(rv) } // no reload by the user: the event refreshed it
        val tick = row(rv, "Are you coming?")!!.findViewById<ImageView>(R.id.ivStatus)
        // The tick is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_tick_blue, shadowOf(tick.drawable).createdFromResId)
    }

    @Test
    fun theWebSocketManagersClientReceivesTheUsersEvents() {
        val me = TestSupport.signInAs("customer")
        // The literal token is passed in; the user's topic subscription below is awaited by user
        // id.
        WebSocketManager.connect(TestSupport.app, "token")
        val got = mutableListOf<String>()
        val scope = CoroutineScope(Dispatchers.IO)
        // Records each event as topic/event/product_id on the IO scope. got is locked because the
        // test thread reads it.
        scope.launch { WebSocketManager.events()!!.collect { synchronized(got) { got += "${it.topic}/${it.event}/${it.data?.get("product_id")}" } } }
        try {
            // The user's topic subscription must exist before anything is published.
            TestSupport.waitUntil(30_000) { rows("realtime_subs") { it.i("user_id") == me.id && it.s("topic") == "user:${me.id}" }.isNotEmpty() }
            synchronized(store) { RealtimeRoutes.publish(store, "user:${me.id}", "wishlist_changed", JsonObject().apply { addProperty("product_id", 3) }) }
            // Another user's event must not arrive. settle gives it time before the exact-list
            // check.
            synchronized(store) { RealtimeRoutes.publish(store, "user:4", "wishlist_changed") } // another user's
            TestSupport.waitUntil(10_000) { synchronized(got) { got.isNotEmpty() } }
            settle()
            assertEquals(listOf("user:${me.id}/wishlist_changed/3"), synchronized(got) { got.toList() })
        } finally {
            // Cancel and disconnect in finally, so a failed wait still stops the collector and
            // closes the connection.
            scope.cancel()
            WebSocketManager.disconnect()
        }
    }
}
