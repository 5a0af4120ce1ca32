// Stand-in for the Facebook SDK login result: not the real SDK; holds the access token.
package com.facebook.login;

import com.facebook.a_2;

public class o {
    private final a_2 token;

    public o(a_2 token) {
        this.token = token;
    }

    public a_2 a() {
        return token;
    }
}
