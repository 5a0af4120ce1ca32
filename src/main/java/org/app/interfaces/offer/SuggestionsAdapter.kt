/*
 * Pages through a fixed list of suggested offers, building each page view when the pager asks for
 * it and removing it when the pager lets it go. The listener gets the page position, which indexes
 * the same list the owner passed in.
 */
package org.app.interfaces.offer

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.giftlab.tank.R
import com.squareup.picasso.Picasso
import org.app.data.Offer
import org.app.dpToPx

/**
 * One page a suggested offer: its icon and name; a tap reports the page's position.
 */
class SuggestionsAdapter(private val context: Context, private val offers: List<Offer>, private val listener: OnItemClickListener) : PagerAdapter() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    // The icon's height; the caller adds room for the name below it.
    fun computeHeight(): Int = dpToPx(context, 64).toInt()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_suggestion, container, false)
        val offer = offers[position]
        view.findViewById<TextView>(R.id.tvName).text = offer.name
        // Picasso refuses an empty path, so a null or empty icon is loaded through a fixed
        // non-empty path instead.
        Picasso.with(context).load(if (TextUtils.isEmpty(offer.icon)) "empty" else offer.icon)
            .into(view.findViewById<ImageView>(R.id.ivAvatar))
        view.setOnClickListener { listener.onItemClick(position) }
        // The pager needs the view added here and returned as the page's key, which
        // isViewFromObject then compares by equality.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount() = offers.size
}
