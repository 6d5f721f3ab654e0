package com.rensabex.interact.retail.interact_msal_flutter_plugin

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Hands each reply to the wrapped Result on the main thread, since the plugin answers from worker
 * threads and from sign-in callbacks.
 */
class MethodResultWrapper(private val methodResult: Result) : Result {
    private val handler = Handler(Looper.getMainLooper())

    override fun success(result: Any?) {
        handler.post { methodResult.success(result) }
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        handler.post { methodResult.error(errorCode, errorMessage, errorDetails) }
    }

    override fun notImplemented() {
        handler.post { methodResult.notImplemented() }
    }
}
