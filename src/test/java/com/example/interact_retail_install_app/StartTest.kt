/*
 * Starts MainActivity and checks that both channels are wired: the sign-in channel answers the
 * platform version, the scanner channel starts the scan screen, and each answers notImplemented
 * for an unknown method.
 */
package com.example.interact_retail_install_app

import android.os.Build
import com.rensabex.interact_qr_code_scanner.InteractScanActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun mainActivityRegistersBothPlugins() {
        val app = startApp()
        assertEquals("Android ${Build.VERSION.RELEASE}", app.send(MSAL, "getPlatformVersion").await())
        // Not awaited: only the started activity is checked.
        app.send(SCANNER, "start_scan")
        assertEquals(InteractScanActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("notImplemented", app.send(MSAL, "unknown").await())
        assertEquals("notImplemented", app.send(SCANNER, "unknown").await())
    }
}
