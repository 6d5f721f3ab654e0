/*
 * Drives the sign-in channel end to end through MainActivity, with the local sign-in library in
 * stubs, and checks each method's reply text or value. Every test starts a fresh app in start, so
 * the client and the signed-in accounts never carry over between tests. Replies are read through
 * Reply.await, which idles the main looper until the first answer arrives, so the order of sends
 * and awaits decides what state each call sees.
 */
package com.example.interact_retail_install_app

import android.app.Activity
import android.view.ViewGroup
import android.widget.EditText
import com.rensabex.interact.retail.interact_msal_flutter_plugin.InteractMsalFlutterPlugin
import com.rensabex.interact.retail.interact_msal_flutter_plugin.R
import com.rensabex.interact.retail.interact_msal_flutter_plugin.TestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MsalPluginTest {
    /**
     * authorityURL must parse as a URL: the stub's create reports anything else through onError,
     * which init answers as INIT_ERROR.
     */
    private val client = mapOf("clientID" to "client-id", "authorityURL" to "https://login.microsoftonline.com/common")
    private val scopes = mapOf("scopes" to arrayListOf("User.Read"))
    private lateinit var app: MainActivity

    @Before
    fun start() {
        app = startApp()
    }

    /**
     * Awaits init first so the interactive call finds a client, then returns the token reply.
     */
    private fun signIn(): Any? {
        assertEquals(true, app.send(MSAL, "init", client).await())
        return app.send(MSAL, "acquireTokenInteractively", scopes).await()
    }

    @Test
    fun initCreatesTheClientOrAnswersItsErrors() {
        assertEquals(true, app.send(MSAL, "init", client).await())
        assertEquals("error NO_CLIENTID Call must include a clientId", app.send(MSAL, "init", client - "clientID").await())
        assertEquals("error NO_CLIENTID Call must include a clientId", app.send(MSAL, "init", client - "authorityURL").await())
        assertEquals("error INIT_ERROR Error initializting client",
            app.send(MSAL, "init", client + ("authorityURL" to "not a url")).await())
    }

    @Test
    fun interactiveSignInAnswersAFreshTokenOrNoScope() {
        assertEquals("error NO_SCOPE Call must include a scope", app.send(MSAL, "acquireTokenInteractively", scopes).await())
        val token = signIn()
        assertTrue(token is String && token.isNotEmpty())
        // The stub issues a new random token on each interactive sign-in, so a second sign-in must
        // differ from the first.
        assertNotEquals(token, app.send(MSAL, "acquireTokenInteractively", scopes).await())
        // No arguments and an empty scope list both answer NO_SCOPE.
        assertEquals("error NO_SCOPE Call must include a scope", app.send(MSAL, "acquireTokenInteractively").await())
        assertEquals("error NO_SCOPE Call must include a scope",
            app.send(MSAL, "acquireTokenInteractively", mapOf("scopes" to arrayListOf<String>())).await())
    }

    @Test
    fun silentTokenIsTheSignedInAccountsOrAnError() {
        // The checks run in this order: no client, then no account, then the token the interactive
        // sign-in stored for the account.
        assertEquals("error NO_CLIENT Client must be initialized before attempting to acquire a token.",
            app.send(MSAL, "acquireTokenSilently", scopes).await())
        assertEquals(true, app.send(MSAL, "init", client).await())
        assertEquals("error NO_ACCOUNT No account is available to acquire token silently for",
            app.send(MSAL, "acquireTokenSilently", scopes).await())
        val token = app.send(MSAL, "acquireTokenInteractively", scopes).await()
        assertEquals(token, app.send(MSAL, "acquireTokenSilently", scopes).await())
        assertEquals("error NO_SCOPE Call must include a scope", app.send(MSAL, "acquireTokenSilently").await())
    }

    @Test
    fun logoutSignsTheAccountOut() {
        assertEquals(true, app.send(MSAL, "init", client).await())
        // Logout answers true even when no account is signed in.
        assertEquals(true, app.send(MSAL, "logout").await()) // with nobody signed in
        signIn()
        assertEquals(true, app.send(MSAL, "logout").await())
        // The stub's removeAccount drops the account together with its token, so a silent call
        // afterwards finds no account.
        assertEquals("error NO_ACCOUNT No account is available to acquire token silently for",
            app.send(MSAL, "acquireTokenSilently", scopes).await())
    }

    @Test
    fun msalTestInitializesThenSignsIn() {
        // msalTest takes only the client map and answers with a token, so it both creates the
        // client and signs in.
        val reply = app.send(MSAL, "msalTest", client)
        val token = reply.await()
        // Idling again after the first reply would deliver any second posted reply, and the list
        // must still hold just the token.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(token), reply.replies)
        assertEquals(token, app.send(MSAL, "acquireTokenSilently", scopes).await())
    }

    @Test
    fun aCallStillRunningIsAnsweredToItself() {
        assertEquals(true, app.send(MSAL, "init", client).await())
        // Both calls are sent before either is awaited, so the token reply must not go to the
        // platform-version call.
        val token = app.send(MSAL, "acquireTokenInteractively", scopes)
        val version = app.send(MSAL, "getPlatformVersion")
        assertEquals(token.await(), app.send(MSAL, "acquireTokenSilently", scopes).await())
        assertEquals(1, version.replies.size)
    }

    @Test
    fun callsAreAnsweredWhileTheActivityIsAwayAndAfterItReturns() {
        // A second plugin instance attached to the same engine; the replies below show that it is
        // the one answering the channel.
        val plugin = InteractMsalFlutterPlugin().also { app.flutterEngine!!.plugins.add(it) }
        assertEquals(true, app.send(MSAL, "init", client).await())
        plugin.onDetachedFromActivityForConfigChanges() // a rotation
        assertEquals("error NO_ACTIVITY An activity must be attached",
            app.send(MSAL, "acquireTokenInteractively", scopes).await())
        // In the stub the engine is its own ActivityPluginBinding, so it is passed straight back
        // as the binding.
        plugin.onReattachedToActivityForConfigChanges(app.flutterEngine!!)
        assertEquals(true, app.send(MSAL, "init", client).await())
    }

    /**
     * Returns the pending reply and the screen. The result goes back to MainActivity only when the
     * screen has finished, so blank text leaves the reply empty.
     */
    private fun openTestActivity(text: String): Pair<Reply, TestActivity> {
        val reply = app.send(MSAL, "testActivity")
        val started = shadowOf(app).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(TestActivity::class.java, started.intent).setup().get()
        val field = screen.findViewById<EditText>(R.id.editTextType)!!
        field.setText(text)
        (field.parent as ViewGroup).getChildAt(1).performClick() // the button bound to goBackClicked
        if (screen.isFinishing) {
            shadowOf(app).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        }
        return reply to screen
    }

    @Test
    fun testActivityAnswersTheTrimmedText() {
        val (reply, screen) = openTestActivity("  hello  ")
        // "  hello  " comes back trimmed to "hello" with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("hello", reply.await())
    }

    @Test
    fun testActivityKeepsTheScreenOnBlankText() {
        val (reply, screen) = openTestActivity("   ")
        ShadowLooper.idleMainLooper()
        assertEquals("Enter the text.", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertTrue(reply.replies.isEmpty())
    }
}
