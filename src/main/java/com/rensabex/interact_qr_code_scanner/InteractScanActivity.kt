/*
 * Shows a camera scanner that reads either a QR code or a barcode and hands the reading back to
 * its caller. The launching intent carries the scan type and a demo flag. onCreate uses them to
 * pick the formats and layout, onResume starts the camera once permission is granted, and
 * handleResult decides whether a reading is accepted. Paths that return something put extras into
 * the activity's own intent and pass it to setResult with RESULT_OK: content for a reading, or
 * manual_entry set to Manual_Entry or Back. The cancel button and a denied camera permission
 * finish without setting any result.
 */
package com.rensabex.interact_qr_code_scanner

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.rensabex.interact_qr_code_scanner.util.CheckPermissionUtils
import me.dm7.barcodescanner.zbar.BarcodeFormat
import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

@Suppress("DEPRECATION")
class InteractScanActivity : AppCompatActivity(), ZBarScannerView.ResultHandler {
    private val TAG = "InteractScanActivity"

    /**
     * Holds the last reading passed to handleResult. It is set before the format check, so it can
     * hold a rejected reading.
     */
    var barcodeScannedValue: String? = null
    private var mScannerView: ZBarScannerView? = null
    private var mBtnFlash: ImageButton? = null
    private var mCancelButton: Button? = null

    /**
     * True only when the caller asked for type 1. Any other or missing type is treated as a
     * barcode scan.
     */
    private var isThisQrCode = false
    private var isDemoMode = false

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_interact_scan)
        // Reads the store used by Flutter's shared preferences, whose keys carry the flutter.
        // prefix.
        val sharedPref = getSharedPreferences(
            "FlutterSharedPreferences", Context.MODE_PRIVATE)
        val isDemoModeActivated = sharedPref.getBoolean("flutter.isDemoModeActivated", false)

        mScannerView = findViewById<ZBarScannerView>(R.id.scan_camera_container)
        mBtnFlash = findViewById(R.id.btn_flash)
        mCancelButton = findViewById(R.id.cancel_action)
        mScannerView!!.setFlash(false)
        isThisQrCode = intent != null && intent.getIntExtra(REQUEST_QR_CODE1_BARCODE2, 0) == 1
        // The intent flag only shows the demo label and relaxes the barcode checks. Only the
        // stored setting below returns a fixed reading.
        isDemoMode = intent.getBooleanExtra(IS_DEMO_MODE, false)
        if (isDemoMode) {
            val demoModeLabel: TextView? = findViewById(R.id.testDemo)
            demoModeLabel!!.visibility = View.VISIBLE
        }
        if (isDemoModeActivated) {
            val demoModeLabel: TextView? = findViewById(R.id.testDemo)
            demoModeLabel!!.visibility = View.VISIBLE

            /**
             * In demo mode a fixed scan result is returned after 5 seconds.
             */
            Handler().postDelayed({

                if (isThisQrCode) {
                    intent.putExtra("content", "V=1.0 M=55fffe8c4ef6 S=0000000226 NC=913703242200")
                } else {
                    intent.putExtra("content", "89314404000631152536")
                }
                setResult(RESULT_OK, intent)
                finish()

            }, 5000)

        }


        // QR mode hides the manual entry button, the ICCID labels and the toolbar, and shows the
        // cancel button. Each of these views must exist in the layout, because every lookup is
        // force-unwrapped.
        if (isThisQrCode) {
            Log.d(TAG, "onCreate: ScanType: QR Code")
            val manualEntryButton: Button? = findViewById(R.id.manualEntryClick)
            manualEntryButton!!.visibility = View.GONE

            val textViewLabel1: View? = findViewById(R.id.textView)
            textViewLabel1!!.visibility = View.GONE

            val textView222: View? = findViewById(R.id.text222)
            textView222!!.visibility = View.GONE

            val textView2: View? = findViewById(R.id.textView2)
            textView2!!.visibility = View.GONE

            val textViewLabel2: View? = findViewById(R.id.textViewLabel2)
            textViewLabel2!!.visibility = View.GONE

            val mainToolbar: View? = findViewById(R.id.main_toolbar2)
            mainToolbar!!.visibility = View.GONE

            val textScanIccidMsg: TextView? = findViewById(R.id.text_scan_iccid_msg)
            textScanIccidMsg!!.visibility = View.INVISIBLE

            val imgScanBorder: AppCompatImageView? = findViewById(R.id.img_scan_border)
            imgScanBorder!!.background = resources.getDrawable(R.drawable.scan_border, null)

            mCancelButton?.visibility=View.VISIBLE

            // With formats restricted, other kinds of symbols are not reported to handleResult.
            mScannerView!!.setFormats(listOf(BarcodeFormat.QRCODE))
        }else {
            // In demo mode the barcode formats are left at the scanner's default.
            if (!isDemoMode) mScannerView!!.setFormats(listOf(BarcodeFormat.CODE128))
        }

        // The toolbar is set up even in QR mode, where it was hidden above.
        val myToolbar = findViewById<Toolbar>(R.id.main_toolbar2)

        myToolbar.setNavigationIcon(theme.getDrawable(R.drawable.navigation_back1))
        setSupportActionBar(myToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setHomeAsUpIndicator(theme.getDrawable(R.drawable.navigation_back1))
            supportActionBar!!.setTitle("Connectivity Setup")
        }

    }

    /**
     * The toolbar's up arrow behaves the same as the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        mScannerView!!.stopCamera()
        // Back is reported as a successful result carrying the value Back, not as a cancellation,
        // so the plugin delivers it to Flutter as a normal value.
        intent.putExtra("manual_entry", "Back")
        setResult(RESULT_OK, intent)
        super.onBackPressed()
        finish()
    }

    /**
     * The camera is released whenever the screen leaves the foreground and is restarted in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        mScannerView!!.setFlash(false)
        mScannerView!!.stopCamera()
    }


    override fun handleResult(rawResult: Result?) {
        // The preview is resumed first so scanning continues when a barcode is rejected below.
        mScannerView?.resumeCameraPreview(this)

        if (rawResult == null) {
            return
        }

        barcodeScannedValue = rawResult.contents
        if (isThisQrCode) {
            intent.putExtra("content", rawResult.contents)
            setResult(RESULT_OK, intent)
            finish()

        } else {
            // A barcode is accepted in demo mode, or when it starts with 89 and has at least 18
            // characters. For example, a 20-character value starting with 89 passes, while a
            // 17-character one is ignored and scanning goes on.
            if (isDemoMode || (barcodeScannedValue!!.startsWith("89") && barcodeScannedValue!!.length>17 )) {
                mScannerView?.stopCamera()
                intent.putExtra("content", rawResult.contents)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

    }

    override fun onResume() {
        super.onResume()

        // Without camera permission the screen closes with no result set, and the denied state is
        // recorded in CheckPermissionUtils.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            CheckPermissionUtils.currentPermissions = CheckPermissionUtils.checkedPermissionFalse
            finish()
        } else {
            CheckPermissionUtils.currentPermissions = CheckPermissionUtils.checkedPermissionTrue
            // The handler is registered again on each resume, before the camera starts.
            mScannerView!!.setResultHandler(this@InteractScanActivity)
            mScannerView!!.startCamera()
            setFlashBtn()
        }


    }




    fun onClickFlash(view: View) {
        // Toggles the torch, then refreshes the icon to match the scanner's actual flash state.
        mScannerView!!.flash = !mScannerView!!.flash
        setFlashBtn()
    }

    private fun setFlashBtn() {
        mBtnFlash?.setImageResource(if (mScannerView!!.flash) R.drawable.on else R.drawable.off)
    }

    /**
     * Reports a request for manual entry as a successful result.
     */
    fun manualEntryClicked(view: View) {
        mScannerView?.stopCamera()
        intent.putExtra("manual_entry", "Manual_Entry")
        setResult(RESULT_OK, intent)
        finish()
    }

    fun clickOnCancelbutton(view: View) {
        // Closing this way sets no result, which the plugin reports as a cancelled scan with error
        // 1001.
        finish()
    }

    companion object {

        /**
         * The plugin accepts both request codes, though it starts every scan with
         * REQUEST_CODE_BARCODE. The private setters leave these values readable elsewhere but
         * writable only here.
         */
        var REQUEST_CODE_QR = 100
            private set
        var REQUEST_CODE_BARCODE = 101
            private set
        /**
         * Intent extra key for the scan type: 1 for QR, 2 for an ICCID barcode.
         */
        var REQUEST_QR_CODE1_BARCODE2 ="request_type"
            private set
        var IS_DEMO_MODE="isDemoMode"
            private set
    }
}
