// Stand-in for Microsoft's sign-in library (MSAL): the sign-in service can't be reached here, so accounts are
// signed in and out locally and tokens are issued locally.
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();
}
