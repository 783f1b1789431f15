/*
 * Shows a contact screen whose two buttons each open a confirmation dialog before leaving the app.
 * One hands a prefilled email draft to an email app, and the other opens the phone dialer with a
 * number already entered. The view binding is created in onCreateView, used in onViewCreated to
 * wire the buttons, and cleared in onDestroyView, so it is only valid between those callbacks.
 */
package com.example.aqualiteapp.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.example.aqualiteapp.databinding.FragmentContactBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ContactFragment : Fragment() {
    /**
     * Holds the binding only while the view exists, so the fragment does not keep a destroyed view
     * alive after onDestroyView.
     */
    private var _binding: FragmentContactBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has set the backing field to null.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentContactBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnEmailUs.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Email Acme Water?")
                .setMessage("We will open your email app with a new inquiry addressed to our customer care team.")
                .setNegativeButton("Not now", null)
                .setPositiveButton("Open email") { _, _ ->
                    try {
                        // ACTION_SENDTO with a mailto URI limits the candidate handlers to email
                        // apps, and the extra pre-fills the subject line.
                        startActivity(Intent(Intent.ACTION_SENDTO).apply {
                            data = Uri.parse("mailto:sales@acmewater.example")
                            putExtra(Intent.EXTRA_SUBJECT, "Acme Water Inquiry")
                        })
                    } catch (e: ActivityNotFoundException) {
                        // When no installed app can take the intent, startActivity throws and a
                        // short toast is shown instead of the app crashing.
                        Toast.makeText(requireContext(), "No email app found", Toast.LENGTH_SHORT).show()
                    }
                }
                .show()
        }

        binding.btnCallUs.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number entered, and the user still places
            // the call, so no call permission is needed.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Call Acme Water customer care?")
                .setMessage("Call 0700 000 000 for delivery support and product questions.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Call now") { _, _ ->
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:0700000000")))
                }
                .show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
