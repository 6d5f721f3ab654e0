package com.example.interact_retail_install_app

import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

const val MSAL = "interact_msal_flutter_plugin"
const val SCANNER = "interact_qr_code_scanner"

/** Starts the app as Android does. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Sends a method call on the channel as Dart does. */
fun MainActivity.send(channel: String, method: String, arguments: Any? = null): Reply =
    Reply().also { flutterEngine.dartExecutor.invokeMethod(channel, method, arguments, it) }

/** What the app replies to one call: a value, "error CODE message" or "notImplemented", in order. */
class Reply : MethodChannel.Result {
    val replies = mutableListOf<Any?>()

    override fun success(result: Any?) {
        replies += result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        replies += "error $errorCode $errorMessage"
    }

    override fun notImplemented() {
        replies += "notImplemented"
    }

    /** Runs the main looper until the first reply comes, also from a worker thread, and returns it. */
    fun await(): Any? {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (replies.isNotEmpty()) return replies[0]
            Thread.sleep(10)
        }
        throw AssertionError("no reply")
    }
}
