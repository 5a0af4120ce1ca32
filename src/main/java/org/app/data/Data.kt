/*
 * Generic wrapper pairing a Meta block with content of type T.
 */
package org.app.data

import android.support.annotation.Keep

@Keep
data class Data<T>(
        val meta: Meta? = null,
        var content: T? = null
)
