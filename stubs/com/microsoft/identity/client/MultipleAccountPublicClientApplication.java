// Stand-in for Microsoft's sign-in library (MSAL): the sign-in service can't be reached here, so accounts are
// signed in and out locally and tokens are issued locally.
package com.microsoft.identity.client;

import android.app.Activity;
import com.microsoft.identity.client.exception.MsalException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MultipleAccountPublicClientApplication implements IMultipleAccountPublicClientApplication {
    private final PublicClientApplicationConfiguration configuration;
    /** Each signed-in account with its access token. */
    private final Map<IAccount, String> signedIn = new LinkedHashMap<>();

    MultipleAccountPublicClientApplication(PublicClientApplicationConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public PublicClientApplicationConfiguration getConfiguration() {
        return configuration;
    }

    /** The interactive sign-in, with no screen here: signs the local account in and issues it a new token. */
    @Override
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        IAccount account = signedIn.isEmpty() ? new IAccount() {} : signedIn.keySet().iterator().next();
        String accessToken = UUID.randomUUID().toString();
        signedIn.put(account, accessToken);
        callback.onSuccess(() -> accessToken);
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, IAccount account, String authority,
                                        SilentAuthenticationCallback callback) {
        String accessToken = signedIn.get(account);
        if (accessToken == null) {
            callback.onError(new MsalException("The account is not signed in"));
        } else {
            callback.onSuccess(() -> accessToken);
        }
    }

    @Override
    public List<IAccount> getAccounts() {
        return new ArrayList<>(signedIn.keySet());
    }

    @Override
    public boolean removeAccount(IAccount account) {
        return signedIn.remove(account) != null;
    }
}
