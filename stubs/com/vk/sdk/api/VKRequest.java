// Stand-in for the VK SDK API request: not the real SDK; answers locally from the test-set account, no network.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKRequest {
    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }

    /** Sets the request's parameters; the stand-in answers with the same fields whatever they are. */
    public void addExtraParameters(VKParameters params) {
    }

    /** Executes: delivers the signed-in account (or an error) on the main thread. */
    public void executeWithListener(final VKRequestListener listener) {
        // The real request calls the VK API over the network; here the reply comes from VKSdk's
        // test account, read now rather than when the listener runs.
        final boolean signedIn = com.vk.sdk.VKSdk.isSignedIn();
        JSONObject json = null;
        if (signedIn) {
            try {
                JSONObject user = new JSONObject();
                user.put("first_name", com.vk.sdk.VKSdk.firstName());
                user.put("last_name", com.vk.sdk.VKSdk.lastName());
                user.put("photo_max", com.vk.sdk.VKSdk.photoUrl());
                json = new JSONObject().put("response", new JSONArray().put(user));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        final JSONObject reply = json;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reply != null) listener.onComplete(new VKResponse(reply));
                else listener.onError(new VKError());
            }
        });
    }
}
