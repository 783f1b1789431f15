package com.example.aqualiteapp

import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric

/**
 * The application under Robolectric, which uses a Test<Name> class in the app's package in place of the
 * manifest's one. Robolectric creates no content provider of the manifest by itself; a device creates
 * FacebookInitProvider, which initialises the Facebook SDK before any screen runs.
 */
class TestAqualiteApp : AqualiteApp() {
    override fun onCreate() {
        super.onCreate()
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "$packageName.FacebookInitProvider")
    }
}
