// Stand-in for the Facebook SDK login result: not the real SDK; holds the access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken token;

    /**
     * Only the token is held; the real result also lists the recently granted and denied
     * permissions.
     */
    public LoginResult(AccessToken token) {
        this.token = token;
    }

    public AccessToken getAccessToken() {
        return token;
    }
}
