/*
 * Serializable model pairing a State of total and installed counts with a list of Offers, each
 * carrying name, preview text, icon and link.
 */
package org.app.data

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class Activate(
        val state: State? = null,
        val offer_list: List<Offer>? = null
) : Serializable {
    @Keep
    data class Offer(
            val name: String? = null,
            val preview_text: String? = null,
            val icon: String? = null,
            val link: String? = null
    ) : Serializable

    @Keep
    data class State(
            val total_count: Int = 0,
            val install_count: Int = 0
    ) : Serializable
}
