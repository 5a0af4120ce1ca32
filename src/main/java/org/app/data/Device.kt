/*
 * Carries one flag, is_new, defaulting to false.
 */
package org.app.data

import android.support.annotation.Keep

@Keep
data class Device(
        val is_new: Boolean = false
)
