/*
 * Builds and shows a custom dialog from a view-binding layout with a title, a message, an icon and
 * one or two buttons. Each button dismisses the dialog before running its callback.
 */
package com.example.aqualiteapp.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import com.example.aqualiteapp.R
import com.example.aqualiteapp.databinding.LayoutAqualiteDialogBinding

object AqualiteDialog {
    
    fun show(
        context: Context,
        title: String,
        message: String,
        iconRes: Int = R.drawable.ic_check_circle,
        buttonText: String = "OK",
        secondaryButtonText: String? = null,
        onAction: () -> Unit = {},
        onSecondaryAction: () -> Unit = {}
    ) {
        val dialog = Dialog(context)
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        
        val binding = LayoutAqualiteDialogBinding.inflate(dialog.layoutInflater)
        dialog.setContentView(binding.root)
        
        // The transparent window background lets the layout's own background shape show instead of
        // the default frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        binding.tvDialogTitle.text = title
        binding.tvDialogMessage.text = message
        binding.dialogIcon.setImageResource(iconRes)
        binding.btnDialogAction.text = buttonText
        
        binding.btnDialogAction.setOnClickListener {
            dialog.dismiss()
            onAction()
        }
        
        // With no secondary text, the secondary button keeps whatever visibility the layout gives
        // it and has no listener.
        if (secondaryButtonText != null) {
            binding.btnDialogSecondary.visibility = View.VISIBLE
            binding.btnDialogSecondary.text = secondaryButtonText
            binding.btnDialogSecondary.setOnClickListener {
                dialog.dismiss()
                onSecondaryAction()
            }
        }
        
        dialog.show()
    }
}
