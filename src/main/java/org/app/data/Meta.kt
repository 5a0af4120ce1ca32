/*
 * Plain holder of total, offset and limit counts, each zero by default.
 */
package org.app.data

import android.support.annotation.Keep

@Keep
data class Meta(val total: Int = 0,
                val offset: Int = 0,
                val limit: Int = 0)
