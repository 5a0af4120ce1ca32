// Stand-in for the Facebook SDK access token: not the real SDK; just holds the signed-in account.
package com.facebook;

/**
 * The SDK's AccessToken carries a token string and user and app ids, not a name or picture URL.
 */
public class AccessToken {
    public final String name;
    public final String pictureUrl;

    public AccessToken(String name, String pictureUrl) {
        this.name = name;
        this.pictureUrl = pictureUrl;
    }
}
