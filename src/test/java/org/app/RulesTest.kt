/*
 * Checks where OffersAdapter places native ads among offers, and which argument types navigateTo
 * copies into the started activity's extras. AppTest gives each test a fresh backend and clears
 * the test ads afterwards.
 */
package org.app

import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdsManager
import org.app.data.Category
import org.app.data.Offer
import org.app.interfaces.offer.OffersAdapter
import org.app.interfaces.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RulesTest : AppTest() {
    @Test
    fun adsTakePositionOneAndEveryThirdAfterIt() {
        val ads = (0..2).map { NativeAd("ad$it", "", NativeAd.Image("", 1, 1), NativeAd.Image("", 1, 1)) }
        NativeAdsManager.setTestAds(ads)
        val offers = (0..5).map { offer("""{"id":"$it"}""") }
        val adapter = OffersAdapter(app, object : OffersAdapter.OnOfferActionListener {
            override fun onOfferInstall(offer: Offer) {}
            override fun onOfferLinkOpen(link: String?) {}
        })
        adapter.setData(offers, NativeAdsManager(app, "offers", 3))
        // Ads fill row 1 and every third row after it, so six offers leave ads at rows 1, 4 and 7:
        // 6 + 3 = 9 rows.
        assertEquals(9, adapter.count)
        assertEquals(listOf(offers[0], ads[0], offers[1], offers[2], ads[1], offers[3], offers[4], ads[2], offers[5]),
            (0 until adapter.count).map { adapter.getItem(it) })
        // Ten offers: all of them show, and a far ad slot read first still gets its ad.
        val ten = (0..9).map { offer("""{"id":"$it"}""") }
        adapter.setData(ten, NativeAdsManager(app, "offers", 3))
        // Ten offers give ad rows 1, 4, 7, 10 and 13 from only three ads. Row 13 is read first and
        // must still hold ads[1], so the ad a slot gets depends on the slot, not on the order of
        // reads.
        assertEquals(ads[1], adapter.getItem(13))
        assertEquals(ten, (0 until adapter.count).map { adapter.getItem(it) }.filterIsInstance<Offer>())
        adapter.setData(emptyList(), NativeAdsManager(app, "offers", 3))
        assertEquals(0, adapter.count)
    }

    @Test
    fun navigatorPassesStringsSerializablesAndIntsOnly() {
        val splash = launchSplash()
        val category = Category(id = "1", name = "Игры")
        splash.navigateTo(ProfileFragment::class.java, ActivityClasses.holder.simpleActivityClass,
            arguments = hashMapOf("s" to "text", "i" to 5, "c" to category, "none" to null, "other" to Any()))
        val extras = shadowOf(splash).nextStartedActivity.extras!!
        assertEquals("text", extras.getString("s"))
        assertEquals(5, extras.getInt("i"))
        assertEquals(category, extras.getSerializable("c"))
        // A null value and a type other than String, Serializable or Int are left out, not passed
        // on as null.
        assertFalse(extras.containsKey("none") || extras.containsKey("other"))
        assertEquals(ProfileFragment::class.java, extras.getSerializable(ScreenRegistry.holder.screenKey()))
    }
}
