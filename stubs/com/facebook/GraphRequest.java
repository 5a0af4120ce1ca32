// Stand-in for the Facebook SDK Graph request: not the real SDK; answers locally from the token's account, no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject json, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /** Sets the request's parameters; the stand-in answers with the same fields whatever they are. */
    public void setParameters(Bundle params) {
    }

    /** Executes: delivers {"name", "picture":{"data":{"url"}}} on the main thread. */
    public void executeAsync() {
        // The real request calls the Graph API over the network; here the reply is built from the
        // token's fields, and a null token gives an empty object rather than an error.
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
                if (callback != null) callback.onCompleted(json, new GraphResponse());
            }
        });
    }
}
