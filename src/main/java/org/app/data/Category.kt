/*
 * Serializable category model; isSubscribed is true only when the integer flag equals 1, so 0 or 2
 * give false.
 */
package org.app.data

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class Category(
        val preview: String? = null,
        private val open: Int = 0,
        var id: String? = null,
        var name: String? = null,
        private val is_subscribed: Int = 0
) : Serializable {

    val isSubscribed: Boolean
        get() = is_subscribed == 1
}
