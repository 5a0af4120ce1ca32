// Stand-in for the Facebook SDK Graph response: not the real SDK; an empty holder.
package com.facebook;

/**
 * Empty here, unlike the real class, which carries the Graph reply and any error.
 */
public class GraphResponse {
}
