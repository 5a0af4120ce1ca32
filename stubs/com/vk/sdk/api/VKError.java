// Stand-in for the VK SDK error object: not the real SDK; handed to the error callback, never read.
package com.vk.sdk.api;

/**
 * Empty here; the real error carries an error code and message.
 */
public class VKError {
}
