/*
 * Shows a delivery settings screen that opens address management and edits a free-text delivery
 * note. The note is loaded from AppPreferences and saved back to it, each time inside a
 * lifecycle-bound coroutine.
 */
package com.example.aqualiteapp.features.settings

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.ManageAddressesActivity
import com.example.aqualiteapp.data.local.AppPreferences
import com.example.aqualiteapp.databinding.ActivityDeliveryPrefsBinding
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class DeliveryPrefsActivity : AppCompatActivity() {

    private lateinit var b: ActivityDeliveryPrefsBinding

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityDeliveryPrefsBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.toolbar.setNavigationOnClickListener { finish() }

        b.btnAddresses.setOnClickListener {
            startActivity(Intent(this, ManageAddressesActivity::class.java))
        }

        val p = AppPreferences(this)
        // Only the first value the deliveryNote flow emits is read, so the field is filled once
        // and later changes are not shown.
        lifecycleScope.launch { b.etNote.setText(p.deliveryNote.first()) }

        b.btnSave.setOnClickListener {
            // The toast runs after setDeliveryNote returns, so it appears only once the save call
            // has finished.
            lifecycleScope.launch {
                p.setDeliveryNote(b.etNote.text.toString())
                Toast.makeText(this@DeliveryPrefsActivity, "Saved", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
