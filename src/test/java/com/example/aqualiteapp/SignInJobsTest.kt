/*
 * Drives the app's start, onboarding and sign-in screens under Robolectric and checks each outcome
 * on the screen, in the session and in the backend's tables. Each test opens screens with open(),
 * follows their launches with nextOf(), types with fill() and clicks the real views. Asynchronous
 * answers are awaited through TestSupport.waitUntil, keyed on a toast, an error text or a button
 * state. AuthScreens keeps the opened controllers and the device-wide settings, and clears them
 * before and after every test so no state leaks between tests.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.example.aqualiteapp.data.local.AppPreferences
import com.example.aqualiteapp.features.lock.LockActivity
import com.example.aqualiteapp.fragments.HomeFragment
import com.example.aqualiteapp.utils.SessionManager
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale
import com.example.aqualiteapp.AuthScreens.allowBiometrics
import com.example.aqualiteapp.AuthScreens.fill
import com.example.aqualiteapp.AuthScreens.nextOf
import com.example.aqualiteapp.AuthScreens.open
import com.example.aqualiteapp.AuthScreens.resetDeviceState
import com.example.aqualiteapp.AuthScreens.settle
import com.example.aqualiteapp.AuthScreens.v

/** Start, onboarding and sign-in, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    /**
     * The backend's data; tests read its tables and edit its settings document directly.
     */
    private val store = TestSupport.backend()
    /**
     * A getter, so each use builds a fresh SessionManager and reads what is stored at that moment.
     */
    private val session get() = SessionManager(TestSupport.app)

    /**
     * Runs before every test: clears the DataStore settings, relocks, turns biometrics off and
     * resets night mode and locale.
     */
    @Before
    fun clean() = resetDeviceState()

    /**
     * Lets pending DataStore writes finish and destroys this test's screens before the next test
     * starts.
     */
    @After
    fun done() = settle()

    @Test
    fun startRoutesAFirstRunThroughOnboardingToLoginAndASessionToMain() {
        // On a first run, with no onboarding flag and no session, the splash must start onboarding
        // rather than login.
        val onboarding = nextOf(open(SplashActivity::class.java), OnboardingActivity::class.java)
        val pages = open(OnboardingActivity::class.java, onboarding)
        val next = pages.v<TextView>(R.id.btnNext)
        // Two advances reach the last page, where the button's label changes; the third click
        // finishes onboarding.
        next.performClick(); next.performClick()
        assertEquals("Get started", next.text.toString())
        next.performClick()
        nextOf(pages, LoginActivity::class.java)
        // Finishing onboarding writes this flag to the app's SharedPreferences, which is what
        // later splashes check.
        assertTrue(prefs().getBoolean("onboarding_complete", false))

        // With the flag set and no session, a fresh splash skips onboarding and goes straight to
        // login.
        nextOf(open(SplashActivity::class.java), LoginActivity::class.java)
        TestSupport.signInAs("customer")
        nextOf(open(SplashActivity::class.java), MainActivity::class.java)
        // signing out keeps what the device already went through
        session.logoutAll()
        // After logoutAll, the flag still holds, so the splash picks login, not onboarding.
        nextOf(open(SplashActivity::class.java), LoginActivity::class.java)
    }

    @Test
    fun passwordSignInSavesTheSessionAndOpensTheRolesLanding() {
        val login = open(LoginActivity::class.java)
        // signIn only fills the two fields and clicks; everything after it happens asynchronously.
        signIn(login, "customer@aqualite.local", "Customer#2025")
        val main = open(MainActivity::class.java, nextOf(login, MainActivity::class.java))
        // Login finishes itself once it has started Main, so Back cannot return to it.
        assertTrue(login.isFinishing)
        assertEquals(2, session.getUserId())
        assertEquals("customer", session.getRole())
        // The sign-in must also have written a row to the backend's sessions table for user 2.
        assertTrue(store.where("sessions") { it.get("user_id").asInt == 2 }.isNotEmpty())
        // The customer role lands on HomeFragment in the main container.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is HomeFragment)
    }

    @Test
    fun loginRefusesEmptyFieldsAndShowsTheServersAnswers() {
        val login = open(LoginActivity::class.java)
        login.v<View>(R.id.btnLogin).performClick()
        // Both fields are checked locally, and each gets its own error.
        assertEquals("Email or phone number is required", login.v<TextInputLayout>(R.id.tilEmail).error)
        assertEquals("Password is required", login.v<TextInputLayout>(R.id.tilPassword).error)
        // No lock row was written, so empty input never reaches the server.
        assertTrue(store.table("login_locks").isEmpty())

        signIn(login, "customer@aqualite.local", "wrong-pass1")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid email or password" }
        // One wrong attempt leaves 4 of 5. The password field keeps the wrong text, so each click
        // below fails again.
        assertEquals("Wrong credentials. 4/5 attempts left.", login.v<TextInputLayout>(R.id.tilPassword).error)
        repeat(4) {
            // The button is disabled while a request runs, so each click waits for it to come back
            // on; after four more (five in all) the account locks.
            TestSupport.waitUntil { login.v<View>(R.id.btnLogin).isEnabled }
            login.v<View>(R.id.btnLogin).performClick()
        }
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Account locked for 15m 0s" }
        // While locked, the button stays disabled.
        assertFalse(login.v<View>(R.id.btnLogin).isEnabled)
        assertFalse(session.isLoggedIn())
    }

    @Test
    fun addAccountKeepsTheAccountsAlreadySignedIn() {
        TestSupport.signInAs("customer")
        // add_account_mode keeps login open even though a session already exists.
        val login = open(LoginActivity::class.java, Intent().putExtra("add_account_mode", true))
        assertFalse(login.isFinishing)
        assertEquals("Add account", login.v<TextView>(R.id.btnLogin).text.toString())
        signIn(login, "seller@aqualite.local", "Seller#2025")
        nextOf(login, MainActivity::class.java)
        // The accounts list keeps the first account and appends the new one in sign-in order; the
        // new one becomes active.
        assertEquals(listOf(2, 3), session.getAccounts().map { it.id })
        assertEquals("seller", session.getRole())
    }

    @Test
    fun biometricEnrolmentIsOfferedOnTheLoginScreenBeforeMainOpens() {
        // Makes BiometricManager report that the device can authenticate, which is what triggers
        // the enrolment offer.
        allowBiometrics()
        val login = open(LoginActivity::class.java)
        signIn(login, "customer@aqualite.local", "Customer#2025")
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(login.isFinishing)
        // While the dialog is up, no screen has been started: Main waits for the offer to be
        // answered.
        assertNull(shadowOf(login).peekNextStartedActivity())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // Only after the prompt succeeds does login start Main and finish.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        nextOf(login, MainActivity::class.java)
        assertTrue(login.isFinishing)
    }

    @Test
    fun registerCreatesTheAccountAndSignsIn() {
        val login = open(LoginActivity::class.java)
        login.v<View>(R.id.btnRegister).performClick()
        val reg = open(RegisterActivity::class.java, nextOf(login, RegisterActivity::class.java))
        // Phone is typed without a country code; the picker supplies it.
        fill(reg, R.id.etFullName to "Rita Reg", R.id.etEmail to "rita@mail.test", R.id.etPhone to "712345678",
            R.id.etPassword to "Water2025", R.id.etConfirmPassword to "Water2025")
        reg.v<View>(R.id.btnRegister).performClick()
        val main = nextOf(reg, MainActivity::class.java)
        // CLEAR_TASK drops register and login from the back stack.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val u = store.userByLogin("rita@mail.test")!!
        // The server stores the phone exactly as the picker formats it, with a plus and the
        // country code.
        assertEquals(reg.v<CountryCodePicker>(R.id.ccp).fullNumberWithPlus, u.get("phone").asString)
        assertEquals(u.get("id").asInt, session.getUserId())
        assertEquals("Rita Reg", session.getUserName())
    }

    @Test
    fun registerChecksEveryFieldAndMapsTheServersConflict() {
        val reg = open(RegisterActivity::class.java)
        reg.v<View>(R.id.btnRegister).performClick()
        // An empty submit marks these four layouts; the confirm field is checked only against the
        // password.
        listOf(R.id.tilFullName, R.id.tilEmail, R.id.tilPhone, R.id.tilPassword).forEach {
            assertTrue(reg.v<TextInputLayout>(it).error != null)
        }
        fill(reg, R.id.etFullName to "Cathy Again", R.id.etEmail to "customer@aqualite.local", R.id.etPhone to "712345678",
            R.id.etPassword to "Water2025", R.id.etConfirmPassword to "Water2026")
        reg.v<View>(R.id.btnRegister).performClick()
        // The mismatch is caught locally, before any request.
        assertEquals("Passwords do not match", reg.v<TextInputLayout>(R.id.tilConfirmPassword).error)
        fill(reg, R.id.etConfirmPassword to "Water2025")
        reg.v<View>(R.id.btnRegister).performClick()
        // The server's duplicate-email answer is mapped onto the email field rather than shown as
        // a toast.
        TestSupport.waitUntil { reg.v<TextInputLayout>(R.id.tilEmail).error == "This email is already registered" }
        // The user count is unchanged by the refused registration, and no one is signed in.
        assertEquals(4, store.table("users").size)
        assertFalse(session.isLoggedIn())
    }

    @Test
    fun otpSignInOfANewNumberCompletesTheProfile() {
        val login = open(LoginActivity::class.java)
        login.v<View>(R.id.btnOtpLogin).performClick()
        val otp = open(OtpLoginActivity::class.java, nextOf(login, OtpLoginActivity::class.java))
        // sendCode returns the number in the form the app sent, which is also how the new user's
        // phone is stored.
        val phone = sendCode(otp, "711222333")
        // The code is read back from the toast that shows it.
        fill(otp, R.id.etOtpCode to codeFromToast())
        otp.v<View>(R.id.btnVerifyOtp).performClick()
        // An unknown number creates a user at verification and signs in, then asks for a profile.
        val profile = open(CompleteProfileActivity::class.java, nextOf(otp, CompleteProfileActivity::class.java))
        val id = store.userByLogin(phone)!!.get("id").asInt
        assertEquals(id, session.getUserId())
        // a wrong code for another number (none was requested): refused, and the stored phone stays
        fill(profile, R.id.etFullName to "Otto Otp", R.id.etPhone to "711999888", R.id.etOtp to "000000")
        profile.v<View>(R.id.btnSave).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid or expired code" }
        assertFalse(profile.isFinishing)
        assertEquals(phone, store.user(id)!!.get("phone").asString)
        // Keeping the stored phone and leaving the code empty lets the save go through without a
        // new code.
        fill(profile, R.id.etFullName to "Otto Otp", R.id.etEmail to "otto@mail.test", R.id.etPhone to "711222333", R.id.etOtp to "")
        profile.v<View>(R.id.btnSave).performClick()
        nextOf(profile, MainActivity::class.java)
        assertEquals("Otto Otp", store.user(id)!!.get("full_name").asString)
        assertEquals("otto@mail.test", store.user(id)!!.get("email").asString)
        assertEquals("Otto Otp", session.getUserName())
    }

    @Test
    fun otpSignInOfAKnownNumberOpensMainAndWrongInputIsRefused() {
        val otp = open(OtpLoginActivity::class.java)
        otp.v<View>(R.id.btnSendOtp).performClick()
        // An empty number is refused locally.
        assertEquals("Enter a valid phone number", otp.v<TextInputLayout>(R.id.tilPhone).error)
        // Picks the country by calling code so that the full number matches the existing account
        // with id 2.
        otp.v<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(254)
        sendCode(otp, "700000002")
        // A two-digit code is refused before any request.
        fill(otp, R.id.etOtpCode to "12")
        otp.v<View>(R.id.btnVerifyOtp).performClick()
        assertEquals("Enter the code you received", otp.v<TextInputLayout>(R.id.tilOtpCode).error)
        val code = codeFromToast()
        // Chooses a six-digit code that is certainly different from the real one.
        fill(otp, R.id.etOtpCode to if (code == "000000") "111111" else "000000")
        otp.v<View>(R.id.btnVerifyOtp).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid code" }
        assertFalse(session.isLoggedIn())
        fill(otp, R.id.etOtpCode to code)
        otp.v<View>(R.id.btnVerifyOtp).performClick()
        nextOf(otp, MainActivity::class.java)
        // A known number signs in as its existing user and skips profile completion.
        assertEquals(2, session.getUserId())
    }

    @Test
    fun forgotPasswordSendsTheResetLink() {
        val login = open(LoginActivity::class.java)
        login.v<View>(R.id.tvForgotPassword).performClick()
        val forgot = open(ForgotPasswordActivity::class.java, nextOf(login, ForgotPasswordActivity::class.java))
        fill(forgot, R.id.etEmail to "not-an-email")
        forgot.v<View>(R.id.btnSendReset).performClick()
        // Format is checked locally first.
        assertEquals("Enter a valid email address", forgot.v<TextInputLayout>(R.id.tilEmail).error)
        fill(forgot, R.id.etEmail to "nobody@mail.test")
        forgot.v<View>(R.id.btnSendReset).performClick()
        // An unknown address fails on the server; the screen stays open so the user can correct
        // it.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Could not send reset link" }
        assertFalse(forgot.isFinishing)
        fill(forgot, R.id.etEmail to "customer@aqualite.local")
        forgot.v<View>(R.id.btnSendReset).performClick()
        TestSupport.waitUntil { forgot.isFinishing }
        assertEquals("Reset link sent to customer@aqualite.local", ShadowToast.getTextOfLatestToast())
        // Exactly one reset row is written, for user 2.
        assertEquals(listOf(2), store.table("password_resets").map { it.get("user_id").asInt })
    }

    @Test
    fun facebookSignInRunsTheAppsPathFromTheSdksAnswer() {
        val login = open(LoginActivity::class.java)
        // Delivers a token for a token the backend has not linked yet.
        facebookAnswers(login, "fb-token-new")
        // An unlinked token creates a link row and a new user, who must complete the profile.
        nextOf(login, CompleteProfileActivity::class.java)
        val link = store.table("social_accounts").single { it.get("token").asString == "fb-token-new" }
        assertEquals(link.get("user_id").asInt, session.getUserId())

        session.logoutAll()
        val reg = open(RegisterActivity::class.java)
        // The register screen handles the Facebook result too; a token already linked signs in as
        // that user and goes to Main.
        facebookAnswers(reg, "fb-token-cathy")
        nextOf(reg, MainActivity::class.java)
        assertEquals(2, session.getUserId())
        assertEquals("Cathy Customer", session.getUserName())
    }

    @Test
    fun socialSignInSaysWhenAProviderIsNotConfiguredOrCancelled() {
        val login = open(LoginActivity::class.java)
        // With no provider configured, each button only shows a toast.
        login.v<View>(R.id.btnGoogle).performClick()
        assertEquals("Google sign-in is not configured", ShadowToast.getTextOfLatestToast())
        login.v<View>(R.id.btnFacebook).performClick()
        assertEquals("Facebook sign-in is not configured", ShadowToast.getTextOfLatestToast())
        // A cancelled SDK result still reaches the screen through onActivityResult and is reported
        // as cancelled.
        shadowOf(login).callOnActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED,
            Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createCancelResult(fbRequest(), "cancelled")))
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Facebook sign-in cancelled" }
        // The table still holds a single link, so the cancel linked nothing and signed no one in.
        assertTrue(store.table("social_accounts").size == 1)
        assertFalse(session.isLoggedIn())
    }

    @Test
    fun maintenanceSendsSignedInUsersToTheMaintenanceScreen() {
        // The flag is stored as the string "1" or "0", matching what the app reads.
        maintenance("1")
        TestSupport.signInAs("customer")
        val main = open(MainActivity::class.java)
        // BaseActivity's gate and MainActivity's own both answer, each clearing the task: one screen remains
        val gates = List(2) { nextOf(main, MaintenanceActivity::class.java) }
        // Both launches carry CLEAR_TASK, so whichever lands last leaves a single screen.
        assertTrue(gates.all { it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 })
        val gate = open(MaintenanceActivity::class.java, gates[0])
        // The contact is loaded asynchronously, so the test waits for it before reading the
        // message.
        TestSupport.waitUntil { gate.v<TextView>(R.id.btnEmergencyContact).text.contains("+254700000000") }
        assertEquals("We are improving Aqualite. We will be back shortly.", gate.v<TextView>(R.id.tvMaintenanceMessage).text.toString())
        gate.v<View>(R.id.btnRetry).performClick()
        // Retrying while the flag is on only shows this toast and stays on the screen.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "System is still undergoing maintenance. Please try again soon." }
        maintenance("0")
        gate.v<View>(R.id.btnRetry).performClick()
        // Once the flag is off, retry goes back to Main.
        nextOf(gate, MainActivity::class.java)
    }

    @Test
    fun superAdminPassesMaintenanceAndSeesTheAdminNotice() {
        maintenance("1")
        TestSupport.signInAs("super_admin")
        val main = open(MainActivity::class.java)
        // Collects the text of every view under the decor view and waits until the notice appears.
        TestSupport.waitUntil { texts(main.window.decorView).contains("Admin mode — drag handles enabled") }
        // Drains every launch Main made; none may be the maintenance screen.
        generateSequence { shadowOf(main).nextStartedActivity }.forEach {
            assertFalse(it.component!!.className == MaintenanceActivity::class.java.name)
        }
    }

    // ── helpers

    private fun prefs() = TestSupport.app.getSharedPreferences("AqualitePrefs", Context.MODE_PRIVATE)

    /**
     * Takes the store's monitor so the edit does not interleave with other code that synchronizes
     * on the same store.
     */
    private fun maintenance(on: String) = synchronized(store) {
        store.doc("settings").getAsJsonObject("global").addProperty("maintenance_enabled", on)
    }

    private fun signIn(login: Activity, email: String, password: String) {
        fill(login, R.id.etEmail to email, R.id.etPassword to password)
        login.v<View>(R.id.btnLogin).performClick()
    }

    /** Types the number, asks for a code and waits for it; the number as the app sends it. */
    private fun sendCode(otp: Activity, digits: String): String {
        fill(otp, R.id.etPhone to digits)
        otp.v<View>(R.id.btnSendOtp).performClick()
        // Waits for the toast that carries the code; its text begins with "Code: ".
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Code: ") == true }
        // Read after sending, so the picker's country is the one the request used.
        return otp.v<CountryCodePicker>(R.id.ccp).fullNumberWithPlus
    }

    /**
     * Strips the prefix and keeps text up to the first space, so "Code: 123456 sent" gives
     * "123456".
     */
    private fun codeFromToast() = ShadowToast.getTextOfLatestToast().removePrefix("Code: ").substringBefore(' ')

    /**
     * Same permissions as the token below; used for both the token and the cancel results.
     */
    private fun fbRequest() = LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, setOf("email", "public_profile"),
        DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-id")

    /** What the Facebook SDK hands the screen after its login activity: a token for the requested permissions. */
    private fun facebookAnswers(screen: Activity, token: String) {
        // No expiry or refresh dates are passed.
        val t = AccessToken(token, FacebookSdk.getApplicationId(), "fb-user", listOf("email", "public_profile"), null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // The SDK's login request code routes the result to the screen's Facebook callback, as the
        // SDK's own login activity would.
        shadowOf(screen).callOnActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK,
            Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(fbRequest(), t)))
    }
}

// ── shared with SettingsJobsTest

internal object AuthScreens {

    /**
     * Every controller built here, so settle() can tear down exactly the screens this test opened.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * A given intent is copied and retargeted at cls with the app context, keeping its extras and
     * flags; setup() drives the activity through create, start and resume.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent?.let { Intent(it).setClass(TestSupport.app, cls) }).also { opened += it }.setup()

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = start(cls, intent).get()

    /** Waits for [from] to start its next screen, checks it is [cls] and returns its intent. */
    fun nextOf(from: Activity, cls: Class<out Activity>): Intent {
        TestSupport.waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return next
    }

    /** Whether the device has a sensor and an enrolled finger (the BiometricManager's answer). */
    fun allowBiometrics(can: Boolean = true) =
        Shadow.extract<ShadowBiometricManager>(TestSupport.app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(can)

    /**
     * An unchecked cast: a wrong T or a missing id fails only where the view is used.
     */
    fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /**
     * Every id must be an EditText; fields are set in the order given.
     */
    fun fill(a: Activity, vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> a.v<EditText>(id).setText(text) }

    @Suppress("UNCHECKED_CAST")
    private fun settingsStore() = AppPreferences::class.java.getDeclaredField("store").apply { isAccessible = true }
        .get(TestSupport.app.appContainer.appPreferences) as DataStore<Preferences>

    /** Edits the DataStore settings from the main thread, which keeps running until the edit is done: an edit queued
     *  before this one runs its change there. */
    private fun editSettings(change: (MutablePreferences) -> Unit) {
        // Launched on the main dispatcher, where the screens' own edits also run.
        val edit = CoroutineScope(Dispatchers.Main).launch { settingsStore().edit(change) }
        // Blocks the test until the edit job completes.
        TestSupport.waitUntil { edit.isCompleted }
    }

    /** Puts back what the device keeps between tests of one run: the DataStore settings, the lock, night mode, locale. */
    fun resetDeviceState() {
        // Settings go first, so the lock and theme below start from empty preferences.
        editSettings { it.clear() }
        // A shared static flag, so one test's unlock would otherwise carry over to the next.
        LockActivity.unlocked = false
        allowBiometrics(false)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        Locale.setDefault(Locale.US)
    }

    /**
     * Lets the screens' DataStore writes finish: an edit runs its change on the caller's (main) thread while it holds
     * the store's lock, and a test that ends first leaves the lock held for the rest of the run.
     */
    fun settle() {
        // An empty edit queues behind the screens' pending writes, so its completion means theirs
        // are done.
        editSettings { }
        // the screens end with the test, so later theme and locale changes leave them alone
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        // Cleared so the next test does not tear down these controllers again.
        opened.clear()
        resetDeviceState() // nor do the settings and the lock reach later tests of the run
    }
}
