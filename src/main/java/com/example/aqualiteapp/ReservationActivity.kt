/*
 * Collects a product reservation from form fields, lets the user pick a deadline through chained
 * date and time dialogs, and submits it on a background coroutine. A successful response closes
 * the screen, and a 400 or 422 keeps it open with a rejection toast. Any other status or a thrown
 * exception hands the request, serialized to JSON, to OutboxManager before closing. A second
 * button opens the payment screen for a deposit.
 */
package com.example.aqualiteapp

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.features.payment.PaymentActivity
import com.example.aqualiteapp.network.ReservationRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.OutboxManager
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import android.widget.EditText

class ReservationActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_reservation)

		val etProduct = findViewById<EditText>(R.id.etProduct)
		val etQuantity = findViewById<EditText>(R.id.etQuantity)
		val etReserveUntil = findViewById<EditText>(R.id.etReserveUntil)
		val etNotes = findViewById<EditText>(R.id.etNotes)
		val btnReserve = findViewById<MaterialButton>(R.id.btnReserve)
		val btnPayDeposit = findViewById<MaterialButton>(R.id.btnPayDeposit)

		// One Calendar is shared by both dialogs and kept across clicks, so reopening the picker
		// starts from the last chosen values rather than the current time.
		val calendar = Calendar.getInstance()
		// Locale.US keeps the digits ASCII, and the formatted text is sent as reservedUntil
		// exactly as shown, with minute 5 padded to 05.
		val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
		etReserveUntil.setOnClickListener {
			DatePickerDialog(this, { _, y, m, d ->
				calendar.set(Calendar.YEAR, y)
				// DatePickerDialog months are zero-based like Calendar.MONTH, so m is stored
				// without adjustment.
				calendar.set(Calendar.MONTH, m)
				calendar.set(Calendar.DAY_OF_MONTH, d)
				// The time dialog opens only after a date is picked; cancelling it leaves the
				// calendar's date changed but the text field untouched.
				TimePickerDialog(this, { _, h, min ->
					calendar.set(Calendar.HOUR_OF_DAY, h)
					calendar.set(Calendar.MINUTE, min)
					etReserveUntil.setText(sdf.format(calendar.time))
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
		}

		btnPayDeposit.setOnClickListener {
			// Navigate to the deposit payment screen
			val product = etProduct.text.toString().trim()
			// Only the product is required here; quantity and date are not checked for the deposit
			// flow.
			if (product.isEmpty()) {
				Toast.makeText(this, "Enter product first", Toast.LENGTH_SHORT).show()
				return@setOnClickListener
			}
			val intent = Intent(this, PaymentActivity::class.java)
			// Placeholder order id and fixed deposit amount
			intent.putExtra("order_id", 999_999)
			intent.putExtra("amount", 500.0)
			startActivity(intent)
		}

		btnReserve.setOnClickListener {
			val product = etProduct.text.toString().trim()
			// Empty or non-numeric input falls back to 1, while values like 0 or -3 parse and are
			// sent unchanged.
			val qty = etQuantity.text.toString().toIntOrNull() ?: 1
			val until = etReserveUntil.text.toString().trim()
			val notes = etNotes.text.toString().trim()
			if (product.isEmpty() || until.isEmpty()) {
				Toast.makeText(this, "Please provide product and reservation time", Toast.LENGTH_SHORT).show()
				return@setOnClickListener
			}
			val req = ReservationRequest(
				productId = null,
				productName = product,
				quantity = qty,
				reservedUntil = until,
				notes = notes
			)
			// The request runs on Dispatchers.IO, so every toast and finish call is posted back
			// with runOnUiThread.
			lifecycleScope.launch(Dispatchers.IO) {
				try {
					val resp = RetrofitClient.apiService.createReservation(req)
					if (resp.isSuccessful) {
						runOnUiThread {
							Toast.makeText(this@ReservationActivity, "Reservation placed", Toast.LENGTH_SHORT).show()
							finish()
						}
					} else if (resp.code() == 400 || resp.code() == 422) {
						runOnUiThread {
							Toast.makeText(this@ReservationActivity, "Reservation rejected (${resp.code()})", Toast.LENGTH_SHORT).show()
						}
					} else {
						// queue offline
						val json = Gson().toJson(req)
						OutboxManager.enqueue(this@ReservationActivity, "POST", RetrofitClient.BASE_URL + "api/index.php?path=reservations", json)
						runOnUiThread {
							Toast.makeText(this@ReservationActivity, "Reservation queued (offline)", Toast.LENGTH_SHORT).show()
							finish()
						}
					}
				} catch (e: Exception) {
					// Any exception, including a failed connection, takes the same queue path as a
					// non-rejection error status.
					val json = Gson().toJson(req)
					OutboxManager.enqueue(this@ReservationActivity, "POST", RetrofitClient.BASE_URL + "api/index.php?path=reservations", json)
					runOnUiThread {
						Toast.makeText(this@ReservationActivity, "Offline: reservation queued", Toast.LENGTH_SHORT).show()
						finish()
					}
				}
			}
		}
	}
}
