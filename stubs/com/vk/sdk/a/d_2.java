// Stand-in for the VK SDK request parameters: not the real SDK; a plain key/value map.
package com.vk.sdk.a;

import java.util.LinkedHashMap;

public class d_2 extends LinkedHashMap<String, Object> {
    /** Builds params from alternating keys and values. */
    public static d_2 a(Object... keysAndValues) {
        d_2 params = new d_2();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return params;
    }
}
