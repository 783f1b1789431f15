/*
 * Checks and requests the fine-location and camera runtime permissions for an activity. Each
 * request first shows an in-app dialog explaining the need and hands the system permission request
 * to that dialog as its action. The system prompt therefore appears only after the user presses
 * the dialog's button. The has checks can be used before asking and again once the result comes
 * back.
 */
package com.example.aqualiteapp.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.aqualiteapp.R

object PermissionHelper {
    fun hasLocationPermission(context: Context): Boolean {
        // Only fine location counts, so a grant of coarse location alone returns false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    fun requestLocation(activity: Activity, requestCode: Int) {
        AqualiteDialog.show(
            context = activity,
            title = "Location Access",
            message = "Aqualite needs your location to automate delivery area selection and estimate delivery times.",
            iconRes = R.drawable.ic_delivery,
            buttonText = "GRANT ACCESS",
            onAction = {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    requestCode
                )
            }
        )
    }

    fun hasCameraPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
    }

    fun requestCamera(activity: Activity, requestCode: Int) {
        AqualiteDialog.show(
            context = activity,
            title = "Camera Access",
            message = "We need camera access so you can take photos of your delivery for reviews.",
            iconRes = R.drawable.ic_about,
            buttonText = "ENABLE CAMERA",
            onAction = {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.CAMERA),
                    requestCode
                )
            }
        )
    }
}
