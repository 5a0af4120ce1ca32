// Stand-in for the VK SDK result callback: not the real SDK; a plain two-method callback.
package com.vk.sdk;

public abstract class d_2<T> {
    public abstract void a(T result);

    public abstract void a(com.vk.sdk.a.c_2 error);
}
