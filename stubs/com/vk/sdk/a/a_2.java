// Stand-in for the VK SDK API entry (users API): not the real SDK; makes local "users.get" requests.
package com.vk.sdk.a;

public class a_2 {
    public static a_2 a() {
        return new a_2();
    }

    /** The "users.get" request. */
    public f_2 b() {
        return new f_2();
    }
}
