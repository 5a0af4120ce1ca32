// Stand-in for the VK SDK API response: not the real SDK; holds the reply JSON.
package com.vk.sdk.a;

import org.json.JSONObject;

public class g_2 {
    public JSONObject b;

    public g_2(JSONObject json) {
        this.b = json;
    }
}
