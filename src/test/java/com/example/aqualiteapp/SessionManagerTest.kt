/*
 * Checks SessionManager's multi-account handling under Robolectric: saving and replacing accounts,
 * role normalisation, switching, and logout. Each test builds a manager on TestSupport.app and
 * works only through its public calls, reading back the saved accounts, the active user and the
 * API token.
 */
package com.example.aqualiteapp

import com.example.aqualiteapp.models.User
import com.example.aqualiteapp.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    /**
     * JUnit makes a new instance for each test, and Robolectric gives each test its own
     * application, so saved accounts don't carry over between tests.
     */
    private val session = SessionManager(TestSupport.app)
    /**
     * Email and phone are built from the id, so each user gets distinct values.
     */
    private fun user(id: Int, name: String = "User $id", role: String = "customer") = User(id, name, "u$id@x.test", "+25470000000$id", role)

    @Test
    fun savingAKnownAccountReplacesItAndMakesItActive() {
        session.saveUser(user(1))
        session.saveUser(user(2))
        // Saving id 1 again keeps its first place in the list, replaces its data and makes it
        // active.
        session.saveUser(user(1, "Renamed"))
        assertEquals(listOf(1, 2), session.getAccounts().map { it.id })
        assertEquals("Renamed", session.getAccounts()[0].full_name)
        assertEquals(1, session.getUserId())
        assertTrue(session.isLoggedIn())
    }

    @Test
    fun rolesAreNormalised() {
        // " Admin " with spaces and a capital maps to super_admin, "vendor" to seller, and an
        // unknown role such as "manager" falls back to customer.
        session.saveUserRaw(1, "A", "a@x.test", "", " Admin ")
        assertEquals("super_admin", session.getRole())
        session.saveUserRaw(2, "V", "v@x.test", "", "vendor")
        assertEquals("seller", session.getRole())
        session.saveUserRaw(3, "Q", "q@x.test", "", "manager")
        assertEquals("customer", session.getRole())
    }

    @Test
    fun switchingAccountsSwitchesUserAndToken() {
        session.saveUser(user(1))
        // Tokens are kept per account: each saveApiToken binds to whichever account is active at
        // that moment.
        session.saveApiToken("token-1")
        session.saveUser(user(2, role = "seller"))
        session.saveApiToken("token-2")
        session.switchAccount(1)
        assertEquals(1, session.getUserId())
        assertEquals("token-1", session.getApiToken())
        session.switchAccount(99) // unknown: nothing changes
        assertEquals(1, session.getUserId())
        session.switchAccount(2)
        assertEquals("seller", session.getRole())
        assertEquals("token-2", session.getApiToken())
    }

    @Test
    fun logoutDropsTheActiveAccountAndTheLastOneEndsTheSession() {
        session.saveUser(user(1))
        session.saveUser(user(2))
        session.saveApiToken("token-2")
        // Logout removes the active account (2) and makes the remaining one active; only removing
        // the last account ends the session and clears the token.
        session.logout()
        assertEquals(listOf(1), session.getAccounts().map { it.id })
        assertEquals(1, session.getUserId())
        assertTrue(session.isLoggedIn())
        session.logout()
        assertFalse(session.isLoggedIn())
        assertTrue(session.getAccounts().isEmpty())
        assertNull(session.getApiToken())
    }
}
