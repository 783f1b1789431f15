/*
 * Robolectric tests that drive the settings, display, notification, delivery, payment, privacy and
 * security screens and the PIN/biometric app lock, then check what each action stored. Preferences
 * are read back through `now()`, which takes the first value of a Flow. Server-side effects are
 * read from the shared backend store, under its lock. Each test starts from `resetDeviceState()`
 * followed by a customer sign-in. Screens are opened by clicking through Settings and re-opening
 * the Intent it started, so the navigation itself is tested as well.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.example.aqualiteapp.features.lock.LockActivity
import com.example.aqualiteapp.features.settings.DeliveryPrefsActivity
import com.example.aqualiteapp.features.settings.DisplayActivity
import com.example.aqualiteapp.features.settings.NotifPrefsActivity
import com.example.aqualiteapp.features.settings.PaymentPrefsActivity
import com.example.aqualiteapp.features.settings.PrivacySettingsActivity
import com.example.aqualiteapp.features.settings.SecurityActivity
import com.example.aqualiteapp.features.settings.SettingsActivity
import com.example.aqualiteapp.utils.SessionManager
import com.google.android.material.chip.ChipGroup
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.obj
import com.example.aqualiteapp.AuthScreens.allowBiometrics
import com.example.aqualiteapp.AuthScreens.fill
import com.example.aqualiteapp.AuthScreens.nextOf
import com.example.aqualiteapp.AuthScreens.open
import com.example.aqualiteapp.AuthScreens.resetDeviceState
import com.example.aqualiteapp.AuthScreens.settle
import com.example.aqualiteapp.AuthScreens.v
import java.io.File

/** Settings, security and the app lock, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * The backend store behind the app's API calls; reads and writes from the test take its
     * monitor so they do not interleave with request handling.
     */
    private val store = TestSupport.backend()
    /**
     * A getter rather than a stored value, so each access reads the container of the current
     * application instance.
     */
    private val prefs get() = TestSupport.app.appContainer.appPreferences
    /**
     * A new SessionManager on every access; it is used only to ask about or clear sign-in state.
     */
    private val session get() = SessionManager(TestSupport.app)

    /**
     * Device state has to be reset before signing in, otherwise the reset could wipe the session
     * the test relies on.
     */
    @Before
    fun clean() {
        resetDeviceState()
        TestSupport.signInAs("customer")
    }

    /**
     * Lets pending background work finish after each test, so it does not spill into the next one.
     */
    @After
    fun done() = settle()

    @Test
    fun settingsFromTheDrawerSaveLanguageThemeAndSwitches() {
        val main = open(MainActivity::class.java)
        // Fires the drawer item as a tap would; the Settings screen it starts is then taken from
        // the started-activity queue by `nextOf` and opened.
        main.v<NavigationView>(R.id.navigationDrawer).menu.performIdentifierAction(R.id.drawer_settings, 0)
        val settings = loaded(open(SettingsActivity::class.java, nextOf(main, SettingsActivity::class.java)))
        // Both switches start on, so one click each turns them off; the wait covers the
        // asynchronous write to preferences.
        settings.v<View>(R.id.switchAnalytics).performClick()
        settings.v<View>(R.id.switchPush).performClick()
        TestSupport.waitUntil { !now(prefs.analyticsEnabled) && !now(prefs.pushEnabled) }
        settings.v<View>(R.id.chipDark).performClick()
        // Choosing dark changes the process-wide default night mode, not only this screen.
        TestSupport.waitUntil { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
        assertEquals("dark", now(prefs.themeMode))

        // A fresh screen must rebuild its checked states from the stored values alone.
        val again = loaded(open(SettingsActivity::class.java))
        assertTrue(again.v<CompoundButton>(R.id.chipDark).isChecked)
        assertFalse(again.v<CompoundButton>(R.id.switchAnalytics).isChecked)
        again.v<View>(R.id.chipSw).performClick()
        // Besides the preference store, the language is written under `language_cache` in plain
        // SharedPreferences, which is what the wait polls.
        TestSupport.waitUntil { appPrefs().getString("language_cache", "") == "sw" }
        assertEquals("sw", now(prefs.language))
        // A newly created activity already has its resources in the chosen locale.
        assertEquals("sw", open(SettingsActivity::class.java).resources.configuration.locales[0].language)
        session.logoutAll() // the next start still reads it after signing out
        assertEquals("sw", appPrefs().getString("language_cache", ""))
    }

    @Test
    fun biometricSignInIsSwitchedOnOnlyAfterAnAuthentication() {
        val settings = loaded(open(SettingsActivity::class.java))
        val sw = settings.v<CompoundButton>(R.id.switchBiometric)
        // With no biometric hardware enrolled, the click only shows a toast and the switch stays
        // off.
        sw.performClick()
        assertEquals(settings.getString(R.string.no_biometric), ShadowToast.getTextOfLatestToast())
        assertFalse(sw.isChecked)
        allowBiometrics()
        sw.performClick()
        TestSupport.waitUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // A failed authentication must turn the switch back off and must not store the setting.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE, "Sensor busy")
        TestSupport.waitUntil { !sw.isChecked }
        assertFalse(now(prefs.biometricEnabled))
        sw.performClick()
        TestSupport.waitUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // Only a successful prompt stores `biometricEnabled` as true.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        TestSupport.waitUntil { now(prefs.biometricEnabled) }
    }

    @Test
    fun notificationPreferencesAreKeptHereAndOnTheServer() {
        runBlocking { prefs.setNotifChat(true) } // on here; the layout's switch starts off
        // The Intent comes from clicking the button in Settings, so the test also checks which
        // screen that button opens.
        val notifs = open(NotifPrefsActivity::class.java, fromSettings(R.id.btnNotifs, NotifPrefsActivity::class.java))
        TestSupport.waitUntil { notifs.v<CompoundButton>(R.id.swOrders).isChecked }
        // `waitUntil` with a condition that never holds fails once its timeout runs out;
        // `runCatching` swallows that failure, so this line just lets 1000 ms of loading pass.
        runCatching { TestSupport.waitUntil(1000) { false } } // the screen reads its other stored values one by one after it
        assertTrue(notifs.v<CompoundButton>(R.id.swChat).isChecked)
        // Checks the server-side row for user 2, the signed-in customer, which must still be
        // absent.
        assertNull(userSetting("notif_chat_enabled")) // showing the stored values sends none of them
        notifs.v<View>(R.id.swPromos).performClick()
        notifs.v<View>(R.id.swDnd).performClick()
        // the screen saves each switch here and on the server side by side
        TestSupport.waitUntil { userSetting("notif_marketing_enabled") == "1" && userSetting("notif_dnd_enabled") == "1" &&
            now(prefs.notifPromos) && now(prefs.notifDnd) }
        // A re-opened screen must show the promos switch as on, read back from what was stored.
        val again = open(NotifPrefsActivity::class.java)
        TestSupport.waitUntil { again.v<CompoundButton>(R.id.swPromos).isChecked }
    }

    @Test
    fun displayKeepsThemeLayoutAndLanguage() {
        val display = open(DisplayActivity::class.java, fromSettings(R.id.btnDisplay, DisplayActivity::class.java))
        // Grid is the layout the screen shows when nothing else has been stored.
        TestSupport.waitUntil { display.v<CompoundButton>(R.id.rbGrid).isChecked }
        display.v<View>(R.id.rbList).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Layout saved" }
        assertEquals("list", now(prefs.layoutMode))
        display.v<View>(R.id.rbPt).performClick()
        // The language goes to the server's `user_settings` row and to both local stores, as the
        // next two assertions show.
        TestSupport.waitUntil { userSetting("language") == "pt" }
        assertEquals("pt", now(prefs.language))
        assertEquals("pt", appPrefs().getString("language_cache", ""))
        assertEquals("pt", open(SettingsActivity::class.java).resources.configuration.locales[0].language)

        val again = open(DisplayActivity::class.java)
        TestSupport.waitUntil { again.v<CompoundButton>(R.id.rbList).isChecked }
        again.v<View>(R.id.rbLight).performClick()
        TestSupport.waitUntil { now(prefs.themeMode) == "light" }
        // Dark, with Settings open beneath: the change rebuilds it, and its restored chips are no choice
        val dark = open(DisplayActivity::class.java, fromSettings(R.id.btnDisplay, DisplayActivity::class.java))
        // Light and list must both be restored before the dark click, so that the rebuild starts
        // from known values.
        TestSupport.waitUntil { dark.v<CompoundButton>(R.id.rbLight).isChecked && dark.v<CompoundButton>(R.id.rbList).isChecked }
        dark.v<View>(R.id.rbDark).performClick()
        TestSupport.waitUntil { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
        runCatching { TestSupport.waitUntil(1000) { false } } // the rebuilt screens read their stored values
        assertEquals("dark", now(prefs.themeMode))
    }

    @Test
    fun deliveryAndPaymentPreferencesAreSaved() {
        val delivery = open(DeliveryPrefsActivity::class.java, fromSettings(R.id.btnDelivery, DeliveryPrefsActivity::class.java))
        // The note is typed into the field and saved with an explicit Save tap; it is not saved on
        // each keystroke.
        fill(delivery, R.id.etNote to "Gate code 42, green route")
        delivery.v<View>(R.id.btnSave).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Saved" }
        assertEquals("Gate code 42, green route", now(prefs.deliveryNote))
        delivery.v<View>(R.id.btnAddresses).performClick()
        // The addresses button must start the address management screen; `nextOf` checks the
        // class.
        nextOf(delivery, ManageAddressesActivity::class.java)
        val reopened = open(DeliveryPrefsActivity::class.java)
        // The saved note is loaded back into the field of a new screen, asynchronously.
        TestSupport.waitUntil { reopened.v<EditText>(R.id.etNote).text.toString() == "Gate code 42, green route" }

        val pay = open(PaymentPrefsActivity::class.java, fromSettings(R.id.btnPayment, PaymentPrefsActivity::class.java))
        // The payment screen shares the layout that has an addresses button but keeps it hidden.
        assertEquals(View.GONE, pay.v<View>(R.id.btnAddresses).visibility)
        // Cash starts checked. Clicking card and then cash leaves card on and cash off, while
        // M-Pesa keeps its stored value.
        TestSupport.waitUntil { pay.v<CompoundButton>(R.id.cbCash).isChecked }
        pay.v<View>(R.id.cbCard).performClick()
        pay.v<View>(R.id.cbCash).performClick()
        // Clears the earlier "Saved" toast from the delivery screen, so the wait below can only
        // pass on this screen's own save.
        ShadowToast.reset()
        pay.v<View>(R.id.btnSave).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Saved" }
        assertTrue(now(prefs.payMpesa) && now(prefs.payCard) && !now(prefs.payCash))
    }

    @Test
    fun privacyShowsTheBlockedCountAndTheChoices() {
        // One row with user 2 as the blocker, so the screen's count reads "1 contacts".
        synchronized(store) { store.insert("blocked", obj("user_id" to 2, "blocked_id" to 3)) }
        val privacy = open(PrivacySettingsActivity::class.java)
        TestSupport.waitUntil { privacy.v<TextView>(R.id.tvBlockedCount).text.toString() == "1 contacts" }
        privacy.v<View>(R.id.rowLastSeen).performClick()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // Picks the third choice of the last-seen dialog, which the row must then show as its
        // value.
        shadowOf(dialog).clickOnItem(2)
        assertEquals("Nobody", privacy.v<TextView>(R.id.tvLastSeenValue).text.toString())
        privacy.v<View>(R.id.rowBlocked).performClick()
        nextOf(privacy, BlockedActivity::class.java)
    }

    @Test
    fun securityTogglesTwoFactorAndShowsTheLoginHistory() {
        // A login with a wrong password adds a failed entry to the history. Signing in again gives
        // the three rows whose first marks are checked below.
        TestSupport.login("customer@aqualite.local", "not-the-password")
        TestSupport.signInAs("customer")
        val security = open(SecurityActivity::class.java, fromSettings(R.id.btnSecurity, SecurityActivity::class.java))
        val rows = security.v<LinearLayout>(R.id.container)
        TestSupport.waitUntil { rows.childCount == 3 }
        // `substringBefore(' ')` keeps just the status mark at the start of each row's text.
        assertEquals(listOf("✅", "❌", "✅"), texts(rows).map { it.substringBefore(' ') })
        security.v<View>(R.id.btn2fa).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "2FA enabled" }
        // Reads the server's user 2 record, whose `two_factor_enabled` flag each toggle flips.
        assertTrue(store.user(2)!!.get("two_factor_enabled").asBoolean)
        security.v<View>(R.id.btn2fa).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "2FA disabled" }
        assertFalse(store.user(2)!!.get("two_factor_enabled").asBoolean)
        synchronized(store) { store.remove("sessions") { true } } // the server forgot this device
        // With every session row gone, the next toggle's request is refused, and the screen shows
        // its failure toast.
        security.v<View>(R.id.btn2fa).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Failed to update 2FA" }
    }

    @Test
    fun securityExportsMyDataToAFile() {
        val security = open(SecurityActivity::class.java)
        security.v<View>(R.id.btnExport).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Exported to ") == true }
        // The toast carries the file path after the fixed prefix, so stripping the prefix gives
        // the file to read.
        val json = File(ShadowToast.getTextOfLatestToast().removePrefix("Exported to ")).readText()
        assertTrue(json.contains("\"email\":\"customer@aqualite.local\"") && json.contains("\"login_history\""))
    }

    @Test
    fun securityDeletesTheAccountOnlyWithAReason() {
        val security = open(SecurityActivity::class.java)
        // "ok" is too short to count as a reason: a toast is shown and user 2 is kept.
        deleteWith(security, "ok")
        assertEquals("Please provide a valid reason", ShadowToast.getTextOfLatestToast())
        assertTrue(store.user(2) != null)
        deleteWith(security, "Moving abroad")
        val login = nextOf(security, LoginActivity::class.java)
        // The login screen is started with `FLAG_ACTIVITY_CLEAR_TASK`, so nothing is left on the
        // back stack behind it.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(store.user(2))
        // The given reason is stored as the only row in `account_deletions`.
        assertEquals("Moving abroad", store.table("account_deletions").single().get("reason").asString)
        assertFalse(session.isLoggedIn())
    }

    @Test
    fun securityChangesThePasswordAndLogsOutEverywhere() {
        // Signing in as the seller first leaves two accounts on the device, which the logout-all
        // at the end must clear.
        TestSupport.signInAs("seller")
        TestSupport.signInAs("customer")
        val security = open(SecurityActivity::class.java)
        security.v<View>(R.id.btnChangePass).performClick()
        val change = open(ChangePasswordActivity::class.java, nextOf(security, ChangePasswordActivity::class.java))
        fill(change, R.id.etCurrentPassword to "Customer#2025", R.id.etNewPassword to "Fresh2025", R.id.etConfirmNewPassword to "Fresh2025")
        change.v<View>(R.id.btnSavePassword).performClick()
        TestSupport.waitUntil { change.isFinishing }
        assertEquals("Password changed. Other devices have been signed out.", ShadowToast.getTextOfLatestToast())
        // `login` returns a pair whose first value is the HTTP status: 401 for the old password
        // and 200 for the new one.
        assertEquals(401, TestSupport.login("customer@aqualite.local", "Customer#2025").first)
        assertEquals(200, TestSupport.login("customer@aqualite.local", "Fresh2025").first)

        security.v<View>(R.id.btnPin).performClick()
        // The PIN button opens the lock screen in setup mode, marked by its `setup` extra.
        assertTrue(nextOf(security, LockActivity::class.java).getBooleanExtra("setup", false))
        security.v<View>(R.id.btnLogoutAll).performClick()
        assertTrue(nextOf(security, LoginActivity::class.java).flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(session.isLoggedIn())
        // Logging out everywhere removes every stored account as well as the active session.
        assertTrue(session.getAccounts().isEmpty())
    }

    @Test
    fun appLockSetsAPinAndUnlocksOnlyWithIt() {
        val settings = loaded(open(SettingsActivity::class.java))
        // Turning on the PIN switch opens the lock screen to create a PIN instead of storing the
        // flag directly.
        settings.v<View>(R.id.switchPin).performClick()
        val setup = open(LockActivity::class.java, nextOf(settings, LockActivity::class.java))
        assertFalse(now(prefs.pinEnabled)) // not before a PIN exists
        assertEquals("Create a PIN", setup.v<TextView>(R.id.tvTitle).text.toString())
        enterPin(setup, "2468")
        TestSupport.waitUntil { setup.isFinishing }
        assertTrue(now(prefs.pinEnabled))

        // Starting the main screen with a PIN enabled must start the lock screen over it.
        val main = AuthScreens.start(MainActivity::class.java)
        val lock = open(LockActivity::class.java, nextOf(main.get(), LockActivity::class.java))
        assertEquals("Unlock Aqualite", lock.v<TextView>(R.id.tvTitle).text.toString())
        enterPin(lock, "12")
        // A 2-digit PIN fails the length check before any comparison, and the toast appears at
        // once.
        assertEquals("PIN must be at least 4 digits", ShadowToast.getTextOfLatestToast())
        enterPin(lock, "8642")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Wrong PIN" }
        // A wrong PIN leaves the lock screen open.
        assertFalse(lock.isFinishing)
        enterPin(lock, "2468")
        TestSupport.waitUntil { lock.isFinishing }
        // back on the main screen, it stays unlocked
        main.pause().stop().restart().start().resume()
        TestSupport.waitUntil(2_000) { true }
        // Drains every activity the main screen started; none of them may be the lock screen.
        generateSequence { shadowOf(main.get()).nextStartedActivity }.forEach {
            assertFalse(it.component!!.className == LockActivity::class.java.name)
        }
    }

    @Test
    fun appLockUnlocksWithBiometricsWhereEnabled() {
        // PIN, PIN lock and biometrics are all stored before the lock screen opens, so it offers
        // the prompt by itself.
        runBlocking { prefs.setPin("2468"); prefs.setPinEnabled(true); prefs.setBiometricEnabled(true) }
        allowBiometrics()
        val lock = open(LockActivity::class.java)
        TestSupport.waitUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        TestSupport.waitUntil { lock.isFinishing }
        // `unlocked` is a shared flag on LockActivity that a successful prompt sets.
        assertTrue(LockActivity.unlocked)
    }

    // ── helpers

    private fun <T> now(flow: Flow<T>): T = runBlocking { flow.first() }

    /**
     * The `AqualitePrefs` SharedPreferences file, which holds `language_cache`.
     */
    private fun appPrefs() = TestSupport.app.getSharedPreferences("AqualitePrefs", Context.MODE_PRIVATE)

    /**
     * The server-side value of one setting of user 2, the signed-in customer, or null when there
     * is no such row.
     */
    private fun userSetting(key: String): String? = synchronized(store) {
        store.where("user_settings") { it.get("user_id").asInt == 2 && it.get("key").asString == key }.firstOrNull()?.get("value")?.asString
    }

    /** SettingsActivity once its stored values are shown (its listeners act only then). */
    private fun loaded(s: SettingsActivity): SettingsActivity {
        // A checked language chip shows that the stored values have been applied.
        TestSupport.waitUntil { s.v<ChipGroup>(R.id.chipGroupLang).checkedChipId != View.NO_ID }
        return s
    }

    /** Opens Settings, clicks [button] and returns the intent of the screen it starts. */
    private fun fromSettings(button: Int, cls: Class<out Activity>): Intent {
        // The Settings screen is opened fresh for each call, and the clicked button's Intent is
        // taken from its started-activity queue.
        val settings = open(SettingsActivity::class.java)
        settings.v<View>(button).performClick()
        return nextOf(settings, cls)
    }

    /**
     * Types the reason into the delete dialog and confirms. It then idles the main looper so the
     * dialog's result has been handled before the caller asserts.
     */
    private fun deleteWith(security: Activity, reason: String) {
        security.v<View>(R.id.btnDeleteAccount).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's text field is found by searching its view tree, since its id is not used.
        findEdit(dialog.window!!.decorView)!!.setText(reason)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search that returns the first EditText under `v`, or null when there is none.
     */
    private fun findEdit(v: View): EditText? = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }

    /**
     * Types a PIN and confirms it. The caller decides whether to wait, because the short-PIN check
     * answers at once and the others do not.
     */
    private fun enterPin(lock: Activity, pin: String) {
        fill(lock, R.id.etPin to pin)
        lock.v<View>(R.id.btnConfirm).performClick()
    }
}
