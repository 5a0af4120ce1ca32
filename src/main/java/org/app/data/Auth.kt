/*
 * Holds an access token response; absent values stay zero or null.
 */
package org.app.data

import android.support.annotation.Keep

@Keep
data class Auth(
        private val id: Long = 0,
        val access_token: String? = null,
        val expires_in: Long = 0,
        val token_type: String? = null,
        val scope: String? = null
)
