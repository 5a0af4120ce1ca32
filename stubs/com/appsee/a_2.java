// Stand-in for the Appsee analytics entry point: not the real SDK; starting it does nothing.
package com.appsee;

public class a_2 {
    public static void a(String k) {
    }
}
