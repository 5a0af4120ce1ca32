// Stand-in for the VK SDK result callback: not the real SDK; a plain two-method callback.
package com.vk.sdk;

public abstract class VKCallback<T> {
    public abstract void onResult(T result);

    public abstract void onError(com.vk.sdk.api.VKError error);
}
