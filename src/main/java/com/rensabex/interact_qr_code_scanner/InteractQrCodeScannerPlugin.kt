/*
 * Links a Flutter method channel to the native scanning screen. Each scan call opens
 * InteractScanActivity for a result and keeps the channel's reply until onActivityResult answers
 * it. The pending reply is state shared by the two callbacks, so a new call made before the
 * previous scan returns replaces it. QR scans pass type 1, and ICCID scans pass type 2 along with
 * a demo flag from the call arguments.
 */
package com.rensabex.interact_qr_code_scanner

import android.app.Activity
import android.content.Intent
import com.rensabex.interact_qr_code_scanner.util.CheckPermissionUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/** InteractQrCodeScannerPlugin */
class InteractQrCodeScannerPlugin(private val activity: Activity) : MethodChannel.MethodCallHandler,
    PluginRegistry.ActivityResultListener {


    // MethodChannel.Result exposes methods to return results back to the Flutter app.
    private var result: MethodChannel.Result? = null

    /**
     * Permission setup runs when the plugin is built, before any scan request can arrive.
     */
    init {
        CheckPermissionUtils.initPermission(activity)
    }

    val TAG = "QrCodeScannerPlugin"

    /**
     * Error code sent to Flutter when a scan returns a non-OK result or no data.
     */
    private val error1001="1001"
    private val error1002="1002"

    companion object {
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            val channel = MethodChannel(registrar.messenger(), "interact_qr_code_scanner")
            var activity = registrar.activity()
            val plugin = InteractQrCodeScannerPlugin(activity)
            channel.setMethodCallHandler(plugin)
            // This registration is what lets onActivityResult receive the scan screen's result.
            registrar.addActivityResultListener(plugin)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Stored so onActivityResult can reply later, because the scan methods send no reply here.
        this.result = result
        when(call.method){
            "start_scan"->{
                val intent = Intent(activity, InteractScanActivity::class.java)
                // Type 1 makes the scan screen accept only QR codes.
                intent.putExtra(InteractScanActivity.REQUEST_QR_CODE1_BARCODE2, 1)
                activity?.startActivityForResult(intent, InteractScanActivity.REQUEST_CODE_BARCODE)
            }

            "startIccidScan"->{
                // The arguments must be a map holding a Boolean isDemoMode. A null map or a
                // missing key throws on the line below.
                val arguments = call.arguments  as Map<*, *>?
                val intent = Intent(activity, InteractScanActivity::class.java)
                intent.putExtra(InteractScanActivity.REQUEST_QR_CODE1_BARCODE2, 2)
                intent.putExtra(InteractScanActivity.IS_DEMO_MODE, arguments!!["isDemoMode"] as Boolean)
                activity?.startActivityForResult(intent, InteractScanActivity.REQUEST_CODE_BARCODE)
            }

            else->{
                result.notImplemented()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Both scans start with REQUEST_CODE_BARCODE, and other codes are left to other listeners.
        // A non-OK result or missing data is reported as error 1001. Each scan is answered once.
        if (requestCode != InteractScanActivity.REQUEST_CODE_BARCODE && requestCode != InteractScanActivity.REQUEST_CODE_QR)
            return false
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Scanned content wins over a manual_entry marker when both extras are present.
            if (data.hasExtra("content")) {

                result?.success(data.getStringExtra("content"))

            } else if (data.hasExtra("manual_entry")) {
                result?.success(data.getStringExtra("manual_entry"))
            }

        }else {
            result?.error(error1001,activity.getString(R.string.User_has_cancelled_QR_scan),"")
        }
        // Clearing the pending reply stops a later activity result from answering the same call
        // twice.
        result = null

        return false

    }
}
