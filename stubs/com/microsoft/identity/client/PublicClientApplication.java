// Stand-in for Microsoft's sign-in library (MSAL): the sign-in service can't be reached here, so accounts are
// signed in and out locally and tokens are issued locally.
package com.microsoft.identity.client;

import android.content.Context;
import com.microsoft.identity.client.exception.MsalException;
import java.net.MalformedURLException;
import java.net.URL;

public final class PublicClientApplication {
    private PublicClientApplication() {
    }

    /** Hands the listener a multiple-account client for the authority, or an error where it is not a URL. */
    public static void create(Context context, String clientId, String authority,
                              IPublicClientApplication.ApplicationCreatedListener listener) {
        URL authorityURL;
        try {
            authorityURL = new URL(authority);
        } catch (MalformedURLException e) {
            listener.onError(new MsalException(e.getMessage()));
            return;
        }
        listener.onCreated(new MultipleAccountPublicClientApplication(new PublicClientApplicationConfiguration(authorityURL)));
    }
}
