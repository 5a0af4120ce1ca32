// Stand-in for the Appsee analytics entry point: not the real SDK; starting it does nothing.
package com.appsee;

public class Appsee {
    /**
     * The key is ignored here, whereas Appsee itself uses it to start recording the session.
     */
    public static void start(String apiKey) {
    }
}
