/*
 * Error block of Res; RestCallback treats code 0 as success and 401 as expired.
 */
package org.app.data

import android.support.annotation.Keep

@Keep
data class Error(val code: Int = 0,
                 val text: String? = null,
                 val reason: String? = null)
