/*
 * Admin screen that lists FAQs from the API and lets the user add, edit or delete them through
 * dialogs. onCreate wires the toolbar and add button, then calls load, which fetches on the IO
 * dispatcher and rebuilds the container with one TextView per FAQ. Tapping a row opens editFaq,
 * long-pressing asks to delete it, and the add button opens prompt. Each change runs its request
 * on the IO dispatcher and calls load again only on a successful response; exceptions become null
 * and are reported with a toast.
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
import com.example.aqualiteapp.databinding.ActivityAdminFaqsBinding
import com.example.aqualiteapp.models.Faq
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminFaqsActivity : AppCompatActivity() {
    /**
     * Set in onCreate; load and both dialogs read it, so none of them may run before onCreate.
     */
    private lateinit var binding: ActivityAdminFaqsBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminFaqsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.fabAdd.setOnClickListener { prompt() }
        // Runs after the listeners are wired, so the first fetch starts as soon as the screen is
        // created.
        load()
    }
    fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Any exception becomes null; a failed request keeps the current rows and shows a
            // message.
            val resp = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.getFaqs() } catch (e: Exception) { null } }
            // Hidden before the success check, so the spinner also disappears when the request
            // fails.
            binding.progress.visibility = View.GONE
            if (resp?.isSuccessful != true) { Toast.makeText(this@AdminFaqsActivity, "Failed to load FAQs", Toast.LENGTH_SHORT).show(); return@launch }
            // A missing body or a missing "faqs" list yields an empty list, which clears the rows
            // and shows the empty view.
            val faqs = with(JsonExt) { resp?.body()?.getList<Faq>("faqs") } ?: emptyList()
            // Clearing first makes each reload replace the rows instead of appending duplicates.
            binding.container.removeAllViews()
            faqs.forEach { f ->
                val row = TextView(this@AdminFaqsActivity).apply { text = "Q: ${f.question}\nA: ${f.answer}"; setPadding(20, 16, 20, 16) }
                row.setOnClickListener { editFaq(f) }
                // Long press asks for confirmation, then deletes and reloads on success
                row.setOnLongClickListener {
                    AlertDialog.Builder(this@AdminFaqsActivity).setTitle("Delete FAQ?").setPositiveButton("Delete") { _, _ ->
                        lifecycleScope.launch {
                            val r = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.deleteFaq(f.id) } catch (e: Exception) { null } }
                            if (r?.isSuccessful == true) load()
                            else Toast.makeText(this@AdminFaqsActivity, "Could not delete FAQ", Toast.LENGTH_SHORT).show()
                        }
                    }.setNegativeButton("Cancel", null).show()
                    // Returning true consumes the long press, so the row's click listener does not
                    // also open the edit dialog.
                    true
                }
                binding.container.addView(row)
            }
            // Shown only when no rows were added, for example when the server returns zero FAQs.
            binding.empty.visibility = if (binding.container.childCount == 0) View.VISIBLE else View.GONE
        }
    }
    private fun editFaq(f: Faq) {
        val q = EditText(this).apply { hint = "Question"; setText(f.question) }
        val a = EditText(this).apply { hint = "Answer"; minLines = 3; gravity = android.view.Gravity.TOP; setText(f.answer) }
        val c = EditText(this).apply { hint = "Category"; setText(f.category) }
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 16, 24, 16); addView(q); addView(a); addView(c) }
        AlertDialog.Builder(this).setTitle("Edit FAQ").setView(box).setPositiveButton("Save") { _, _ ->
            val payload = mapOf("question" to q.text.toString().trim(), "answer" to a.text.toString().trim(), "category" to c.text.toString().trim().ifEmpty { "general" })
            // The positive button still closes the dialog after this toast, so the user must
            // reopen it to try again.
            if (payload["question"].toString().isEmpty() || payload["answer"].toString().isEmpty()) { Toast.makeText(this, "Required", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
            lifecycleScope.launch {
                // Sends the whole edited payload for this FAQ's id, not just the fields that
                // changed.
                val r = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.updateFaq(f.id, payload) } catch (e: Exception) { null } }
                // The list reloads only on a successful response. Failures leave it unchanged
                // and show a message.
                if (r?.isSuccessful == true) load()
                else Toast.makeText(this@AdminFaqsActivity, "Could not save FAQ", Toast.LENGTH_SHORT).show()
            }
        }.setNegativeButton("Cancel", null).show()
    }
    /**
     * Builds the same three-field form as editFaq but starts empty and creates a new FAQ instead
     * of updating one.
     */
    private fun prompt() {
        val q = EditText(this).apply { hint = "Question" }
        val a = EditText(this).apply { hint = "Answer"; minLines = 3; gravity = android.view.Gravity.TOP }
        val c = EditText(this).apply { hint = "Category" }
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 16, 24, 16); addView(q); addView(a); addView(c) }
        AlertDialog.Builder(this).setTitle("Add FAQ").setView(box).setPositiveButton("Save") { _, _ ->
            val payload = mapOf("question" to q.text.toString().trim(), "answer" to a.text.toString().trim(), "category" to c.text.toString().trim().ifEmpty { "general" })
            if (payload["question"].toString().isEmpty() || payload["answer"].toString().isEmpty()) { Toast.makeText(this, "Required", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
            lifecycleScope.launch {
                // On success load rebuilds the list from the server, so the new row appears
                // without being added locally.
                val r = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.createFaq(payload) } catch (e: Exception) { null } }
                if (r?.isSuccessful == true) load()
                else Toast.makeText(this@AdminFaqsActivity, "Could not save FAQ", Toast.LENGTH_SHORT).show()
            }
        }.setNegativeButton("Cancel", null).show()
    }
}
