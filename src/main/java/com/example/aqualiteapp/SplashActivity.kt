/*
 * Entry screen that holds the system splash until AqualiteApp reports isInitialized, then plays a
 * short entrance animation and routes the user. The routing coroutine polls the same flag every 10
 * ms. It then picks the next screen from the session and the onboarding preference, starts it, and
 * finishes itself.
 */
package com.example.aqualiteapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.utils.SessionManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Install the system splash screen before super.onCreate.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)

        // Keep the native splash on screen until the application reports
        // that it is initialized.
        splashScreen.setKeepOnScreenCondition {
            !(application as AqualiteApp).isInitialized
        }

        setContentView(R.layout.activity_splash)
        playEntrance()

        // Route the user once init completes.
        lifecycleScope.launch {
            val app = application as AqualiteApp
            // Polling stops if lifecycleScope is cancelled because the activity is destroyed, so
            // no navigation happens then.
            while (!app.isInitialized) delay(10)

            val prefs = getSharedPreferences("AqualitePrefs", Context.MODE_PRIVATE)
            // A missing key reads as false, so on a first run the user is sent to onboarding
            // unless already logged in.
            val onboardingComplete = prefs.getBoolean("onboarding_complete", false)
            val isLoggedIn = SessionManager(this@SplashActivity).isLoggedIn()

            // Checks run in order, so login wins: logged in with onboarding false goes to
            // MainActivity, logged out with false goes to OnboardingActivity, and logged out with
            // true goes to LoginActivity.
            val next = when {
                isLoggedIn -> MainActivity::class.java
                !onboardingComplete -> OnboardingActivity::class.java
                else -> LoginActivity::class.java
            }
            startActivity(Intent(this@SplashActivity, next))
            // finish removes the splash from the back stack, so Back from the next screen does not
            // return here.
            finish()
        }
    }

    /** Fades in the logo card, title, status text and loading dots with
     *  staggered delays. */
    private fun playEntrance() {
        val logo = findViewById<View>(R.id.splashLogoCard)
        val title = findViewById<View>(R.id.tvSplashTitle)
        val tagline = findViewById<View>(R.id.tvSplashStatus)
        val dots = findViewById<View>(R.id.loadingDots)

        // The logo goes from its starting alpha and offset to fully opaque at its rest position
        // over 400 ms.
        logo.animate()
            .alpha(1f).translationY(0f)
            .setDuration(400)
            .setInterpolator(DecelerateInterpolator())
            .start()
        // Start delays of 150, 250 and 350 ms with 300 ms durations stagger the rest, so the dots
        // finish last at 650 ms.
        title.animate().alpha(1f).setStartDelay(150).setDuration(300).start()
        tagline.animate().alpha(1f).setStartDelay(250).setDuration(300).start()
        dots.animate().alpha(1f).setStartDelay(350).setDuration(300).start()
    }
}
