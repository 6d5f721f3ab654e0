/*
 * Bridges a Flutter method channel to the MSAL multiple-account public client on Android, so Dart
 * code can create the client, get access tokens silently or interactively, sign all accounts out
 * and open a test screen. onAttachedToEngine registers the channel and keeps the application
 * context, and onMethodCall reads the call's arguments, stores a result wrapper and dispatches by
 * method name. The "init" call must succeed first, because only its created listener sets
 * iPublicClientApp, which the token and logout calls need. The activity binding supplies the
 * Activity for interactive sign-in and the test screen, and routes activity results back into this
 * class.
 */
package com.rensabex.interact.retail.interact_msal_flutter_plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.annotation.NonNull

import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication.ApplicationCreatedListener
import com.microsoft.identity.client.MultipleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener

class InteractMsalFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware,
    ActivityResultListener {
    /**
     * Assigned in onAttachedToEngine, so no method call can arrive before it exists.
     */
    private lateinit var channel: MethodChannel
    /**
     * Holds the wrapper of the most recent call only, and onActivityResult answers through it;
     * reads are guarded because touching an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resultWrapper: Result
    /**
     * Application context while attached to the engine; once it is null, initialize does nothing
     * and the init call gets no reply at all.
     */
    private var context: Context? = null
    /**
     * Both stay null between onDetachedFromActivity and the next attach, and interactive sign-in
     * and the test screen answer NO_ACTIVITY then.
     */
    private var activity: Activity? = null
    private var activityPluginBinding: ActivityPluginBinding? = null
    /**
     * Set only in the created listener's onCreated, so it stays null until an init or msalTest
     * call has succeeded.
     */
    var iPublicClientApp: IMultipleAccountPublicClientApplication? = null
    private val TAG = "InteractMsalFlutterPlug"

    /**
     * Checks the field, not a local wrapper of the same name, so it is true once any call has
     * passed through onMethodCall.
     */
    private fun isResultWrapperInitialized(): Boolean {
        return this::resultWrapper.isInitialized
    }

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        channel =
            MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "interact_msal_flutter_plugin"
            )
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }


    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        Log.d(TAG, "MethodCall::method: ${call.method}, arguments: ${call.arguments}");

        //Get values passed if they exist
        val scopes = call.argument<ArrayList<String>>("scopes")?.toTypedArray()
        val clientId: String? = call.argument<String>("clientID")
        val authorityURL: String? = call.argument<String>("authorityURL")
        val redirectURI: String? = call.argument<String>("redirectURI")
        // Worker threads and callbacks answer the wrapper of their own call. The stored one, which
        // each call replaces, answers the test screen's result.
        val resultWrapper = MethodResultWrapper(result)
        this.resultWrapper = resultWrapper
        // The token and logout calls run on new threads because they use MSAL's synchronous
        // account calls (accounts, removeAccount); init stays on the calling thread because create
        // reports back through a listener.
        when (call.method) {
            "acquireTokenSilently" -> Thread { acquireTokenSilent(scopes, resultWrapper) }.start()
            "acquireTokenInteractively" -> Thread { acquireToken(scopes, resultWrapper) }.start()
            "logout" -> Thread { logout(resultWrapper) }.start()
            "init" -> initialize(clientId, authorityURL, false, resultWrapper)
            "msalTest" -> initialize(clientId, authorityURL, true, resultWrapper)
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            "testActivity" -> testActivity(result)
            else -> result.notImplemented()
        }
    }


    /**
     * Answers the call only through the created listener or the NO_CLIENTID error; if either
     * clientID or authorityURL is null, no client is created.
     */
    private fun initialize(
        clientID: String?,
        authorityURL: String?,
        isThisTesting: Boolean,
        resultWrapper: Result
    ) {
        Log.d(
            TAG,
            "initialize: clientId $clientID, authority $authorityURL, isThisTesting $isThisTesting"
        )
        context?.let {
            Log.d(TAG, "initialize: context not null")
            if (clientID != null && authorityURL != null) {
                PublicClientApplication.create(
                    it,
                    clientID,
                    authorityURL,
                    getApplicationCreatedListener(isThisTesting, resultWrapper)
                )
            } else {
                if (isResultWrapperInitialized())
                    resultWrapper.error("NO_CLIENTID", "Call must include a clientId", null)
            }
        }
    }

    /**
     * Needs a created client, a non-empty scope array and an attached activity; for example an
     * empty scope array, or no client yet, posts NO_SCOPE to the main looper.
     */
    private fun acquireToken(scope: Array<String>?, resultWrapper: Result) {
        val app = iPublicClientApp
        if (app != null && scope != null && scope.isNotEmpty()) {
            // The MSAL callback posts every outcome to the main looper, so the worker thread only
            // starts the request.
            activity?.let { app.acquireToken(it, scope, getAuthCallBack(resultWrapper)) }
                ?: resultWrapper.error("NO_ACTIVITY", "An activity must be attached", null)
        } else {
            Log.d(TAG, "acquireTokenSilent:: iPublicClientApp is null")
            Handler(Looper.getMainLooper())
                .post {
                    resultWrapper.error("NO_SCOPE", "Call must include a scope", null)
                }
        }
    }

    /**
     * Checks run in a fixed order: a null scope array gives NO_SCOPE, then a missing client gives
     * NO_CLIENT, then an empty account list gives NO_ACCOUNT, each posted to the main looper.
     */
    private fun acquireTokenSilent(scopes: Array<String>?, resultWrapper: Result) {
        Log.d(TAG, "acquireTokenSilent:Called acquire token silent")
        if (scopes == null) {
            Log.d(TAG, "acquireTokenSilent:no scope")
            Handler(Looper.getMainLooper())
                .post {
                    if (isResultWrapperInitialized())
                        resultWrapper.error("NO_SCOPE", "Call must include a scope", null)

                }
            return
        }

        iPublicClientApp?.let { msalApp ->
            if (msalApp.accounts.isEmpty()) {
                Log.d(TAG, "acquireTokenSilent:msalApp.accounts.isEmpty()")
                Handler(Looper.getMainLooper())
                    .post {
                        if (isResultWrapperInitialized()) {
                            resultWrapper.error(
                                "NO_ACCOUNT",
                                "No account is available to acquire token silently for",
                                null
                            )
                        }
                    }
            } else {
                // These three logs print parts of the configured default authority, which is
                // passed on as the authority string below.
                Log.d(
                    TAG,
                    "acquireTokenSilent::else: ${msalApp.configuration.defaultAuthority.authorityURL.authority.toString()}"
                )
                Log.d(
                    TAG,
                    "acquireTokenSilent::else: ${msalApp.configuration.defaultAuthority.authorityTypeString}"
                )
                Log.d(
                    TAG,
                    "acquireTokenSilent::else: ${msalApp.configuration.defaultAuthority.authorityUri}"
                )
                // With several signed-in accounts, only the first in the list is used.
                msalApp.acquireTokenSilentAsync(
                    scopes,
                    msalApp.accounts[0],
                    msalApp.configuration.defaultAuthority.authorityUri.toString(),
                    getAuthSilentCallback(resultWrapper)
                )
            }
        } ?: run {
            Log.d(TAG, "acquireTokenSilent:Client has not been initialized")
            Handler(Looper.getMainLooper())
                .post {
                    if (isResultWrapperInitialized()) {
                        resultWrapper.error(
                            "NO_CLIENT",
                            "Client must be initialized before attempting to acquire a token.",
                            null
                        )
                    }
                }
        }
    }


    private fun logout(resultWrapper: Result) {

        // Removes the first remaining account until none are left, then posts one success reply.
        // The first failed removal posts an error instead and stops the loop.
        var removed: Boolean? = true
        // With no client the loop never runs, removed stays true and the call still answers
        // success(true).
        while (iPublicClientApp != null && iPublicClientApp?.accounts?.any() == true) {
            Log.d(TAG, "logout:Removing old account")
            removed = iPublicClientApp?.removeAccount(iPublicClientApp!!.accounts.first())
            // For example, with two accounts where the second removal returns false, the first is
            // gone, one error is posted, and removed is false, so the success below is skipped.
            if (removed != true) {
                Handler(Looper.getMainLooper())
                    .post {
                        Handler(Looper.getMainLooper())
                            .post {
                                if (isResultWrapperInitialized())
                                    resultWrapper.error("NO_CLIENT", "Failed to do sign-out.", null)
                            }
                    }
                break
            }
        }
        // Called on the worker thread itself, not posted to the main looper like the error path.
        if (removed == true) resultWrapper.success(true)
    }


    /**
     * Replies straight from the callback thread without a main-looper post, and onSuccess assumes
     * MSAL passes a non-null result because of the !! operator.
     */
    private fun getAuthSilentCallback(resultWrapper: Result): SilentAuthenticationCallback {
        return object : SilentAuthenticationCallback {
            override fun onSuccess(authenticationResult: IAuthenticationResult?) {
                Log.d(TAG, "getAuthSilentCallback::SilentAuthenticationCallback:onSuccess")
                resultWrapper.success(authenticationResult!!.accessToken)
            }

            override fun onError(exception: MsalException?) {
                Log.d(TAG, "getAuthSilentCallback::SilentAuthenticationCallback:onError")
                resultWrapper.error(
                    "AUTH_ERROR",
                    "Authentication failed",
                    exception?.localizedMessage
                )
            }

        }
    }

    /**
     * Each outcome is posted to the main looper before replying: cancel gives CANCELLED, success
     * gives the access token string, failure gives AUTH_ERROR with the exception's message.
     */
    private fun getAuthCallBack(resultWrapper: Result): AuthenticationCallback {
        return object : AuthenticationCallback {
            override fun onCancel() {
                Handler(Looper.getMainLooper())
                    .post {
                        if (isResultWrapperInitialized())
                            resultWrapper.error("CANCELLED", "User cancelled", null)
                    }
            }

            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                Handler(Looper.getMainLooper())
                    .post {
                        if (isResultWrapperInitialized())
                            resultWrapper.success(authenticationResult.accessToken)
                    }
            }

            override fun onError(exception: MsalException) {
                Handler(Looper.getMainLooper())
                    .post {
                        if (isResultWrapperInitialized())
                            resultWrapper.error(
                                "AUTH_ERROR",
                                "Authentication failed",
                                exception.localizedMessage
                            )
                    }
            }
        }
    }

    /**
     * The listener replies through the wrapper of the init or msalTest call that created it.
     */
    private fun getApplicationCreatedListener(
        isThisTesting: Boolean,
        resultWrapper: Result
    ): ApplicationCreatedListener {
        Log.d(TAG, "getApplicationCreatedListener: ")
        return object : ApplicationCreatedListener {
            override fun onCreated(application: IPublicClientApplication) {
                Log.d(TAG, "getApplicationCreatedListener::onCreated: ${application.toString()}")
                // The cast requires MSAL to have created the multiple-account kind of client; any
                // other kind throws ClassCastException here.
                iPublicClientApp = application as MultipleAccountPublicClientApplication
                // In test mode an interactive token request starts straight away and answers the
                // call in place of init.
                if (isThisTesting) {
                    // The reply then comes from the interactive callback with a token or an error,
                    // and it needs an attached activity.
                    acquireToken(arrayOf("api://YOUR_CLIENT_ID/user_impersonation"), resultWrapper)
                } else if (isResultWrapperInitialized())
                    resultWrapper.success(true)
            }

            override fun onError(exception: MsalException?) {
                // A null exception produces no reply, so the Dart caller keeps waiting.
                if (exception != null) {
                    if (isResultWrapperInitialized())
                        resultWrapper.error(
                            "INIT_ERROR",
                            "Error initializting client",
                            exception.localizedMessage
                        )
                }
            }
        }
    }


    /**
     * The reply normally comes later in onActivityResult through the stored wrapper, so a call
     * made while the screen is open replaces whom it answers; only the missing-activity case
     * answers this result directly.
     */
    private fun testActivity(result: Result) {
        val intent = Intent(context, TestActivity::class.java)
        intent.putExtra("test1", "Test1")
        activity?.startActivityForResult(intent, TestActivity.testActivityRequestCode)
            ?: result.error("NO_ACTIVITY", "An activity must be attached", null)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        // Clearing the handler stops further calls from reaching this instance, and the null
        // context makes later initialize calls silent no-ops.
        channel.setMethodCallHandler(null)
        context = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        activityPluginBinding = binding
        // Registering here is what lets onActivityResult receive the test screen's result.
        activityPluginBinding?.addActivityResultListener(this)
    }

    /**
     * A configuration change is handled as a full detach, and
     * onReattachedToActivityForConfigChanges registers the listener again on the new binding.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onDetachedFromActivity() {
        activity = null
        activityPluginBinding?.removeActivityResultListener(this)
        activityPluginBinding = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    /**
     * Only the test screen's request code is handled: RESULT_OK with the response extra answers
     * with that string, while any other code, or a missing extra, answers CANCELLED.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == TestActivity.testActivityRequestCode) {
            if (resultCode == Activity.RESULT_OK && data?.hasExtra(TestActivity.testActivityResponseText) == true) {
                if (isResultWrapperInitialized()) {
                    resultWrapper.success(data.getStringExtra(TestActivity.testActivityResponseText))
                }
            } else if (isResultWrapperInitialized()) {
                resultWrapper.error("CANCELLED", "User cancelled", null)
            }
        }
        // Returning false leaves the result marked as not handled for every request code, so other
        // registered listeners also receive it.
        return false
    }
}
