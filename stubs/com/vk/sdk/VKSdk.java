// Stand-in for the VK SDK entry point (sign-in): not the real SDK; answers 'not signed in' unless a test sets an account.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKSdk {
    public static final int REQUEST_CODE = 0x2A1;

    private static String firstName;
    private static String lastName;
    private static String photoUrl;
    private static boolean signedIn;

    /** Test hook: sets the signed-in account; firstName == null means signed out. */
    public static void setSignedInAccount(String first, String last, String photo) {
        signedIn = first != null;
        firstName = first;
        lastName = last;
        photoUrl = photo;
    }

    public static boolean isSignedIn() { return signedIn; }
    public static String firstName() { return firstName; }
    public static String lastName() { return lastName; }
    public static String photoUrl() { return photoUrl; }

    /** Starts sign-in as an activity request. */
    public static void login(Activity activity, String... scopes) {
        // The scopes are ignored here; the real login asks the user to grant them.
        activity.startActivityForResult(new Intent("com.vk.sdk.LOGIN"), REQUEST_CODE);
    }

    /** Handles a sign-in result; false when the request code is not ours. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) return false;
        if (signedIn && resultCode == Activity.RESULT_OK) {
            callback.onResult(new VKAccessToken());
        } else {
            callback.onError(new com.vk.sdk.api.VKError());
        }
        return true;
    }
}
