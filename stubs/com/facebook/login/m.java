// Stand-in for the Facebook SDK login manager (sign-in): not the real SDK; answers 'not signed in' unless a test sets an account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.a_2;
import com.facebook.e_2;
import com.facebook.h_2;
import com.facebook.j;

import java.util.Collection;

public class m {
    /** Request code of the sign-in activity request (below 0xFFFF). */
    public static final int REQUEST_CODE = 0xFACE;

    private static final m INSTANCE = new m();
    private static String accountName;
    private static String accountPicture;
    private static boolean signedIn;

    /** Test hook: sets the signed-in account; name == null means signed out. */
    public static void setSignedInAccount(String name, String pictureUrl) {
        signedIn = name != null;
        accountName = name;
        accountPicture = pictureUrl;
    }

    public static m a() {
        return INSTANCE;
    }

    /** Registers the login callback with the callback manager. */
    public void a(e_2 manager, final h_2<o> callback) {
        manager.register(REQUEST_CODE, new e_2.Handler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (signedIn && resultCode == Activity.RESULT_OK) {
                    callback.a(new o(new a_2(accountName, accountPicture)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.a();
                } else {
                    callback.a(new j("not signed in"));
                }
            }
        });
    }

    /** Starts sign-in as the fragment's own activity request. */
    public void a(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }
}
