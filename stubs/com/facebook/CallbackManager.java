// Stand-in for the Facebook SDK callback manager: not the real SDK; routes activity results to registered handlers.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** Handler for one request code. */
    public interface Handler {
        void onResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();

    public void register(int requestCode, Handler handler) {
        handlers.put(requestCode, handler);
    }

    /** Dispatches a result; false when nothing is registered for the request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        if (handler == null) return false;
        handler.onResult(resultCode, data);
        return true;
    }
}
