// Stand-in for the VK SDK error object: not the real SDK; holds a message only.
package com.vk.sdk.a;

public class c_2 {
    public final String message;

    public c_2(String message) {
        this.message = message;
    }
}
