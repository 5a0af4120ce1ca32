// Stand-in for the Facebook SDK login manager (sign-in): not the real SDK; answers 'not signed in' unless a test sets an account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    /** Request code of the sign-in activity request (below 0xFFFF). */
    public static final int REQUEST_CODE = 0xFACE;

    private static final LoginManager INSTANCE = new LoginManager();
    private static String accountName;
    private static String accountPicture;
    private static boolean signedIn;

    /** Test hook: sets the signed-in account; name == null means signed out. */
    public static void setSignedInAccount(String name, String pictureUrl) {
        signedIn = name != null;
        accountName = name;
        accountPicture = pictureUrl;
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Registers the login callback with the callback manager. */
    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.register(REQUEST_CODE, new CallbackManager.Handler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (signedIn && resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new LoginResult(new AccessToken(accountName, accountPicture)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("not signed in"));
                }
            }
        });
    }

    /** Starts sign-in as the fragment's own activity request. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        // The permissions are ignored here; the real manager asks the user for them in its login
        // screen.
        fragment.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }
}
