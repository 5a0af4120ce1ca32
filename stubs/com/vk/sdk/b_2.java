// Stand-in for the VK SDK access token: not the real SDK; just holds the signed-in account.
package com.vk.sdk;

public class b_2 {
    public final String firstName;
    public final String lastName;
    public final String photoUrl;

    public b_2(String firstName, String lastName, String photoUrl) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.photoUrl = photoUrl;
    }
}
