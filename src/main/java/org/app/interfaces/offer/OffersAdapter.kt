/*
 * Feeds a list view with offers and mixes in native ads when an ads manager is supplied. getCount
 * and getItem share one position scheme. getItem takes ads from the manager only when they are
 * needed and keeps them in a cache, so each ad slot shows the same ad on every rebind. getView
 * reuses one inflated row layout per recycled view and binds it either as an offer or as an ad,
 * setting the visibility of the views the two kinds do not share. Liking an offer calls the REST
 * API, and only a successful reply flips the local favourite state and refreshes the list.
 */
package org.app.interfaces.offer

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdsManager
import com.giftlab.tank.R
import org.app.data.Offer
import org.app.data.Res
import org.app.data.RestApi
import org.app.data.RestCallback
import org.app.dpToPx
import org.app.getScreenWidth

class OffersAdapter(private val context: Context, private val listener: OnOfferActionListener) : BaseAdapter() {

    interface OnOfferActionListener {
        fun onOfferInstall(offer: Offer)
        fun onOfferLinkOpen(link: String?)
    }

    private val offers = ArrayList<Offer>()
    /**
     * Ads already taken from the manager, indexed by ad slot; setData empties it, so a reload
     * takes fresh ads.
     */
    private val ads = ArrayList<NativeAd>()
    /**
     * Null means there are no ad slots, so positions map one-to-one onto offers.
     */
    private var nativeAdsManager: NativeAdsManager? = null

    fun setData(list: List<Offer>?, nativeAdsManager: NativeAdsManager?) {
        offers.clear()
        ads.clear()
        if (list != null) offers.addAll(list)
        this.nativeAdsManager = nativeAdsManager
        notifyDataSetChanged()
    }

    fun replaceOffer(offer: Offer) {
        offers[offers.indexOf(offer)] = offer
        notifyDataSetChanged()
    }

    override fun getCount(): Int = when {
        // With no offers the list is empty, even when an ads manager is set. Otherwise there is an
        // ad slot before every second offer, so each offer has a position.
        offers.size == 0 -> 0
        nativeAdsManager == null -> offers.size
        else -> offers.size + offers.size / 2
    }

    // Ads take position 1 and every third position after it; offers fill the rest.
    override fun getItem(i: Int): Any? {
        // For example, i = 7 maps to ads[2] and i = 8 maps to offers[5].
        try {
            return when {
                nativeAdsManager == null -> offers[i]
                // These fixed cases give the same results as the general branches below; for
                // example, i = 3 would also reach offers[3 - 1] = offers[2].
                i == 0 -> offers[0]
                i == 1 -> {
                    if (ads.size == 0) ads.add(nativeAdsManager!!.nextNativeAd())
                    ads[0]
                }
                i == 2 -> offers[1]
                i == 3 -> offers[2]
                i % 3 == 1 -> {
                    val adIndex = getAdBlockIndex(i) - 1
                    // Ads are fetched in order until the cache reaches this slot, so jumping to a
                    // later position also fills the slots before it; e.g. i = 10 gives adIndex 3
                    // and, with one ad cached, pulls three more.
                    while (ads.size - 1 < adIndex) {
                        ads.add(nativeAdsManager!!.nextNativeAd())
                    }
                    ads[adIndex]
                }
                else -> {
                    // Subtracts the number of ad slots at or before i; e.g. i = 5 has two ad slots
                    // before it (1 and 4), giving offers[3].
                    val index = i - getAdBlockIndex(i)
                    offers[index]
                }
            }
        } catch (e: Exception) {
            // An out-of-range index or a failing ad fetch yields null, and getView then leaves the
            // row's previous content in place.
            return null
        }
    }

    /**
     * Counts the ad slots up to and including position i: i = 1 to 3 give 1, and i = 4 to 6 give
     * 2.
     */
    private fun getAdBlockIndex(i: Int) = (i - 1) / 3 + 1

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View? {
        var result = view
        if (result == null) {
            // Inflated without a parent; the holder is kept in the tag, so recycled rows skip the
            // view lookups.
            result = LayoutInflater.from(context).inflate(R.layout.item_offer, null, false)
            result!!.tag = ViewHolder(result)
        }
        val holder = result.tag as ViewHolder
        val obj = getItem(i)
        if (obj != null) {
            if (obj is Offer) bindOffer(holder, obj)
            if (obj is NativeAd) bindAd(holder, obj)
        }
        return result
    }

    @SuppressLint("SetTextI18n")
    private fun bindAd(holder: ViewHolder, nativeAd: NativeAd) {
        // Rows are recycled between offers and ads, so each bind sets the visibility of every view
        // the other kind uses.
        holder.installButton.visibility = View.GONE
        holder.title.text = nativeAd.adTitle
        holder.giftLayout.visibility = View.GONE
        if (TextUtils.isEmpty(nativeAd.adBody)) holder.description.visibility = View.GONE
        else holder.description.visibility = View.VISIBLE
        holder.description.text = nativeAd.adBody
        holder.likeButton.visibility = View.GONE
        val adIconUrl = nativeAd.adIcon.url
        // A non-empty placeholder path is used, so Picasso is never given an empty string.
        val adIcon = if (TextUtils.isEmpty(adIconUrl)) "empty" else adIconUrl
        Picasso.with(context).load(adIcon).into(holder.icon)
        val bannerImage = nativeAd.adCoverImage
        val adBanner = bannerImage.url
        val adBannerUrl = if (TextUtils.isEmpty(adBanner)) "empty" else adBanner
        // The banner fills the screen width less a 12 dp margin and keeps the image's aspect
        // ratio; e.g. a 1044 px slot and a 522 x 300 image give a ratio of 2 and a height of 600.
        val width = getScreenWidth(context) - dpToPx(context, 12)
        val ratio = width / bannerImage.width
        val height = (ratio * bannerImage.height).toInt()

        // The height is set on the layout params before loading, so the row has its final size
        // before the image arrives.
        val bannerLayoutParams = holder.banner.layoutParams as LinearLayout.LayoutParams
        bannerLayoutParams.height = height
        holder.banner.layoutParams = bannerLayoutParams

        Picasso.with(context).load(adBannerUrl).resize(width.toInt(), height).into(holder.banner)
        Picasso.with(context).load(adBannerUrl).into(holder.banner)
        // The row forwards its clicks to the hidden proxy view, and the ad is registered on that
        // proxy, so a tap anywhere on the row reaches the ad's click handling.
        holder.container.setOnClickListener(ForwardClickListener(holder))
        nativeAd.registerViewForInteraction(holder.clickProxy)
    }

    @SuppressLint("SetTextI18n")
    private fun bindOffer(holder: ViewHolder, offer: Offer) {
        // Restores the views that an ad bind may have hidden.
        holder.installButton.visibility = View.VISIBLE
        holder.likeButton.visibility = View.VISIBLE
        holder.title.text = offer.name
        holder.description.text = offer.preview_text
        holder.giftLayout.visibility = if (TextUtils.isEmpty(offer.reward)) View.GONE else View.VISIBLE
        // Image tags are stripped from the reward HTML before it is rendered; without a reward, a
        // fixed prompt is shown.
        if (!offer.reward.isNullOrEmpty()) holder.rewardText.text = Html.fromHtml(offer.reward?.replace("<img.+/(img)*>".toRegex(), ""))
        else holder.rewardText.text = "Скачай и установи"

        if (TextUtils.isEmpty(offer.preview_text)) holder.description.visibility = View.GONE
        else holder.description.visibility = View.VISIBLE
        holder.favoriteCount.text = offer.total_favorite.toString()
        holder.likeIcon.isSelected = offer.isFavorite

        // These handlers capture this offer and are replaced on every bind, so a recycled row
        // never acts on a previous item.
        holder.likeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendLikeRequest(offer)
            }
        })
        holder.installButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener.onOfferLinkOpen(offer.link)
            }
        })

        val offerIcon = offer.icon
        val offerIconUrl = if (TextUtils.isEmpty(offerIcon)) "empty" else offerIcon
        Picasso.with(context).load(offerIconUrl).into(holder.icon)


        val previewImageData = offer.preview_image_data
        // Reading the file is guarded, and any exception falls back to the placeholder path.
        val offerDetailImage = try {
            previewImageData?.file
        } catch (e: Exception) {
            "empty"
        }
        val detailImageUrl = if (TextUtils.isEmpty(offerDetailImage)) "empty" else offerDetailImage
        // Uses the same sizing as the ad banner; without preview data, the banner gets a colour
        // resource instead.
        if (previewImageData != null) {
            val width = getScreenWidth(context) - dpToPx(context, 12)
            val ratio = width / previewImageData.width
            val height = (ratio * previewImageData.height).toInt()
            val imageParams = holder.banner.layoutParams as LinearLayout.LayoutParams
            imageParams.height = height
            holder.banner.layoutParams = imageParams

            Picasso.with(context).load(detailImageUrl).resize(width.toInt(), height).into(holder.banner)
        } else {
            Picasso.with(context).load(R.color.cardview_dark_background).into(holder.banner)
        }

        // A tap on the row body reports an install, while the install button reports a link open.
        holder.container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener.onOfferInstall(offer)
            }
        })

    }

    private fun sendLikeRequest(offer: Offer) {
        // Only a reply whose error code is 0 flips the local state; any other code, or a null
        // error, leaves it unchanged.
        val callback = object : RestCallback<Res<Any>>(context) {
            fun handleResult(bean: Res<Any>) {
                if (bean.error?.code == 0) {
                    toggleFavorite(offer)
                }
            }

            override fun onSuccess(o: Res<Any>) {
                handleResult(o)
            }
        }
        // Stays 0 when the id is null or not numeric, and the request is still sent with that id.
        var offerId: Long = 0
        try {
            offerId = offer.id!!.toLong()
        } catch (e: Exception) {
        }
        // The current flag picks the call: an unliked offer is liked, and a liked one is disliked.
        if (!offer.isFavorite) RestApi.rest().like(offerId).enqueue(callback)
        else RestApi.rest().dislike(offerId).enqueue(callback)
    }

    /**
     * Flips the flag and moves the count by one to match, then notifies so visible rows rebind;
     * e.g. 5 likes on an unliked offer become 6.
     */
    private fun toggleFavorite(offer: Offer) {
        if (offer.isFavorite) {
            offer.setFavorite(0)
            offer.total_favorite = offer.total_favorite - 1
        } else {
            offer.setFavorite(1)
            offer.total_favorite = offer.total_favorite + 1
        }
        notifyDataSetChanged()
    }

    /**
     * Looks up every row view once per inflated layout.
     */
    class ViewHolder(val container: View) {
        val title = container.findViewById(R.id.tvName) as TextView
        val description = container.findViewById(R.id.tv_content) as TextView
        val favoriteCount = container.findViewById(R.id.tvCount) as TextView
        val rewardText = container.findViewById(R.id.tv_gift) as TextView
        val icon = container.findViewById(R.id.ivAvatar) as ImageView
        val banner = container.findViewById(R.id.iv_banner) as ImageView
        val likeIcon = container.findViewById(R.id.ivLike) as ImageView
        /**
         * Created in code and never added to the layout; it only receives row clicks forwarded
         * from ad rows.
         */
        val clickProxy = View(container.context)
        val likeButton: View = container.findViewById(R.id.btnLike)
        val installButton: View = container.findViewById(R.id.btnInstall)
        val giftLayout: View = container.findViewById(R.id.ll_gift)
    }
}
