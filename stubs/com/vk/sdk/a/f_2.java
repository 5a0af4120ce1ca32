// Stand-in for the VK SDK API request: not the real SDK; answers locally from the test-set account, no network.
package com.vk.sdk.a;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class f_2 {
    public abstract static class a_2 {
        public void a(g_2 response) {
        }

        public void a(c_2 error) {
        }
    }

    /** Sets the request's parameters; the stand-in answers with the same fields whatever they are. */
    public void a(d_2 params) {
    }

    /** Executes: delivers the signed-in account (or an error) on the main thread. */
    public void a(final a_2 listener) {
        final boolean signedIn = com.vk.sdk.f_2.isSignedIn();
        JSONObject json = null;
        if (signedIn) {
            try {
                JSONObject user = new JSONObject();
                user.put("first_name", com.vk.sdk.f_2.firstName());
                user.put("last_name", com.vk.sdk.f_2.lastName());
                user.put("photo_max", com.vk.sdk.f_2.photoUrl());
                json = new JSONObject().put("response", new JSONArray().put(user));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        final JSONObject reply = json;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reply != null) listener.a(new g_2(reply));
                else listener.a(new c_2());
            }
        });
    }
}
