/*
 * Stores app settings in one Preferences DataStore. Each setting is exposed as a Flow that falls
 * back to a default when the key is absent, and has a suspend setter that writes through
 * store.edit. The PIN is never written as entered: setPin stores a salted PBKDF2 hash in the form
 * "v1$salt$hash". verifyPin accepts that format and also a plain stored value, which it rewrites
 * into the hashed form once it matches. Last location has a setter here but no reading flow.
 */
package com.example.aqualiteapp.data.local

import android.content.Context
import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Declared at top level so every AppPreferences instance shares one DataStore for this file name,
 * because DataStore does not allow two active instances on the same file.
 */
private val Context.settingsStore by preferencesDataStore(name = "aqualite_settings")

class AppPreferences(private val context: Context) {
    private val store: DataStore<Preferences> = context.settingsStore

    // Each flow emits whenever the store's data emits. "system" and "en-GB" are the values used
    // until a setter writes the key.
    val themeMode: Flow<String> = store.data.map { it[KEY_THEME] ?: "system" }
    val language: Flow<String> = store.data.map { it[KEY_LANGUAGE] ?: "en-GB" }
    val biometricEnabled: Flow<Boolean> = store.data.map { it[KEY_BIOMETRIC_ENABLED] ?: false }
    val pinEnabled: Flow<Boolean> = store.data.map { it[KEY_PIN_ENABLED] ?: false }
    val onboarded: Flow<Boolean> = store.data.map { it[KEY_ONBOARDED] ?: false }
    val fcmToken: Flow<String?> = store.data.map { it[KEY_FCM_TOKEN] }

    // Analytics and push count as on until the user turns them off.
    val analyticsEnabled: Flow<Boolean> = store.data.map { it[KEY_ANALYTICS_ENABLED] ?: true }
    val pushEnabled: Flow<Boolean> = store.data.map { it[KEY_PUSH_ENABLED] ?: true }

    // Notification preferences flows
    val notifOrders: Flow<Boolean> = store.data.map { it[KEY_NOTIF_ORDERS] ?: true }
    val notifChat: Flow<Boolean> = store.data.map { it[KEY_NOTIF_CHAT] ?: true }
    // Promos and do-not-disturb default to off, while the other notification kinds default to on.
    val notifPromos: Flow<Boolean> = store.data.map { it[KEY_NOTIF_PROMOS] ?: false }
    val notifPayments: Flow<Boolean> = store.data.map { it[KEY_NOTIF_PAYMENTS] ?: true }
    val notifDelivery: Flow<Boolean> = store.data.map { it[KEY_NOTIF_DELIVERY] ?: true }
    val notifDnd: Flow<Boolean> = store.data.map { it[KEY_NOTIF_DND] ?: false }

    // Delivery and payment
    val deliveryNote: Flow<String> = store.data.map { it[KEY_DELIVERY_NOTE] ?: "" }
    // The payment flags are independent booleans, so nothing here stops all three from being
    // false.
    val payMpesa: Flow<Boolean> = store.data.map { it[KEY_PAY_MPESA] ?: true }
    val payCard: Flow<Boolean> = store.data.map { it[KEY_PAY_CARD] ?: false }
    val payCash: Flow<Boolean> = store.data.map { it[KEY_PAY_CASH] ?: true }

    // Appearance prefs
    val layoutMode: Flow<String> = store.data.map { it[KEY_LAYOUT_MODE] ?: "grid" }
    // Null means no custom colour is set. setBrandColors removes the key to return to this state.
    val themePrimary: Flow<String?> = store.data.map { it[KEY_THEME_PRIMARY] }
    val themeAccent: Flow<String?> = store.data.map { it[KEY_THEME_ACCENT] }

    suspend fun setThemeMode(mode: String) = store.edit { it[KEY_THEME] = mode }
    suspend fun setLanguage(code: String) = store.edit { it[KEY_LANGUAGE] = code }
    suspend fun setBiometricEnabled(enabled: Boolean) = store.edit { it[KEY_BIOMETRIC_ENABLED] = enabled }
    suspend fun setPinEnabled(enabled: Boolean) = store.edit { it[KEY_PIN_ENABLED] = enabled }

    // A new salt is drawn on every call, so storing the same PIN twice gives two different
    // strings.
    suspend fun setPin(pin: String) =
        store.edit { it[KEY_PIN] = hashPin(pin) }

    suspend fun verifyPin(pin: String): Boolean {
        // Reads a single snapshot. With no PIN stored, this returns false whatever pinEnabled
        // says.
        val stored = store.data.first()[KEY_PIN] ?: return false
        if (stored.startsWith("v1$")) {
            // Standard Base64 never contains '$', so a valid value splits into exactly "v1", salt
            // and hash.
            val parts = stored.split('$')
            if (parts.size != 3) return false
            val salt = Base64.decode(parts[1], Base64.NO_WRAP)
            val hash = Base64.decode(parts[2], Base64.NO_WRAP)
            // MessageDigest.isEqual takes the same time wherever the bytes differ, so timing does
            // not reveal how much of the hash matched.
            return MessageDigest.isEqual(hash, derivePin(pin, salt))
        }

        // Plain-text stored pin: compare directly and re-store it hashed on success.
        val ok = stored == pin
        // After this write, later calls take the "v1$" path.
        if (ok) setPin(pin)
        return ok
    }

    private fun hashPin(pin: String): String {
        // 16 random bytes encode to 24 Base64 characters, and the 32-byte hash encodes to 44. The
        // stored string is therefore 3 + 24 + 1 + 44 = 72 characters.
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val derived = derivePin(pin, salt)
        return "v1$" +
            Base64.encodeToString(salt, Base64.NO_WRAP) + "$" +
            Base64.encodeToString(derived, Base64.NO_WRAP)
    }

    // Derives 256 bits (32 bytes) with 120,000 iterations of HMAC-SHA256. Changing the iteration
    // count or length makes every existing stored hash fail verification, because these values are
    // not recorded in the "v1" string.
    private fun derivePin(pin: String, salt: ByteArray): ByteArray {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val spec = PBEKeySpec(pin.toCharArray(), salt, 120_000, 256)
        return factory.generateSecret(spec).encoded
    }
    suspend fun setOnboarded(value: Boolean) = store.edit { it[KEY_ONBOARDED] = value }
    suspend fun setFcmToken(token: String) = store.edit { it[KEY_FCM_TOKEN] = token }

    suspend fun setAnalyticsEnabled(on: Boolean) = store.edit { it[KEY_ANALYTICS_ENABLED] = on }
    suspend fun setPushEnabled(on: Boolean) = store.edit { it[KEY_PUSH_ENABLED] = on }

    // Both coordinates are written in one edit transaction, so a reader never sees one updated
    // without the other.
    suspend fun setLastLocation(lat: String, lng: String) =
        store.edit { it[KEY_LOCATION_LAT] = lat; it[KEY_LOCATION_LNG] = lng }

    // small helper to read the current FCM token (non-flow)
    suspend fun getFcmToken(): String? = store.data.first()[KEY_FCM_TOKEN]

    // Notification setters
    suspend fun setNotifOrders(v: Boolean) = store.edit { it[KEY_NOTIF_ORDERS] = v }
    suspend fun setNotifChat(v: Boolean) = store.edit { it[KEY_NOTIF_CHAT] = v }
    suspend fun setNotifPromos(v: Boolean) = store.edit { it[KEY_NOTIF_PROMOS] = v }
    suspend fun setNotifPayments(v: Boolean) = store.edit { it[KEY_NOTIF_PAYMENTS] = v }
    suspend fun setNotifDelivery(v: Boolean) = store.edit { it[KEY_NOTIF_DELIVERY] = v }
    suspend fun setNotifDnd(v: Boolean) = store.edit { it[KEY_NOTIF_DND] = v }

    // Delivery & payment setters
    suspend fun setDeliveryNote(v: String) = store.edit { it[KEY_DELIVERY_NOTE] = v }
    suspend fun setPayMpesa(v: Boolean) = store.edit { it[KEY_PAY_MPESA] = v }
    suspend fun setPayCard(v: Boolean) = store.edit { it[KEY_PAY_CARD] = v }
    suspend fun setPayCash(v: Boolean) = store.edit { it[KEY_PAY_CASH] = v }

    // Appearance setters
    suspend fun setLayoutMode(mode: String) = store.edit { it[KEY_LAYOUT_MODE] = mode }
    // Passing null for a colour deletes its key instead of storing a value, so themePrimary or
    // themeAccent then emits null.
    suspend fun setBrandColors(primary: String?, accent: String?) =
        store.edit {
            if (primary != null) it[KEY_THEME_PRIMARY] = primary else it.remove(KEY_THEME_PRIMARY)
            if (accent != null) it[KEY_THEME_ACCENT] = accent else it.remove(KEY_THEME_ACCENT)
        }

    // These strings are the names stored on disk. Renaming one leaves the old value unread and
    // falls back to the default.
    companion object {
        val KEY_THEME = stringPreferencesKey("theme_mode")
        val KEY_LANGUAGE = stringPreferencesKey("language")
        val KEY_BIOMETRIC_ENABLED = booleanPreferencesKey("biometric_enabled")
        val KEY_PIN_ENABLED = booleanPreferencesKey("pin_enabled")
        /**
         * Private, so the hashed PIN can be read or written only through setPin and verifyPin.
         */
        private val KEY_PIN = stringPreferencesKey("pin")
        val KEY_ONBOARDED = booleanPreferencesKey("onboarded")
        val KEY_FCM_TOKEN = stringPreferencesKey("fcm_token")

        val KEY_LOCATION_LAT = stringPreferencesKey("last_lat")
        val KEY_LOCATION_LNG = stringPreferencesKey("last_lng")

        val KEY_NOTIF_ORDERS = booleanPreferencesKey("notif_orders")
        val KEY_NOTIF_CHAT = booleanPreferencesKey("notif_chat")
        val KEY_NOTIF_PROMOS = booleanPreferencesKey("notif_promos")
        val KEY_NOTIF_PAYMENTS = booleanPreferencesKey("notif_payments")
        val KEY_NOTIF_DELIVERY = booleanPreferencesKey("notif_delivery")
        val KEY_NOTIF_DND = booleanPreferencesKey("notif_dnd")

        val KEY_DELIVERY_NOTE = stringPreferencesKey("delivery_note")
        val KEY_PAY_MPESA = booleanPreferencesKey("pay_mpesa")
        val KEY_PAY_CARD = booleanPreferencesKey("pay_card")
        val KEY_PAY_CASH = booleanPreferencesKey("pay_cash")

    val KEY_ANALYTICS_ENABLED = booleanPreferencesKey("analytics_enabled")
    val KEY_PUSH_ENABLED = booleanPreferencesKey("push_enabled")

    // Appearance keys
    val KEY_LAYOUT_MODE = stringPreferencesKey("layout_mode")
    val KEY_THEME_PRIMARY = stringPreferencesKey("theme_primary")
    val KEY_THEME_ACCENT = stringPreferencesKey("theme_accent")
    }
}
