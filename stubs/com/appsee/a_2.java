// Stand-in for the Appsee analytics entry point: not the real SDK; only records that it was started.
package com.appsee;

public class a_2 {
    public static boolean started;
    public static String key;

    public static void a(String k) {
        started = true;
        key = k;
    }
}
