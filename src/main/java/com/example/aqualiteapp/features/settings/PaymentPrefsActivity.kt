/*
 * Shows three payment-method checkboxes on the delivery-preferences layout, with the address
 * button hidden and the titles replaced. On creation each stored flag is read once from
 * AppPreferences to tick its box, and saving writes all three current states back before a
 * confirmation toast.
 */
package com.example.aqualiteapp.features.settings

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.data.local.AppPreferences
import com.example.aqualiteapp.databinding.ActivityDeliveryPrefsBinding
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PaymentPrefsActivity : AppCompatActivity() {
    lateinit var b: ActivityDeliveryPrefsBinding
    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityDeliveryPrefsBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.toolbar.title = "Payment preferences"
        b.toolbar.setNavigationOnClickListener { finish() }
        b.btnAddresses.visibility = View.GONE
        b.tvTitle.text = "Default payment methods"

        val p = AppPreferences(this)
        // first() takes only each flow's current value, so later changes to the stored flags do
        // not refresh the boxes.
        lifecycleScope.launch {
            b.cbMpesa.isChecked = p.payMpesa.first()
            b.cbCard.isChecked = p.payCard.first()
            b.cbCash.isChecked = p.payCash.first()
        }
        b.btnSave.setOnClickListener {
            // The three writes run in order in one coroutine, so the toast appears only after all
            // have returned.
            lifecycleScope.launch {
                p.setPayMpesa(b.cbMpesa.isChecked)
                p.setPayCard(b.cbCard.isChecked)
                p.setPayCash(b.cbCash.isChecked)
                Toast.makeText(this@PaymentPrefsActivity, "Saved", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
