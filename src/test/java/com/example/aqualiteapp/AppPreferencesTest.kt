/*
 * Checks how AppPreferences stores and checks the PIN by reading its private DataStore through
 * reflection, so the tests see the raw stored string rather than what the class reports. One test
 * sets a PIN and checks the stored form, verification and that each save differs. The other plants
 * a plain PIN and checks that a correct verify rewrites it in the v1$ form and still accepts it.
 */
package com.example.aqualiteapp

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.aqualiteapp.data.local.AppPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {
    private val prefs = AppPreferences(TestSupport.app)

    @Suppress("UNCHECKED_CAST")
    private val store = AppPreferences::class.java.getDeclaredField("store").apply { isAccessible = true }.get(prefs) as DataStore<Preferences>
    private val pinKey = stringPreferencesKey("pin")
    /**
     * The !! makes a test throw if no PIN is stored under the pin key.
     */
    private suspend fun storedPin() = store.data.first()[pinKey]!!

    @Test
    fun pinIsKeptSaltedAndHashedAndChecked() = runBlocking {
        prefs.setPin("4821")
        val first = storedPin()
        assertTrue(first.startsWith("v1$"))
        assertFalse(first.contains("4821"))
        assertTrue(prefs.verifyPin("4821"))
        assertFalse(prefs.verifyPin("4822"))
        prefs.setPin("4821")
        assertNotEquals(first, storedPin()) // a fresh salt each time
    }

    @Test
    fun aPlainStoredPinIsCheckedOnceAndStoredHashed() = runBlocking {
        store.edit { it[pinKey] = "1357" }
        // A wrong guess against the plain stored value is refused before the right one is tried.
        assertFalse(prefs.verifyPin("1358"))
        assertTrue(prefs.verifyPin("1357"))
        assertTrue(storedPin().startsWith("v1$"))
        // The rewritten value still accepts the same PIN.
        assertTrue(prefs.verifyPin("1357"))
    }
}
