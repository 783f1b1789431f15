/*
 * Lets the user report an expense by choosing a category from a fixed list and entering an amount
 * and a note, then sends them to the backend. onCreate wires up the toolbar, the dropdown and the
 * submit button. submitExpense checks the input, then sends the request from a coroutine tied to
 * the activity's lifecycle. The submit button stays disabled while the request runs, and the
 * activity closes on success.
 */
package com.example.aqualiteapp.features.expenses

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityExpenseBinding
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.launch

class ExpenseActivity : BaseActivity() {

    private lateinit var binding: ActivityExpenseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExpenseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        
        binding.toolbar.setNavigationOnClickListener { finish() }

        // These fixed labels are the only choices offered, and the selected text is sent as the
        // category exactly as shown.
        val categories = arrayOf("Fuel", "Maintenance", "Electricity", "Salaries", "Water", "Other")
        binding.spinnerCategory.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, categories))

        binding.btnSubmit.setOnClickListener {
            submitExpense()
        }
    }

    private fun submitExpense() {
        val amountStr = binding.etAmount.text.toString()
        val category = binding.spinnerCategory.text.toString()
        val desc = binding.etDesc.text.toString().trim()

        val amount = amountStr.toDoubleOrNull()
        // Rejects non-numeric, zero and negative input, so "abc", "0" or "-5" each set a field
        // error and return before any request is made.
        if (amount == null || amount <= 0) {
            binding.tilAmount.error = "Enter valid amount"
            return
        }

        if (category.isEmpty()) {
            binding.tilCategory.error = "Select category"
            return
        }

        // Disabling the button before launching stops a second tap from sending a duplicate
        // request while one is in flight.
        binding.btnSubmit.isEnabled = false
        binding.btnSubmit.text = "Submitting..."

        lifecycleScope.launch {
            try {
                val body = mapOf(
                    "category" to category,
                    "amount" to amount,
                    "note" to desc
                )
                val response = RetrofitClient.apiService.createExpense(body)
                
                // Success needs both an HTTP success code and a body whose "success" field is
                // true, so a 2xx reply with success false goes to the else branch.
                if (response.isSuccessful && response.body()?.get("success")?.asBoolean == true) {
                    Toast.makeText(this@ExpenseActivity, "Expense reported successfully", Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    // Falls back to "Failed" when there is no body or it has no "message" field.
                    val msg = response.body()?.get("message")?.asString ?: "Failed"
                    Toast.makeText(this@ExpenseActivity, msg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@ExpenseActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, failure and exceptions alike, so the button is usable again
                // in every case.
                binding.btnSubmit.isEnabled = true
                binding.btnSubmit.text = "SUBMIT EXPENSE"
            }
        }
    }
}
