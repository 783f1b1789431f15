/*
 * Drives the customer account screens under Robolectric and checks both what they show and what
 * reaches StandIn.store, the data the app's API calls read and write. Each test opens a screen
 * through open, which signs in first. It then acts on views, alert dialogs, RecyclerView rows or
 * Compose semantics nodes, and waits with until for asynchronous loads before it asserts. Reads
 * and writes of the store go through helpers that hold the store's lock and deep-copy rows,
 * because requests made by the screens change the same objects while a test runs.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ActivityStaticPageBinding
import com.example.aqualiteapp.features.hydration.HydrationActivity
import com.example.aqualiteapp.features.loyalty.LoyaltyActivity
import com.example.aqualiteapp.features.loyalty.LoyaltyLeaderboardActivity
import com.example.aqualiteapp.features.settings.SecurityActivity
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandIn
import stubs.obj
import stubs.s

/** Profile, addresses, notifications, support, loyalty, hydration and the content pages, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * The shared store behind the API. Every access here holds its monitor, and reads hand back
     * deep copies, so an assertion never compares against a row that changes under it.
     */
    private val store = StandIn.store

    /**
     * Signs in as role unless role is null. With null, the session an earlier step left stays in
     * place, so a later open with null keeps that user. setup() takes the activity through create,
     * start and resume, so its first load has already been started when this returns.
     */
    private fun <T : Activity> open(cls: Class<T>, role: String? = "customer", intent: Intent? = null): T {
        role?.let { TestSupport.signInAs(it) }
        return Robolectric.buildActivity(cls, intent ?: Intent(TestSupport.app, cls)).setup().get()
    }

    /**
     * Every wait in these tests goes through TestSupport.waitUntil with done as the condition to
     * meet.
     */
    private fun until(done: () -> Boolean) = TestSupport.waitUntil(done = done)
    /**
     * Copies each row of table t under the lock, so later server writes cannot change a list that
     * is already being asserted on.
     */
    private fun rows(t: String): List<JsonObject> = synchronized(store) { store.table(t).map { it.deepCopy() } }
    /**
     * Throws when no user has this id, through the !! on the store's lookup.
     */
    private fun user(id: Int) = synchronized(store) { store.user(id)!!.deepCopy() }
    private fun insert(t: String, row: JsonObject) = synchronized(store) { store.insert(t, row) }
    /**
     * Returns only the latest toast's text, so an earlier toast is lost once another one appears.
     * That is why one wait uses ShadowToast.showedToast instead.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.root() = window!!.decorView
    private fun Dialog.fields() = views(root()).filterIsInstance<EditText>()
    /**
     * Fills the dialog's EditTexts in view order. A null skips that field, and zip stops at the
     * shorter list, so fill("Work") changes only the first field and leaves the rest as they were.
     */
    private fun Dialog.fill(vararg t: String?) = fields().zip(t).forEach { (e, s) -> if (s != null) e.setText(s) }
    /**
     * Accepts both framework and AppCompat alert dialogs and fails the test for any other dialog.
     * The click is followed by a looper idle so the handler has run before the next line.
     */
    private fun Dialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) = when (this) {
        is android.app.AlertDialog -> getButton(which)
        is androidx.appcompat.app.AlertDialog -> getButton(which)
        else -> error("not an alert dialog")
    }.performClick().also { shadowOf(Looper.getMainLooper()).idle() } // the dialog's button handler runs on the looper
    /**
     * Clicks row i of the dialog's first ListView. The photo menus use this: row 0 for the camera
     * path, 1 for the gallery and 2 for removal, as the profile tests show.
     */
    private fun Dialog.pick(i: Int) = views(root()).filterIsInstance<ListView>().first().performItemClick(null, i, i.toLong())

    /**
     * Lays the list out first, because a view holder exists only for a position that has been laid
     * out. The !! fails when position i is not on screen.
     */
    private fun RecyclerView.holder(i: Int): View {
        layOut()
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * Returns zero while no adapter is attached, so a wait on the count keeps waiting instead of
     * throwing.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0
    /**
     * Typed findViewById, so callers write v<EditText>(id) without a cast.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /** the text a chooser started by [a] shares */
    private fun shared(a: Activity): String {
        // Consumes the next started intent, so two shares in a row need two calls, and the next
        // share must be the very next launch.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text lives on the intent wrapped under EXTRA_INTENT, not on the chooser
        // itself.
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /** hands the picker's/camera's answer to the screen: [bytes] behind [uri] (the gallery's pick when [pick]) */
    private fun answer(a: Activity, bytes: ByteArray, pick: Boolean) {
        // Consumes the pending startActivityForResult, so each answer pairs with exactly one
        // launch from the screen.
        val req = shadowOf(a).nextStartedActivityForResult
        // A camera launch carries the output Uri it expects to be written. A gallery pick only
        // returns a Uri, so any content Uri serves.
        val uri = if (pick) Uri.parse("content://media.test/images/42") else req.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Makes the screen's content resolver return bytes when it opens uri.
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        // Delivers RESULT_OK with uri as the data to the screen's result handling, as if the other
        // app had returned.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    // Profile

    @Test
    fun profileEditsNamePhoneAndThePhotoFromTheGallery() {
        val a = open(ProfileActivity::class.java)
        // The seeded customer is user 2, and the header shows that user's full name.
        assertEquals("Cathy Customer", a.binding.tvName.text.toString())
        a.binding.rowName.performClick()
        dialog().apply { fields().single().setText("Cathy Wanjiru"); press() }
        // Waits for both the stored row and the success toast, so the phone dialog below opens
        // only after the name save has answered.
        until { user(2).s("full_name") == "Cathy Wanjiru" && toast() == a.getString(R.string.profile_updated) }
        a.binding.rowPhone.performClick()
        dialog().apply { fields().single().setText("+254711000222"); press() }
        until { user(2).s("phone") == "+254711000222" }
        // The session's copy of the user is updated as well as the server row.
        assertEquals("Cathy Wanjiru", SessionManager(a).getUser()!!.full_name)
        a.binding.rowPhone.performClick() // the seller's number: refused, and the saved one stays
        dialog().apply { fields().single().setText("+254700000003"); press() }
        until { toast() == "Could not update profile" }
        // The field keeps the last accepted number, not the refused one.
        assertEquals("+254711000222", a.binding.tvPhone.text.toString())
        assertEquals("+254711000222", SessionManager(a).getUser()!!.phone)

        a.binding.fabChangePhoto.performClick()
        // Row 1 of the photo menu takes the gallery path, so answer is called with pick = true.
        dialog().pick(1)
        answer(a, byteArrayOf(1, 2, 3), pick = true)
        until { ShadowToast.showedToast("Photo updated") } // the phone's "Profile updated" may come after it
        // The newest upload of user 2 came from this pick. Its url must appear both on the user
        // row and in the session.
        val url = rows("uploads").last { it.get("user_id").asInt == 2 }.s("url")
        assertEquals(url, user(2).s("profile_photo"))
        assertEquals(url, SessionManager(a).getUser()!!.profile_photo)
    }

    @Test
    fun profileCameraPhotoRemoveHydrationShareAndQr() {
        val a = open(ProfileActivity::class.java)
        a.binding.fabChangePhoto.performClick()
        // Row 0 takes the camera path, so answer gives bytes to the Uri the screen put in
        // EXTRA_OUTPUT.
        dialog().pick(0)
        answer(a, byteArrayOf(9, 8, 7), pick = false)
        until { toast() == "Photo updated" && user(2).s("profile_photo").isNotEmpty() }
        a.binding.ivAvatar.performClick()
        // Row 2 of the avatar's menu removes the photo. The column then holds JSON null, not an
        // empty string.
        dialog().pick(2)
        until { toast() == "Photo removed" }
        assertTrue(user(2).get("profile_photo").isJsonNull)
        // a failed upload (the session is gone) saves nothing
        synchronized(store) { store.table("sessions").clear() }
        a.binding.fabChangePhoto.performClick(); dialog().pick(1)
        answer(a, byteArrayOf(5), pick = true)
        until { toast() == "Upload failed" }
        // Still null, so the failed upload did not leave a url behind.
        assertTrue(user(2).get("profile_photo").isJsonNull)

        a.binding.btnLogGlass.performClick()
        // One glass adds 250 to the hydration bar.
        assertEquals(250, a.binding.pbHydration.progress)
        a.binding.btnSetGoal.performClick()
        dialog().apply { fields().single().setText("3"); press() }
        // A goal of 3 typed in the dialog becomes a bar maximum of 3000, which is the same unit
        // the bar's progress uses.
        assertEquals(3000, a.binding.pbHydration.max)
        // the shortcut's "log a glass" logs one glass, not one more each time the screen is recreated
        val shortcut = Robolectric.buildActivity(ProfileActivity::class.java,
            Intent(TestSupport.app, ProfileActivity::class.java).putExtra("shortcut_action", "log_glass")).setup()
        // 500 is the 250 logged on the first screen plus 250 from this shortcut, so the intake is
        // shared between screens. After recreate it must still be 500.
        assertEquals(500, shortcut.get().binding.pbHydration.progress)
        shortcut.recreate()
        assertEquals(500, shortcut.get().binding.pbHydration.progress)

        // Menu items are fired by id without opening the toolbar menu.
        a.binding.toolbar.menu.performIdentifierAction(R.id.action_share, 0)
        // The phone is the seeded +254700000002 because this test never edits it.
        assertTrue(shared(a).let { it.contains("Name: Cathy Customer") && it.contains("Phone: +254700000002") })
        a.binding.toolbar.menu.performIdentifierAction(R.id.action_qr, 0)
        val qrIntent = shadowOf(a).nextStartedActivity
        // The QR screen is built from the intent the profile started, so it sees exactly the
        // extras the profile sent.
        val qr = Robolectric.buildActivity(ProfileQrActivity::class.java, qrIntent).setup().get()
        assertTrue(texts(qr.window.decorView).containsAll(listOf("Cathy Customer", "+254700000002")))
        qr.v<View>(R.id.btnShareCode).performClick()
        assertTrue(shared(qr).contains("Cathy Customer (+254700000002)"))
    }

    // Addresses

    private fun addFromPicker(a: ManageAddressesActivity, picked: String) {
        // Runs the picker as its own activity from the intent the screen launched. Its result code
        // and intent are then handed back to the screen, which opens its address dialog.
        a.v<View>(R.id.btnAddAddress).performClick()
        val req = shadowOf(a).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AddressPickerActivity::class.java, req.intent).setup().get()
        picker.v<EditText>(R.id.etAddress).setText(picked)
        picker.v<View>(R.id.btnUseAddress).performClick()
        shadowOf(a).receiveResult(req.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun addressesAddEditDeleteAndTheDefault() {
        val a = open(ManageAddressesActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvAddresses)
        until { rv.count() == 1 }
        // One seeded address, marked as the default in its label.
        assertEquals("Home (default)", rv.holder(0).findViewById<TextView>(R.id.tvLabel).text.toString())
        addFromPicker(a, "Sarit Centre, gate B")
        // With the area left empty the dialog refuses on the device, so the toast is checked at
        // once without waiting.
        dialog().apply { press() } // the area left empty: nothing is sent
        assertEquals("Area and address required", toast())
        addFromPicker(a, "Sarit Centre, gate B")
        // The picked text lands in the third field, and fill sets the first two fields, the label
        // and the area.
        dialog().apply { assertEquals("Sarit Centre, gate B", fields()[2].text.toString()); fill("Office", "Westlands"); press() }
        until { rv.count() == 2 }
        assertEquals(2, rows("addresses").size)
        // A second address does not take the default from the first.
        assertFalse(rows("addresses")[1].get("is_default").asBoolean)

        rv.holder(1).findViewById<View>(R.id.btnEdit).performClick()
        // Renames the address to Work and ticks the dialog's only checkbox to make it the default.
        dialog().apply { fill("Work"); views(root()).filterIsInstance<CheckBox>().single().isChecked = true; press() }
        until { rv.holder(1).findViewById<TextView>(R.id.tvLabel).text.toString() == "Work (default)" }
        // Making one address the default removes the mark from the other.
        assertEquals("Home", rv.holder(0).findViewById<TextView>(R.id.tvLabel).text.toString())
        // deleting the default makes the other one the default
        rv.holder(1).findViewById<View>(R.id.btnDelete).performClick()
        dialog().press()
        // Only one address remains, and it has become the default.
        until { rv.count() == 1 && rv.holder(0).findViewById<TextView>(R.id.tvLabel).text.toString() == "Home (default)" }
        rv.holder(0).findViewById<View>(R.id.btnDelete).performClick()
        dialog().press()
        // Deleting the last address hides the list, shows the empty state and leaves the table
        // empty.
        until { rv.visibility == View.GONE }
        assertEquals(View.VISIBLE, a.v<View>(R.id.emptyState).visibility)
        assertTrue(rows("addresses").isEmpty())
    }

    // Notifications

    @Test
    fun notificationsListOpenAndMarkAllRead() {
        val a = open(NotificationsActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvNotifications)
        // Two seeded notifications. The first is unread and shown in bold.
        until { rv.count() == 2 }
        val title = rv.holder(0).findViewById<TextView>(R.id.tvTitle)
        assertEquals("Weekend offer", title.text.toString())
        assertEquals(Typeface.BOLD, title.typeface.style)
        rv.holder(0).performClick()
        // Tapping a row shows its body in a dialog.
        assertTrue(texts(dialog().root()).any { it.startsWith("10% off 20L refills") })
        // marked on the server, and the list reloaded after it (so no reload of two rows is still under way)
        until { rows("notifications").all { it.get("is_read").asBoolean } && rv.holder(0).findViewById<TextView>(R.id.tvTitle).typeface?.isBold != true }
        // A new unread row is written straight to the store, so only a reload of the list can show
        // it.
        insert("notifications", obj("user_id" to 2, "title" to "Refill due", "body" to "Time to refill.", "type" to "reminder", "is_read" to false))
        a.v<View>(R.id.btnMarkAll).performClick()
        // Three rows with all marked read proves that mark-all both updated the server and
        // reloaded the list.
        until { rv.count() == 3 && rows("notifications").all { it.get("is_read").asBoolean } }
        assertEquals(View.GONE, a.v<View>(R.id.emptyState).visibility)
    }

    // Support tickets

    @Test
    fun supportTicketCreateOpenTheThreadAndReply() {
        val a = open(SupportActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvTickets)
        // One ticket is seeded for this customer.
        until { rv.count() == 1 }
        a.v<View>(R.id.btnNewTicket).performClick()
        dialog().apply { fill("No message", "", "", ""); press() } // refused by the backend: no message
        a.v<View>(R.id.btnNewTicket).performClick()
        dialog().apply { fill("Broken seal", "billing", "high", "The seal of my bottle was broken"); press() }
        // After two submissions the list has grown by one, and the toast confirms the second one
        // reached the server.
        until { rv.count() == 2 && toast() == "Ticket submitted" }
        val t = rows("support_tickets").single { it.s("subject") == "Broken seal" }
        // Category and priority come from the second and third fields, the status starts as open,
        // and the owner is the signed-in customer, id 2.
        assertEquals(listOf("billing", "high", "open", "2"), listOf(t.s("category"), t.s("priority"), t.s("status"), t.s("user_id")))
        assertEquals(2, rows("support_tickets").size)
        // The newest ticket is listed first, titled as "#id · subject".
        assertEquals("#${t.s("id")} · Broken seal", rv.holder(0).findViewById<TextView>(R.id.tvSubject).text.toString())

        rv.holder(0).performClick()
        // The thread opens as a dialog with its own message list and composer.
        val thread = dialog().root()
        val msgs = thread.findViewById<RecyclerView>(R.id.rv)
        // The ticket's text becomes the first message of its thread.
        until { msgs.count() == 1 }
        thread.findViewById<EditText>(R.id.etMessage).setText("Any update?")
        thread.findViewById<View>(R.id.btnSend).performClick()
        until { msgs.count() == 2 }
        // Messages are stored in send order under the ticket's id.
        assertEquals(listOf("The seal of my bottle was broken", "Any update?"),
            rows("support_messages").filter { it.s("ticket_id") == t.s("id") }.map { it.s("message") })
        // another user can't read this thread
        TestSupport.signInAs("driver")
        // The route answers 404 rather than 403, so to another user the ticket does not exist.
        assertEquals(404, runBlocking { RetrofitClient.apiService.getTicketMessages(t.get("id").asInt).code() })
    }

    // Contact, FAQ, Terms, Privacy, About, Rate and share

    @Test
    fun contentPagesShowTheirContent() {
        val faq = open(FaqActivity::class.java)
        val box = faq.v<ViewGroup>(R.id.container)
        // Two FAQ entries are loaded.
        until { box.childCount == 2 }
        faq.v<SearchView>(R.id.searchView).setQuery("cash", false)
        // A query keeps only the matching entries, and each entry renders as one "Q: … A: …" text.
        assertEquals(listOf("Q: Can I pay cash?\n\nA: Yes, cash on delivery is accepted."), texts(box))
        faq.v<SearchView>(R.id.searchView).setQuery("nothing like this", false)
        // A query that matches nothing shows the empty view.
        assertEquals(View.VISIBLE, faq.v<View>(R.id.empty).visibility)

        // Changes the cms document before the pages open, so the text they show must come from a
        // fresh read.
        synchronized(store) { store.doc("settings").getAsJsonObject("cms").apply { addProperty("terms_content", "Terms, version 2"); addProperty("privacy_content", "Privacy, version 2") } }
        // Terms, Privacy and About share the static page layout. Its binding is taken from the
        // first child of the content view.
        val body = { a: Activity -> ActivityStaticPageBinding.bind(a.v<ViewGroup>(android.R.id.content).getChildAt(0)).body.text.toString() }
        // Passing null keeps the current session, the customer's.
        val terms = open(TermsActivity::class.java, null)
        until { body(terms) == "Terms, version 2" }
        val privacy = open(PrivacyActivity::class.java, null)
        until { body(privacy) == "Privacy, version 2" }

        val main = open(MainActivity::class.java, null)
        // Drawer items are fired by id. The About screen is then built from the intent
        // MainActivity started.
        main.v<NavigationView>(R.id.navigationDrawer).menu.performIdentifierAction(R.id.drawer_about, 0)
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        until { body(about).endsWith("Clean drinking water for every home.") }

        val contact = open(ContactActivity::class.java, null)
        contact.v<View>(R.id.btnCall).performClick()
        // Call opens the dialer rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, shadowOf(contact).nextStartedActivity.action)
        contact.v<View>(R.id.btnChat).performClick()
        // Chat leads to the support tickets screen.
        assertEquals(SupportActivity::class.java.name, shadowOf(contact).nextStartedActivity.component!!.className)
        val rate = open(RateShareActivity::class.java, null)
        rate.v<View>(R.id.btnShare).performClick()
        assertTrue(shared(rate).contains("try Aqualite"))
    }

    // 6-9. Water reports, drivers online, calls, blocked users

    @Test
    fun waterReportsShowThePublishedOnes() {
        // Adds an inactive report. The list must still count only one, so inactive reports stay
        // hidden.
        insert("water_reports", obj("title" to "Draft", "lab_name" to "X", "test_date" to "2025-03-01", "is_active" to false))
        val a = open(WaterReportsActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvReports)
        until { rv.count() == 1 }
        // The meta line reads "lab · test date".
        assertEquals("KEBS Lab · 2025-01-15", rv.holder(0).findViewById<TextView>(R.id.tvMeta).text.toString())
        rv.holder(0).performClick()
        assertTrue(texts(dialog().root()).any { it.contains("All parameters within limits.") })
    }

    @Test
    fun driversOnlineCallsAndBlockedUsers() {
        val drivers = open(DriversListActivity::class.java)
        val box = drivers.v<ViewGroup>(R.id.container)
        until { box.childCount == 1 }
        // Only the online driver is listed, with name and plate.
        assertTrue(texts(box).single().let { it.contains("Dan Driver") && it.contains("KDA 123A") })
        box.getChildAt(0).performClick()
        // Tapping a driver shows a masked number instead of dialling.
        assertEquals("Call via privacy proxy: +254****04", toast())
        synchronized(store) { store.table("drivers").forEach { it.addProperty("is_online", false) } }
        val none = open(DriversListActivity::class.java, null)
        // With every driver set offline, a freshly opened list shows the empty view.
        until { none.v<View>(R.id.empty).visibility == View.VISIBLE }

        val calls = open(CallsActivity::class.java, null)
        until { calls.v<ViewGroup>(R.id.container).childCount == 2 }
        // A row reads "caller → callee · status · time". This first row also carries the camera
        // icon.
        assertEquals("📹 Sam Seller → Cathy Customer  ·  missed  ·  2025-02-02 16:05", texts(calls.v<ViewGroup>(R.id.container))[0])

        // Blocks user 3 through the API as the signed-in customer, so the list starts with one
        // entry.
        runBlocking { RetrofitClient.apiService.blockUser(mapOf("user_id" to 3)) }
        val blocked = open(BlockedActivity::class.java, null)
        val list = blocked.v<ViewGroup>(R.id.container)
        until { list.childCount == 1 }
        assertEquals("Sam Seller  (seller)", texts(list).single())
        // A long press unblocks: the row is removed on the server, and the empty view appears.
        list.getChildAt(0).performLongClick()
        until { toast() == "Unblocked" && blocked.v<View>(R.id.empty).visibility == View.VISIBLE }
        assertTrue(rows("blocked").isEmpty())
    }

    // Loyalty

    @Test
    fun loyaltyPointsReferralsRedeemShareAndLeaderboard() {
        // Customer 2 has referred user 4, so the referral list holds one row, Dan Driver.
        insert("referrals", obj("referrer_id" to 2, "referred_id" to 4, "code" to "AQ0002"))
        // The expected balance is the sum of customer 2's wallet deltas, read before the screen
        // opens.
        val wallet = rows("wallet_transactions").filter { it.s("customer_id") == "2" }.sumOf { it.get("delta").asDouble }
        val a = open(LoyaltyActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvReferrals)
        // 240 points are seeded for this customer.
        until { a.v<TextView>(R.id.tvPoints).text.toString() == "240 pts" && rv.count() == 1 }
        // In order these are the tier, the balance to two decimals, the customer's own code and
        // the referral count.
        assertEquals(listOf("Bronze", "KES %.2f".format(wallet), "AQ0002", "1 friends referred"),
            listOf(R.id.tvTier, R.id.tvBalance, R.id.tvReferralCode, R.id.tvReferrals).map { a.v<TextView>(it).text.toString() })
        assertEquals("Dan Driver", texts(rv.holder(0)).single())

        // A lower-case code is accepted, so the code match ignores case.
        a.v<EditText>(R.id.etReferral).setText("aq0003")
        a.v<View>(R.id.btnApplyReferral).performClick()
        until { toast() == "Referral applied!" }
        // The code's owner, user 3, is credited exactly REFERRAL_POINTS.
        assertEquals(stubs.AccountRoutes.REFERRAL_POINTS, rows("loyalty_points").filter { it.s("user_id") == "3" }.sumOf { it.get("points").asInt })

        a.v<View>(R.id.btnInvite).performClick()
        // The invite text wraps the customer's own code in asterisks.
        assertTrue(shared(a).contains("*AQ0002*"))
        a.v<View>(R.id.btnRedeem).performClick()
        // Redeem asks for confirmation first, then spends all points.
        dialog().press()
        until { toast() == "Redeemed! Check your wallet." && a.v<TextView>(R.id.tvPoints).text.toString() == "0 pts" }
        // Redeeming the 240 points adds 120 to the wallet, which the last transaction delta
        // confirms.
        until { a.v<TextView>(R.id.tvBalance).text.toString() == "KES %.2f".format(wallet + 120) }
        assertEquals(120.0, rows("wallet_transactions").last { it.s("customer_id") == "2" }.get("delta").asDouble, 0.0)

        a.v<View>(R.id.btnLeaderboard).performClick()
        val board = Robolectric.buildActivity(LoyaltyLeaderboardActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val ranks = board.v<RecyclerView>(R.id.rvLeaderboard)
        until { ranks.count() > 0 }
        // Any row that ends with the customer's name will do, and its rank prefix is not checked.
        assertTrue((0 until ranks.count()).any { texts(ranks.holder(it))[0].endsWith("Cathy Customer") })
    }

    @Test
    fun loyaltyRefusesABadCodeAndAnEmptyRedeem() {
        val a = open(LoyaltyActivity::class.java)
        until { a.v<TextView>(R.id.tvPoints).text.toString() == "240 pts" }
        for (code in listOf("NOPE42", "AQ0002", "AQ0003", "AQ0004")) { // unknown, one's own, then a second code
            ShadowToast.reset()
            a.v<EditText>(R.id.etReferral).setText(code)
            a.v<View>(R.id.btnApplyReferral).performClick()
            until { toast() != null }
            // The code is passed as the assertion message so a failure names it. Only AQ0003 is
            // accepted: NOPE42 is unknown, AQ0002 is the customer's own code, and AQ0004 comes
            // after a code was already applied.
            assertEquals(code, if (code == "AQ0003") "Referral applied!" else "Invalid code", toast())
        }
        // All four attempts together recorded exactly one referral.
        assertEquals(1, rows("referrals").size)
        synchronized(store) { store.table("loyalty_points").clear() }
        TestSupport.signInAs("customer")
        // With no points left, redeeming everything is refused with 422.
        assertEquals(422, runBlocking { RetrofitClient.apiService.redeemLoyalty(mapOf("action" to "all")).code() })
    }

    // Hydration (Compose): its nodes are read and clicked through the screen's semantics

    private fun Activity.nodes(): List<SemanticsNode> =
        views(window.decorView).filterIsInstance<RootForTest>().first().semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    /**
     * Joins every text fragment of the node. Nodes without text give an empty string.
     */
    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }.orEmpty()
    /**
     * Returns the first node whose whole text matches, and throws when none does.
     */
    private fun Activity.node(text: String) = nodes().first { it.text() == text }
    /**
     * Advances the main looper 20 ms per check, so Compose gets frames to recompose before done is
     * read.
     */
    private fun frames(done: () -> Boolean) = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }
    private fun Activity.shows(text: String) = frames { nodes().any { it.text() == text } }

    @Test
    fun hydrationLogsIntakeAndSetsTheGoal() {
        val repo = TestSupport.app.appContainer.hydrationRepository
        val start = runBlocking { repo.status.first() } // the DataStore outlives a test: read where it stands
        val a = open(HydrationActivity::class.java)
        val ml = start.currentIntakeMl
        // The label starts from the stored intake, whatever an earlier test left.
        a.shows("Water today: $ml / ${start.dailyGoalMl} ml")
        // Clicks go through the node's OnClick semantics action rather than a touch event.
        a.node("+250 ml").config[SemanticsActions.OnClick].action!!.invoke()
        a.shows("Water today: ${ml + 250} / ${start.dailyGoalMl} ml")
        val field = a.nodes().first { it.config.getOrNull(SemanticsProperties.EditableText) != null }
        // SetText replaces the goal field's text.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("3000"))
        // Waits until the field shows 3000 before saving, or Set goal would read the old value.
        frames { a.nodes().any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "3000" } }
        a.node("Set goal").config[SemanticsActions.OnClick].action!!.invoke()
        a.shows("Water today: ${ml + 250} / 3000 ml")
        a.node("+500 ml").config[SemanticsActions.OnClick].action!!.invoke()
        // The 250 and 500 taps add up to 750 above the starting intake.
        a.shows("Water today: ${ml + 750} / 3000 ml")
        assertEquals(3000, runBlocking { repo.status.first() }.dailyGoalMl)
        // Restores the old goal, because the DataStore carries over into later tests.
        runBlocking { repo.setGoal(start.dailyGoalMl) }
    }

    // Change password (from Security)

    @Test
    fun changePasswordFromSecurity() {
        val sec = open(SecurityActivity::class.java)
        sec.v<View>(R.id.btnChangePass).performClick()
        // The change screen is built from the intent Security started.
        val a = Robolectric.buildActivity(ChangePasswordActivity::class.java, shadowOf(sec).nextStartedActivity).setup().get()
        val (cur, new, confirm) = listOf(R.id.etCurrentPassword, R.id.etNewPassword, R.id.etConfirmNewPassword).map { a.v<EditText>(it) }
        cur.setText("Customer#2025"); new.setText("Fresh#Water26"); confirm.setText("Fresh#Water27")
        a.binding.btnSavePassword.performClick()
        // A new password and a confirmation that differ are refused before any request, and the
        // error shows on the confirm field.
        assertEquals("Passwords do not match", a.v<TextInputLayout>(R.id.tilConfirmNewPassword).error.toString())
        cur.setText("wrong-one"); confirm.setText("Fresh#Water26")
        a.binding.btnSavePassword.performClick()
        // With a wrong current password the server refuses, and the button is enabled again for
        // another try.
        until { toast() == "Password was not changed" && a.binding.btnSavePassword.isEnabled }
        cur.setText("Customer#2025")
        a.binding.btnSavePassword.performClick()
        // A successful change finishes the screen.
        until { a.isFinishing }
        assertEquals("Password changed. Other devices have been signed out.", toast())
        // The old password no longer logs in, and the new one does.
        assertEquals(401, TestSupport.login("customer@aqualite.local", "Customer#2025").first)
        assertEquals(200, TestSupport.login("customer@aqualite.local", "Fresh#Water26").first)
    }

    // Branches (admin drawer)

    @Test
    fun branchesFromTheAdminDrawerListAddDelete() {
        // Branches are reached from the drawer shown to a super_admin.
        val main = open(MainActivity::class.java, "super_admin")
        main.v<NavigationView>(R.id.navigationDrawer).menu.performIdentifierAction(R.id.drawer_admin_branches, 0)
        val a = Robolectric.buildActivity(BranchesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val rv = a.v<RecyclerView>(R.id.rvItems)
        until { rv.count() == 1 }
        // The second line joins city, address and a user's name with bullets.
        assertEquals(listOf("Nairobi Central", "Nairobi • Moi Avenue 12 • Sam Seller"), texts(rv.holder(0)).take(2))
        a.v<View>(R.id.btnAdd).performClick()
        dialog().apply { fill("Coast", "", "Nyali"); press() } // no city: refused
        a.v<View>(R.id.btnAdd).performClick()
        dialog().apply { fill("Mombasa", "Mombasa", "Nyali Road 3", "4"); press() }
        until { rv.count() == 2 }
        // Branches are stored in the order they were added, and the refused one is absent.
        assertEquals(listOf("Nairobi Central", "Mombasa"), rows("branches").map { it.s("name") })
        assertEquals("Mombasa • Nyali Road 3 • Dan Driver", texts(rv.holder(1))[1])
        // Deletes the first branch after the confirm dialog.
        rv.holder(0).findViewById<View>(R.id.btnDelete).performClick()
        dialog().press()
        until { rv.count() == 1 }
        assertEquals(listOf("Mombasa"), rows("branches").map { it.s("name") })
        // a customer gets no branches
        TestSupport.signInAs("customer")
        // The route answers 403, and the screen then shows its empty state with no rows.
        assertEquals(403, runBlocking { RetrofitClient.apiService.getBranches().code() })
        val denied = open(BranchesActivity::class.java, null)
        until { denied.v<View>(R.id.emptyState).visibility == View.VISIBLE }
        assertEquals(0, denied.v<RecyclerView>(R.id.rvItems).count())
    }
}
