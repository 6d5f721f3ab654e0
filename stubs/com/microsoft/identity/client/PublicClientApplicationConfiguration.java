// Stand-in for Microsoft's sign-in library (MSAL): the sign-in service can't be reached here, so accounts are
// signed in and out locally and tokens are issued locally.
package com.microsoft.identity.client;

import android.net.Uri;
import java.net.URL;

public class PublicClientApplicationConfiguration {
    private final Authority defaultAuthority;

    PublicClientApplicationConfiguration(URL authorityURL) {
        defaultAuthority = new Authority(authorityURL);
    }

    public Authority getDefaultAuthority() {
        return defaultAuthority;
    }

    public static class Authority {
        private final URL authorityURL;

        Authority(URL authorityURL) {
            this.authorityURL = authorityURL;
        }

        public URL getAuthorityURL() {
            return authorityURL;
        }

        public String getAuthorityTypeString() {
            return "AAD";
        }

        public Uri getAuthorityUri() {
            return Uri.parse(authorityURL.toString());
        }
    }
}
