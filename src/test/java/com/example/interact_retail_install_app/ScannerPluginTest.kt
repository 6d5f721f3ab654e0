/*
 * Drives the scanner channel through MainActivity and the real scan screen under Robolectric. Each
 * test sends a call, opens the InteractScanActivity that MainActivity was asked to start, acts on
 * it, then hands its result back and reads the reply. A scan is simulated by drawing a barcode
 * into a preview frame for the camera's preview callback. openScan must run before handBack,
 * because it stores the started intent that handBack returns with the result.
 */
package com.example.interact_retail_install_app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.rensabex.interact_qr_code_scanner.InteractScanActivity
import com.rensabex.interact_qr_code_scanner.R
import me.dm7.barcodescanner.zbar.ZBarScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScannerPluginTest {
    private val iccid = "893144040006311525"
    private lateinit var app: MainActivity
    private lateinit var started: Intent

    /**
     * Camera permission is granted before the activity starts, because the permission test shows
     * that the app asks for it at launch when it is missing.
     */
    private fun startApp(cameraAllowed: Boolean = true): MainActivity {
        if (cameraAllowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The qualified name reaches the top-level startApp; a bare call would resolve to this
        // member and recurse.
        return com.example.interact_retail_install_app.startApp().also { app = it }
    }

    /** Sends the call, then opens the scan screen that MainActivity was asked to start. */
    private fun openScan(method: String, arguments: Any? = null): Pair<Reply, InteractScanActivity> {
        val reply = app.send(SCANNER, method, arguments)
        val request = shadowOf(app).nextStartedActivityForResult
        // Fails the test unless the call asked for a result with the scanner's request code.
        assertEquals(InteractScanActivity.REQUEST_CODE_BARCODE, request.requestCode)
        started = request.intent
        return reply to Robolectric.buildActivity(InteractScanActivity::class.java, started).setup().get()
    }

    /** Hands the closed scan screen's result back to MainActivity, as Android does. */
    private fun InteractScanActivity.handBack() {
        assertTrue(isFinishing)
        shadowOf(app).receiveResult(started, shadowOf(this).resultCode, shadowOf(this).resultIntent)
    }

    /**
     * Reads the view's private camera field by reflection, so the view with id
     * scan_camera_container must be the ZBarScannerView itself; otherwise Field.get throws
     * IllegalArgumentException.
     */
    private fun InteractScanActivity.camera(): Camera = ZBarScannerView::class.java.getDeclaredField("camera")
        .apply { isAccessible = true }.get(findViewById(R.id.scan_camera_container)) as Camera

    /** Puts a frame with the code, at the camera's preview size, before the camera. */
    private fun InteractScanActivity.show(contents: String, format: BarcodeFormat) {
        val size = camera().parameters.previewSize
        val code = MultiFormatWriter().encode(contents, format, size.width, size.height)
        // One byte per pixel, row by row: index i is column i % width of row i / width, so with a
        // 640-wide preview, index 645 is column 5 of row 1. Set modules become 0 (black) and the
        // rest become -1 (0xFF, white).
        shadowOf(camera()).invokePreviewCallback(
            ByteArray(size.width * size.height) { if (code[it % size.width, it / size.width]) 0 else -1 })
    }

    @Test
    fun qrScanAnswersTheCode() {
        startApp()
        val (reply, screen) = openScan("start_scan")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cancel_action).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.manualEntryClick).visibility)
        screen.show("V=1.0 M=0011 S=42", BarcodeFormat.QR_CODE)
        screen.handBack()
        assertEquals("V=1.0 M=0011 S=42", reply.await())
        // A result for another screen reaches MainActivity afterwards, and the scan's reply must
        // still hold its single entry.
        app.send(MSAL, "testActivity") // another screen, whose result comes back to MainActivity too
        shadowOf(app).receiveResult(shadowOf(app).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("V=1.0 M=0011 S=42"), reply.replies)
    }

    @Test
    fun qrScanBackArrowAndCancel() {
        startApp()
        val (back, screen) = openScan("start_scan")
        val toolbar = screen.findViewById<Toolbar>(R.id.main_toolbar2)!!
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it.isClickable }.performClick() // the back arrow
        screen.handBack()
        assertEquals("Back", back.await())

        val (cancel, cancelled) = openScan("start_scan")
        cancelled.findViewById<View>(R.id.cancel_action).performClick()
        cancelled.handBack()
        assertEquals("error 1001 User has cancelled QR scan", cancel.await())
    }

    @Test
    fun iccidScanTakesOnlyIccidCodes() {
        startApp()
        val (reply, screen) = openScan("startIccidScan", mapOf("isDemoMode" to false))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.testDemo).visibility)
        // A 19-digit and a 17-digit Code 128, and the expected number as a QR code, all leave the
        // screen open; only the expected number in Code 128 closes it.
        screen.show("1234567890123456789", BarcodeFormat.CODE_128)
        screen.show("89314404000631152", BarcodeFormat.CODE_128)
        screen.show(iccid, BarcodeFormat.QR_CODE)
        assertFalse(screen.isFinishing)
        screen.show(iccid, BarcodeFormat.CODE_128)
        screen.handBack()
        assertEquals(iccid, reply.await())
    }

    @Test
    fun iccidScanManualEntry() {
        startApp()
        val (reply, screen) = openScan("startIccidScan", mapOf("isDemoMode" to false))
        screen.findViewById<View>(R.id.manualEntryClick).performClick()
        screen.handBack()
        assertEquals("Manual_Entry", reply.await())
    }

    @Test
    fun iccidScanInDemoModeTakesAnyCode() {
        startApp()
        val (reply, screen) = openScan("startIccidScan", mapOf("isDemoMode" to true))
        // Demo mode shows the testDemo view and accepts even a QR code with any text.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.testDemo).visibility)
        screen.show("DEMO", BarcodeFormat.QR_CODE)
        screen.handBack()
        assertEquals("DEMO", reply.await())
    }

    @Test
    fun demoPreferenceAnswersTheFixedPayloadAfterFiveSeconds() {
        // The flag is written where Flutter's shared_preferences plugin keeps it, under the
        // flutter. prefix, and it wins even though isDemoMode is false.
        startApp().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean("flutter.isDemoModeActivated", true).commit()
        for ((method, payload) in listOf(
            "start_scan" to "V=1.0 M=55fffe8c4ef6 S=0000000226 NC=913703242200",
            "startIccidScan" to "89314404000631152536")) {
            val (reply, screen) = openScan(method, mapOf("isDemoMode" to false))
            // After 4 seconds the screen is still open; one more second makes 5, and then it
            // closes with the payload.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
            assertFalse(screen.isFinishing)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            screen.handBack()
            assertEquals(payload, reply.await())
        }
    }

    @Test
    fun flashButtonTurnsTheTorchOnAndOff() {
        startApp()
        val (_, screen) = openScan("start_scan")
        val button = screen.findViewById<ImageButton>(R.id.btn_flash)
        // Order matters: the first click turns the torch on and shows the on icon, and the second
        // turns it off and shows the off icon.
        for ((mode, icon) in listOf(Camera.Parameters.FLASH_MODE_TORCH to R.drawable.on, Camera.Parameters.FLASH_MODE_OFF to R.drawable.off)) {
            button.performClick()
            assertEquals(mode, screen.camera().parameters.flashMode)
            assertEquals(icon, shadowOf(button.drawable).createdFromResId)
        }
    }

    @Test
    fun withoutCameraPermissionTheScanAnswers1001() {
        startApp(cameraAllowed = false)
        // Starting without the permission makes MainActivity request exactly the camera
        // permission.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(app).lastRequestedPermission.requestedPermissions.toList())
        val (reply, screen) = openScan("start_scan")
        // Without the permission the scan screen closes on its own and answers the cancel error
        // 1001.
        screen.handBack()
        assertEquals("error 1001 User has cancelled QR scan", reply.await())
    }
}
