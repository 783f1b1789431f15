/*
 * Shows an admin list of expenses with revenue, expense and profit totals, and lets the user add,
 * edit and delete expenses through dialogs. load fetches the expenses response on the IO
 * dispatcher, then, back on the main thread, fills the three total labels and rebuilds the
 * container with one row per expense. Tapping a row opens editExpense and long-pressing it opens
 * deleteExpense. prompt, editExpense and deleteExpense each call the API off the main thread and
 * call load again only on a successful response, so the screen re-reads everything from the server
 * instead of patching rows locally. A thrown network exception becomes null and is handled like a
 * failed response.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityAdminExpensesBinding
import com.example.aqualiteapp.models.Expense
import com.example.aqualiteapp.models.FinanceSummary
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminExpensesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminExpensesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminExpensesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The toolbar's navigation button closes the screen.
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.fabAdd.setOnClickListener { prompt() }
        // The first fetch starts as soon as the layout is set.
        load()
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                try { RetrofitClient.apiService.getExpenses() } catch (_: Exception) { null }
            }
            binding.progress.visibility = View.GONE
            // The spinner is already hidden by this point, so when the request threw or the body
            // is null the spinner disappears but the old rows, totals and empty view stay as they
            // were.
            val body = res?.body() ?: return@launch
            val list = with(JsonExt) { body.getList<Expense>("expenses") }
            // When the "revenue" object can't be read, a zeroed summary is used, so a total with
            // neither source shows 0.
            val fin = with(JsonExt) { body.getObj<FinanceSummary>("revenue") } ?: FinanceSummary(0.0, 0.0, 0.0)
            // Each total comes from its own top-level key; a missing, null or non-primitive value
            // falls back to the summary object under "revenue", else 0.
            val revenue = body.get("revenue")?.takeIf { it.isJsonPrimitive }?.asDouble ?: fin.revenue
            val expense = body.get("expense")?.takeIf { it.isJsonPrimitive }?.asDouble ?: fin.expense
            val profit = body.get("profit")?.takeIf { it.isJsonPrimitive }?.asDouble ?: fin.profit
            // toInt truncates rather than rounds, so a revenue of 1234.99 shows as "KES 1234".
            binding.tvRevenue.text = "Revenue: KES ${revenue.toInt()}"
            binding.tvExpense.text = "Expense: KES ${expense.toInt()}"
            binding.tvProfit.text  = "Profit:  KES ${profit.toInt()}"
            // Clearing first keeps repeated calls to load, such as after each save or delete, from
            // stacking duplicate rows.
            binding.container.removeAllViews()
            list.forEach { expenseItem ->
                val row = TextView(this@AdminExpensesActivity).apply {
                    text = "${expenseItem.category} \u2014 KES ${expenseItem.amount.toInt()}"
                    setPadding(20, 16, 20, 16)
                    setOnClickListener { editExpense(expenseItem) }
                    // Returning true consumes the long press, so the tap listener does not also
                    // open the edit dialog.
                    setOnLongClickListener {
                        deleteExpense(expenseItem.id)
                        true
                    }
                }
                binding.container.addView(row)
            }
            // The empty view is chosen from the rebuilt container, so it shows exactly when the
            // list had no items.
            binding.empty.visibility = if (binding.container.childCount == 0) View.VISIBLE else View.GONE
        }
    }

    private fun editExpense(expense: Expense) {
        val cat = EditText(this).apply { hint = "Category"; setText(expense.category) }
        // The amount is prefilled from the Double's text form, so 250 appears as "250.0".
        val amt = EditText(this).apply { hint = "Amount KES"; inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL; setText(expense.amount.toString()) }
        val note = EditText(this).apply { hint = "Note"; setText(expense.note ?: "") }
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 16, 24, 16); addView(cat); addView(amt); addView(note) }
        AlertDialog.Builder(this)
            .setTitle("Edit expense")
            .setView(box)
            .setPositiveButton("Save") { _, _ ->
                val c = cat.text.toString().trim()
                // Text that does not parse becomes 0.0 and is rejected by the next check, the same
                // as a blank category.
                val a = amt.text.toString().toDoubleOrNull() ?: 0.0
                // The built-in positive button still closes the dialog after this return, so the
                // user must reopen it to retry.
                if (c.isEmpty() || a <= 0) { Toast.makeText(this, "Required", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                lifecycleScope.launch {
                    val r = withContext(Dispatchers.IO) {
                        // The note is always sent as a trimmed string and is empty when left
                        // blank, never null.
                        try { RetrofitClient.apiService.updateExpense(expense.id, mapOf("category" to c, "amount" to a, "note" to note.text.toString().trim())) } catch (_: Exception) { null }
                    }
                    // Only a successful response refreshes the list, and a failure shows a
                    // message.
                    if (r?.isSuccessful == true) load()
                    else Toast.makeText(this@AdminExpensesActivity, "Could not save expense", Toast.LENGTH_SHORT).show()
                }
            }.setNegativeButton("Cancel", null).show()
    }

    /**
     * Deletion runs only after the user confirms in this dialog, and the id is the one captured
     * from the long-pressed row.
     */
    private fun deleteExpense(id: Int) {
        AlertDialog.Builder(this)
            .setTitle("Delete expense?")
            .setPositiveButton("Delete") { _, _ ->
                lifecycleScope.launch {
                    val r = withContext(Dispatchers.IO) {
                        try { RetrofitClient.apiService.deleteExpense(id) } catch (_: Exception) { null }
                    }
                    if (r?.isSuccessful == true) load()
                    else Toast.makeText(this@AdminExpensesActivity, "Could not delete expense", Toast.LENGTH_SHORT).show()
                }
            }.setNegativeButton("Cancel", null).show()
    }

    /**
     * This matches the edit dialog's fields and checks but starts empty and creates a new record
     * instead of updating one.
     */
    private fun prompt() {
        val cat = EditText(this).apply { hint = "Category (e.g. fuel)" }
        val amt = EditText(this).apply { hint = "Amount KES"; inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL }
        val note = EditText(this).apply { hint = "Note" }
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 16, 24, 16); addView(cat); addView(amt); addView(note) }
        AlertDialog.Builder(this).setTitle("New expense").setView(box)
            .setPositiveButton("Save") { _, _ ->
                val c = cat.text.toString().trim()
                val a = amt.text.toString().toDoubleOrNull() ?: 0.0
                if (c.isEmpty() || a <= 0) { Toast.makeText(this, "Required", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                lifecycleScope.launch {
                    val r = withContext(Dispatchers.IO) {
                        try { RetrofitClient.apiService.createExpense(mapOf("category" to c, "amount" to a, "note" to note.text.toString().trim())) } catch (_: Exception) { null }
                    }
                    if (r?.isSuccessful == true) load()
                    else Toast.makeText(this@AdminExpensesActivity, "Could not save expense", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null).show()
    }
}
