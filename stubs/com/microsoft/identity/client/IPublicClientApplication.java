// Stand-in for Microsoft's sign-in library (MSAL): the sign-in service can't be reached here, so accounts are
// signed in and out locally and tokens are issued locally.
package com.microsoft.identity.client;

import android.app.Activity;
import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {
    PublicClientApplicationConfiguration getConfiguration();

    void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback);

    interface ApplicationCreatedListener {
        void onCreated(IPublicClientApplication application);

        void onError(MsalException exception);
    }
}
