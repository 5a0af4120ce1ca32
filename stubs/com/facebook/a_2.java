// Stand-in for the Facebook SDK access token: not the real SDK; just holds the signed-in account.
package com.facebook;

public class a_2 {
    public final String name;
    public final String pictureUrl;

    public a_2(String name, String pictureUrl) {
        this.name = name;
        this.pictureUrl = pictureUrl;
    }
}
