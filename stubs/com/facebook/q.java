// Stand-in for the Facebook SDK Graph request: not the real SDK; answers locally from the token's account, no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class q {
    public interface c_2 {
        void a(JSONObject json, t response);
    }

    private final a_2 token;
    private final c_2 callback;

    private q(a_2 token, c_2 callback) {
        this.token = token;
        this.callback = callback;
    }

    public static q a(a_2 token, c_2 callback) {
        return new q(token, callback);
    }

    /** Sets the request's parameters; the stand-in answers with the same fields whatever they are. */
    public void a(Bundle params) {
    }

    /** Executes: delivers {"name", "picture":{"data":{"url"}}} on the main thread. */
    public void j() {
        final JSONObject json = new JSONObject();
        try {
            if (token != null) {
                json.put("name", token.name);
                json.put("picture", new JSONObject().put("data", new JSONObject().put("url", token.pictureUrl)));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.a(json, new t());
            }
        });
    }
}
