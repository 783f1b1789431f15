/*
 * Checks that isReturningUser needs both the onboarded flag and a signed-in session. A failed
 * login leaves it false, signing in makes it true, and clearing onboarding makes it false again.
 */
package com.example.aqualiteapp

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val container = TestSupport.app.appContainer
    private val repo = container.authRepository

    @Test
    fun aReturningUserNeedsOnboardingAndASignedInSession() = runBlocking {
        repo.setOnboarded()
        val (email, _) = StandIn.seedAccount("customer")
        // A wrong password gets 401 from login, so the onboarded flag alone is all there is at
        // this point.
        assertEquals(401, TestSupport.login(email, "not-the-password").first)
        assertFalse(repo.isReturningUser())
        TestSupport.signInAs("customer")
        assertTrue(repo.isReturningUser())
        container.appPreferences.setOnboarded(false)
        assertFalse(repo.isReturningUser())
    }
}
