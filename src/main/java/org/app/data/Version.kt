/*
 * Stable version and store link from client(), null when omitted.
 */
package org.app.data

import android.support.annotation.Keep

@Keep
data class Version(val stable_version: String? = null,
                   val store_link: String? = null)
