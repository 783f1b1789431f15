/*
 * Publishes one dynamic launcher shortcut that opens HydrationActivity with a custom action. The
 * shortcut is also bound to the Assistant food-intake capability with "water" as its food item.
 * Calling it again pushes a shortcut with the same id, which updates the existing one instead of
 * adding another.
 */
package com.example.aqualiteapp.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.example.aqualiteapp.R
import com.example.aqualiteapp.features.hydration.HydrationActivity

object ShortcutHelper {
    
    fun publishHydrationShortcut(context: Context) {
        val intent = Intent(context, HydrationActivity::class.java).apply {
            // The custom action lets a launch from this shortcut be told apart from an ordinary
            // start of the activity.
            action = "aqualite.action.LOG_WATER"
        }

        // The fixed id "log_water" is what makes repeated calls replace the shortcut rather than
        // add a second one.
        val shortcut = ShortcutInfoCompat.Builder(context, "log_water")
            .setShortLabel("Log Water")
            .setLongLabel("Log your daily water intake")
            .setIcon(IconCompat.createWithResource(context, R.drawable.ic_water))
            .setIntent(intent)
            // Assistant capability for logging water
            .addCapabilityBinding("actions.intent.RECORD_FOOD_INTAKE", "foodItem", listOf("water"))
            .build()

        ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
    }
}
