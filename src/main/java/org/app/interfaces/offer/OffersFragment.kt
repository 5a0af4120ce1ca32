/*
 * Lists offers from the backend. With a "category" argument it loads that category's offers and
 * asks whether to open the activate screen; without one it loads the favourites. An install tap on
 * a row opens the offer page for a result, and a link tap opens the link in another app. The offer
 * that comes back replaces its row, so changes made on the page show in the list. initViews must
 * run before any answer arrives, because the callbacks use the adapter and the ads manager that it
 * sets up.
 */
package org.app.interfaces.offer

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.ListView
import com.facebook.ads.NativeAdsManager
import com.giftlab.tank.R
import org.app.ActivityClasses
import org.app.ScreenRegistry
import org.app.data.Category
import org.app.data.Offer
import org.app.data.Res
import org.app.data.RestApi
import org.app.data.RestCallback
import org.app.data.Show
import org.app.interfaces.activate.ActivateFragment
import org.app.interfaces.basic.BasicFragment

/**
 * The offers of the "category" argument, or the favourites without one.
 */
class OffersFragment : BasicFragment(), OffersAdapter.OnOfferActionListener {
    private var category: Category? = null
    private lateinit var adapter: OffersAdapter
    private lateinit var nativeAdsManager: NativeAdsManager

    override fun getLayoutId() = R.layout.fragment_offers

    override fun initViews() {
        adapter = OffersAdapter(requireContext(), this)
        nativeAdsManager = NativeAdsManager(requireContext(), ADS_PLACEMENT, ADS_COUNT)
        requireView().findViewById<ListView>(R.id.list).adapter = adapter
    }

    override fun readArguments() {
        super.readArguments()
        category = arguments?.getSerializable("category") as Category?
        val callback = object : RestCallback<Res<List<Offer>>>(requireContext()) {
            override fun onSuccess(body: Res<List<Offer>>) {
                // The ads manager is passed only if it holds at least one ad when the offers
                // arrive; otherwise null is passed and the list gets no ad rows.
                adapter.setData(body.data?.content, if (nativeAdsManager.uniqueNativeAdCount > 0) nativeAdsManager else null)
            }
        }
        val categoryId = category?.id
        if (categoryId != null) {
            // The id is text such as "2" and becomes 2L here; text that is not a number throws.
            RestApi.rest().offer(0, 0, categoryId.toLong(), "category").enqueue(callback)
            loadSpecialState()
        } else {
            RestApi.rest().favorites(0, 0).enqueue(callback)
        }
    }

    private fun loadSpecialState() {
        RestApi.rest().specialState().enqueue(object : RestCallback<Res<Show>>(requireContext()) {
            override fun onSuccess(body: Res<Show>) {
                val show = body.data?.content
                // For example, a count of 3 gives label_activate_1, " 3 ", label_activate_2 as the
                // message, and OK opens ActivateFragment in SimpleActivity.
                if (show != null && show.needShow) {
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.title_activate)
                        .setMessage(getString(R.string.label_activate_1) + " " + show.count + " " + getString(R.string.label_activate_2))
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            navigateTo(ActivateFragment::class.java, ActivityClasses.holder.simpleActivityClass)
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
            }
        })
    }

    override fun onOfferInstall(offer: Offer) {
        // The offer goes as "gift" and the category as "cat"; on the favourites list the category
        // is null.
        navigateTo(ScreenRegistry.holder.offerScreenClass, ActivityClasses.holder.simpleActivityClass, false, false, REQUEST_OFFER,
            hashMapOf("gift" to offer, "cat" to category), this)
    }

    override fun onOfferLinkOpen(link: String?) {
        try {
            // A null link, or a link that no app can open, throws here; the exception is dropped,
            // so the tap does nothing.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: Exception) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The offer page hands back the offer with its favourite state as "gift".
        val offer = data?.getSerializableExtra("gift") as Offer?
        if (requestCode == REQUEST_OFFER && resultCode == Activity.RESULT_OK && offer != null) {
            adapter.replaceOffer(offer)
        }
    }
}

private const val REQUEST_OFFER = 3
private const val ADS_PLACEMENT = "offers"
private const val ADS_COUNT = 5
