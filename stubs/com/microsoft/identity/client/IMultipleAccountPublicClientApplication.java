// Stand-in for Microsoft's sign-in library (MSAL): the sign-in service can't be reached here, so accounts are
// signed in and out locally and tokens are issued locally.
package com.microsoft.identity.client;

import java.util.List;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {
    List<IAccount> getAccounts();

    boolean removeAccount(IAccount account);

    void acquireTokenSilentAsync(String[] scopes, IAccount account, String authority,
                                 SilentAuthenticationCallback callback);
}
