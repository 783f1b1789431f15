package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.aqualiteapp.databinding.ActivityAddressPickerBinding

/**
 * Lets the user enter a delivery address and hands it back to ManageAddressesActivity as the
 * "address" extra of the result.
 */
class AddressPickerActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAddressPickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddressPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnUseAddress.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("address", binding.etAddress.text?.toString().orEmpty()))
            finish()
        }
    }
}
