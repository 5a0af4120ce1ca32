/*
 * Shows the details of one offer passed in the fragment arguments: name, icon, an image pager, an
 * expandable description, HTML reward text, an action button, like and share controls, and a pager
 * of suggested offers. readArguments reads the Offer and optional Category, sizes and fills the
 * image pager, then bindViews fills every section and starts the suggestions request. Like and
 * dislike requests share favoriteCallback, which is created in initViews and flips the local
 * favorite state only after the server confirms. canGoBack hands the offer, including any like
 * change, back to the calling activity as its result.
 */
package org.app.interfaces.offer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.support.v4.view.ViewPager
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import at.blogc.android.views.ExpandableTextView

import com.squareup.picasso.Picasso
import com.giftlab.tank.R
import com.makeramen.roundedimageview.RoundedImageView


import org.app.ScreenRegistry
import org.app.data.Category
import org.app.data.Offer
import org.app.data.Res
import org.app.data.RestApi
import org.app.data.RestCallback
import org.app.dpToPx
import org.app.ids.ResourceIds
import org.app.interfaces.basic.BasicFragment
import org.app.interfaces.containers.ImageActivity
import org.app.interfaces.imaging.HtmlImageGetter
import org.app.interfaces.profile.gallery.ImagePagerAdapter
import org.xml.sax.XMLReader

/*
 * Offer Fragment/Offer, gift description fragment/Описание подарка - фрагмент
 */

class OfferFragment : BasicFragment(), ImagePagerAdapter.OnImageClickListener {

    override fun getLayoutId(): Int =
        R.layout.fragment_offer
    private val emptyClickListener = View.OnClickListener { }
    private lateinit var offer: Offer
    private var category: Category? = null
    /**
     * One callback is shared by like and dislike requests; it is lateinit and assigned in
     * initViews, so it must exist before the like button is used.
     */
    private lateinit var favoriteCallback: RestCallback<Res<Any>>

    /**
     * Opens offer.link with any app that handles ACTION_VIEW; an exception from parsing or from
     * starting the activity is swallowed, so the click then does nothing.
     */
    private val openLinkListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            try {
                val uri = Uri.parse(offer.link)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            } catch (e: Exception) {
            }

        }
    }

    override fun initViews() {
        // The boolean resource is_share_left picks the order of the share and like buttons; the
        // layout is inflated without a parent and then added to the container by hand.
        val shareLikeLayout = LayoutInflater.from(requireContext()).inflate(
            if (resources.getBoolean(R.bool.is_share_left)) R.layout.share_like
            else R.layout.like_share,
            null, false
        )
        requireView().findViewById<FrameLayout>(ResourceIds.Id.shareLikeContainer).addView(shareLikeLayout)

        requireView().findViewById<ImageView>(ResourceIds.Id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireActivity().onBackPressed()
            }
        })

        // State changes only when bean.error is present with code 0; if error is null, issue?.code
        // is null, which is not equal to 0, so the like state stays as it was.
        favoriteCallback = object : RestCallback<Res<Any>>(requireContext()) {
            override fun onSuccess(bean: Res<Any>) {
                val issue = bean.error
                if (issue?.code == 0) {
                    toggleFavorite()
                }
            }
        }
    }

    override fun readArguments() {
        super.readArguments()
        // The "gift" argument is required and the cast throws if it is absent; "cat" may be null,
        // and then loadSuggestions aborts and no suggestions appear.
        offer = requireArguments().getSerializable("gift") as Offer
        category = requireArguments().getSerializable("cat") as Category?
        setTitle("")

        val adapter = ImagePagerAdapter(
            requireContext(),
            offer.image_data_list,
            false,
            this
        )

        // The pager gets the adapter's fixed height before the adapter is attached, so its first
        // layout already has the right size.
        val params = requireView().findViewById<ViewPager>(ResourceIds.Id.viewPager).layoutParams
        params.height = adapter.fixedHeight
        requireView().findViewById<ViewPager>(ResourceIds.Id.viewPager).layoutParams = params
        requireView().findViewById<ViewPager>(ResourceIds.Id.viewPager).adapter = adapter
        bindViews()
    }

    override fun canGoBack(): Boolean {
        // Every back navigation that asks canGoBack returns RESULT_OK with the current offer under
        // "gift", so the caller sees a changed favorite flag and count.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("gift", offer))
        return true
    }

    /**
     * A tap on a pager image opens the full-screen viewer at the same index.
     */
    override fun onImageClick(position: Int) {
        openImage(position)
    }

    /**
     * A null or empty list leaves the suggestions section untouched; a tapped suggestion opens a
     * new offer screen with the same category. The pager height is the adapter's computed height
     * plus 50dp, e.g. 300px at density 2 gives 300 + 100 = 400px.
     */
    private fun showSuggestions(offers: List<Offer>?) {
        offers?.let {
            if (offers.size > 0) {
                val adapter = SuggestionsAdapter(requireContext(), offers,
                    object : SuggestionsAdapter.OnItemClickListener {
                        override fun onItemClick(position: Int) {
                            navigateTo(ScreenRegistry.holder.offerScreenClass, null, false, true, arguments = hashMapOf(
                                "cat" to category,
                                "gift" to offers[position]
                            ))
                        }
                    })

                val params =
                    requireView().findViewById<ViewPager>(ResourceIds.Id.vpSug).layoutParams as LinearLayout.LayoutParams
                params.height = adapter.computeHeight() + dpToPx(requireContext(), 50).toInt()
                requireView().findViewById<ViewPager>(ResourceIds.Id.vpSug).layoutParams = params
                requireView().findViewById<ViewPager>(ResourceIds.Id.vpSug).adapter = adapter
                requireView().findViewById<LinearLayout>(ResourceIds.Id.llSug).visibility = View.VISIBLE
            }
        }
    }

    private fun bindViews() {
        requireView().findViewById<TextView>(ResourceIds.Id.tvNameOffer).text = offer.name

        // A null or empty icon is replaced with the literal "empty" before it is passed to
        // Picasso.
        var icon = offer.icon
        if (TextUtils.isEmpty(icon))
            icon = "empty"
        Picasso.with(requireContext())
            .load(icon)
            .into(requireView().findViewById<RoundedImageView>(ResourceIds.Id.ivAvatarOffer))

        requireView().findViewById<ImageView>(ResourceIds.Id.btnLike).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requestLikeToggle()
            }
        })
        requireView().findViewById<ImageView>(ResourceIds.Id.btnShare)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    shareApp()
                }
            })

        // The button text is always set, but setupButton adds a click action only for some offer
        // types.
        requireView().findViewById<TextView>(ResourceIds.Id.btn).text = offer.button_first_text

        setupDescription()
        setupReward()
        setupButton()
        loadSuggestions()
        updateLikeButton()
    }

    /**
     * Shares a store link built from the app's package name, not a link to the offer; any
     * exception while starting the chooser is ignored.
     */
    private fun shareApp() {
        try {
            val i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=${requireActivity().packageName}"
            )
            startActivity(Intent.createChooser(i, getString(R.string.label_share)))
        } catch (e: Exception) {
        }
    }

    private fun updateLikeButton() {
        requireView().findViewById<ImageView>(ResourceIds.Id.btnLike).isSelected = offer.isFavorite
    }

    /**
     * The request is chosen by the current favorite flag, and the flag changes only in the
     * callback. A null offer.id throws at the !!, the exception is caught, and no request is sent.
     */
    private fun requestLikeToggle() {
        try {
            val offerId = offer.id!!.toLong()
            if (!offer.isFavorite) {
                RestApi.rest().like(offerId).enqueue(favoriteCallback)
            } else {
                RestApi.rest().dislike(offerId).enqueue(favoriteCallback)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Flips the favorite flag and moves total_favorite by one, e.g. a count of 5 becomes 6 on like
     * and 4 on dislike, then refreshes the selected state of the like button.
     */
    private fun toggleFavorite() {
        if (!offer.isFavorite) {
            offer.setFavorite(1)
            offer.total_favorite += 1
        } else {
            offer.setFavorite(0)
            offer.total_favorite -= 1
        }
        updateLikeButton()
    }

    /**
     * Needs the category, its id and the offer id; if any of them is null, the !! throws and the
     * catch leaves the suggestions hidden.
     */
    private fun loadSuggestions() {
        try {
            val categoryId = category!!.id!!.toLong()
            val offerId = offer.id!!.toLong()
            RestApi.rest().suggestions(0, 0, categoryId, offerId)
                .enqueue(object : RestCallback<Res<List<Offer>>>(requireContext()) {
                    override fun onSuccess(bean: Res<List<Offer>>) {
                        try {
                            // data may be null, which showSuggestions accepts; any failure while
                            // building the views is swallowed.
                            showSuggestions(bean.data?.content)
                        } catch (e: java.lang.Exception) {
                        }
                    }
                })
        } catch (e: Exception) {
        }
    }

    private fun setupDescription() {
        val desc = offer.detail_first_text
        if (!TextUtils.isEmpty(desc)) {
            requireView().findViewById<ExpandableTextView>(ResourceIds.Id.tvPreview).text = desc
            requireView().findViewById<LinearLayout>(ResourceIds.Id.llDesc).visibility = View.VISIBLE
            // Show the expand button only once the text has been laid out on more than one line
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    try {
                        requireActivity().runOnUiThread(object : Runnable {
                            override fun run() {
                                if (requireView().findViewById<ExpandableTextView>(ResourceIds.Id.tvPreview).lineCount > 1) {
                                    requireView().findViewById<ImageView>(ResourceIds.Id.btnExpand).visibility = View.VISIBLE
                                }
                            }
                        })
                    } catch (e: java.lang.Exception) {
                        Log.v("offer", e.message)
                    }
                }
            }, 100)
            // The arrow rotates to 180 degrees when the text expands and back to 0 when it
            // collapses, so it always matches the state.
            requireView().findViewById<ExpandableTextView>(ResourceIds.Id.tvPreview)
                .setOnExpandListener(object : ExpandableTextView.OnExpandListener {
                    override fun onExpand(view: ExpandableTextView) {
                        requireView().findViewById<ImageView>(ResourceIds.Id.btnExpand).rotation = 180f
                    }

                    override fun onCollapse(view: ExpandableTextView) {
                        requireView().findViewById<ImageView>(ResourceIds.Id.btnExpand).rotation = 0f
                    }
                })
            // The text starts collapsed, and both the arrow and the text itself toggle between
            // collapsed and expanded.
            requireView().findViewById<ExpandableTextView>(ResourceIds.Id.tvPreview).collapse()
            requireView().findViewById<ImageView>(ResourceIds.Id.btnExpand).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (requireView().findViewById<ExpandableTextView>(ResourceIds.Id.tvPreview).isExpanded) {
                        requireView().findViewById<ExpandableTextView>(ResourceIds.Id.tvPreview).collapse()
                    } else {
                        requireView().findViewById<ExpandableTextView>(ResourceIds.Id.tvPreview).expand()
                    }
                }
            })
            requireView().findViewById<ExpandableTextView>(ResourceIds.Id.tvPreview)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (requireView().findViewById<ExpandableTextView>(ResourceIds.Id.tvPreview).isExpanded) {
                            requireView().findViewById<ExpandableTextView>(ResourceIds.Id.tvPreview).collapse()
                        } else {
                            requireView().findViewById<ExpandableTextView>(ResourceIds.Id.tvPreview).expand()
                        }
                    }
                })
        } else {
            // An empty description hides the whole description section.
            requireView().findViewById<LinearLayout>(ResourceIds.Id.llDesc).visibility = View.GONE
        }
    }

    private fun setupReward() {
            if (!TextUtils.isEmpty(offer.reward)) {
                // The reward is rendered as HTML; HtmlImageGetter supplies images for the same
                // TextView, and the tag handler does nothing with tags that Html does not support.
                requireView().findViewById<TextView>(ResourceIds.Id.tvSale).text = Html.fromHtml(
                    offer.reward,
                    HtmlImageGetter(
                        requireContext(),
                        requireView().findViewById<TextView>(ResourceIds.Id.tvSale),
                        offer.reward
                    ),
                    object : Html.TagHandler {
                        override fun handleTag(
                            opening: Boolean,
                            tag: String?,
                            output: Editable?,
                            xmlReader: XMLReader?
                        ) {
                        }
                    }
                )
                requireView().findViewById<LinearLayout>(ResourceIds.Id.llReward).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(ResourceIds.Id.llReward).visibility = View.GONE
            }
    }

    private fun setupButton() {
            // Only the type "Application" gets the link listener; for other types or a null type,
            // this fragment gives the button no click action.
            offer.type?.let {
                when (it) {
                    "Application" -> {
                        requireView().findViewById<TextView>(ResourceIds.Id.btn).setOnClickListener(openLinkListener)
                    }
                    else -> {
                    }
                }
            }
    }

    /**
     * The viewer receives the whole offer and the start index, not a list of image URLs.
     */
    private fun openImage(position: Int) {
        val intent = Intent(requireContext(), ImageActivity::class.java)
        intent.putExtra(ImageActivity.extraImagesKey, offer)
        intent.putExtra(ImageActivity.extraPositionKey, position)
        requireActivity().startActivity(intent)
    }
}
