/*
 * Displays the admin preview layout and closes the activity when its back button is tapped.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

class AdminPreviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_preview)
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
    }
}
