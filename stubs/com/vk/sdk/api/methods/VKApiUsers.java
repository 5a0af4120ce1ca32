// Stand-in for the VK SDK users API section: not the real SDK; makes local "users.get" requests.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKRequest;

public class VKApiUsers {
    /** The "users.get" request. */
    public VKRequest get() {
        return new VKRequest();
    }
}
