// Stand-in for the Facebook SDK exception: not the real SDK.
package com.facebook;

public class j extends RuntimeException {
    public j(String message) {
        super(message);
    }
}
