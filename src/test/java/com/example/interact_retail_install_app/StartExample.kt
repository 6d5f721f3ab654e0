package com.example.interact_retail_install_app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start: MainActivity as Android starts it, then one call from Dart (mvn test -Dtest=StartExample). */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        println("getPlatformVersion -> " + startApp().send(MSAL, "getPlatformVersion").await())
    }
}
