/*
 * Holds one offer parsed by Gson and is Serializable. Most properties have private setters, so
 * outside code can change only the two totals and, through setFavorite, favorite, while Gson fills
 * the backing fields by reflection. Equality and hashing use id alone.
 */
package org.app.data

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class Offer : Serializable {

    /**
     * Filled from the JSON key super; isTop is true for any positive value.
     */
    @SerializedName("super") private var super_color: Int = 0
    var total_favorite: Int = 0
    var total_action: Int = 0
    var promo_code: String? = null
        private set
    var reward: String? = null
        private set
    var id: String? = null
        private set
    var icon: String? = null
        private set
    var name: String? = null
        private set
    var link: String? = null
        private set
    var type: String? = null
        private set
    var preview_text: String? = null
        private set
    private var favorite: Int = 0
    var preview_image_data: Image? = null
        private set
    var image_data_list: List<Image>? = null
        private set
    var detail_first_text: String? = null
        private set
    var detail_second_text: String? = null
        private set
    var button_first_text: String? = null
        private set
    var button_second_text: String? = null
        private set

    @Keep
    data class Image(val file: String? = null,
                     val width: Int = 0,
                     val height: Int = 0) : Serializable

    /**
     * Only 1 counts; 0, 2 or a negative value all read as not favorite.
     */
    val isFavorite: Boolean
        get() = favorite == 1

    val isTop: Boolean
        get() = super_color > 0

    fun setFavorite(favorite: Int) {
        this.favorite = favorite
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        // Two offers with null ids are equal, and one with an id never equals one without,
        // consistent with hashCode returning 0 for null.
        val offer = o as Offer?
        return if (id != null) id == offer!!.id else offer!!.id == null
    }

    override fun hashCode(): Int {
        return if (id != null) id!!.hashCode() else 0
    }
}
