// Stand-in for the VK SDK access token: not the real SDK; handed to the sign-in callback, never read.
package com.vk.sdk;

/**
 * Empty here; the real token holds the access token string and the user id.
 */
public class VKAccessToken {
}
