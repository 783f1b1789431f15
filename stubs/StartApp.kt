// The start command (README): runs the app in Robolectric, the app's host here, against the backend stand-in.
package stubs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Opens the manifest's launcher activity as a user's tap on the app icon does, follows the screens the app
 * starts by itself, and prints the one it reaches: the activity and its visible text.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(cls, intent).setup().get()
            println("started ${cls.simpleName}")
            intent = nextStarted(app)
        }
        println("\nThe app shows ${screen!!.javaClass.simpleName}:")
        visibleText(screen.window.decorView).forEach { println("  $it") }
    }

    /** The next activity the app starts by itself within a few seconds (its requests run on real threads). */
    private fun nextStarted(app: android.app.Application): Intent? {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun visibleText(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { visibleText(v.getChildAt(it)) }
        else -> emptyList()
    }
}
