/*
 * Checks OffersFragment inside the menu: a category row's texts, like, install and open; the offer
 * page's result replacing its row; ad rows mixed in while the ads manager holds ads; the special
 * offers dialog; and the favourites list after a like.
 */
package org.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdsManager
import com.giftlab.tank.R
import org.app.interfaces.activate.ActivateFragment
import org.app.interfaces.containers.SimpleActivity
import org.app.interfaces.offer.OfferFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class OffersListTest : AppTest() {
    @Test
    fun categoryRowsLikeOpenOfferAndTakeItsResult() {
        val menu = menu().get()
        val list = offersList(menu, 3)
        // A row reads the name, description, like count, reward text and install label, in that
        // order.
        assertEquals(listOf("Танковый бой", "Сражайся на танках с игроками со всего мира.", "0", "Получи 50 монет ", "Установить"), texts(row(list, 0)))

        row(list, 0).findViewById<android.view.View>(R.id.btnLike).performClick()
        // The like goes through the backend; the count rises from 0 to 1 and ivLike turns
        // selected.
        idleUntil("the like") { row(list, 0).findViewById<TextView>(R.id.tvCount).text == "1" }
        assertTrue(row(list, 0).findViewById<ImageView>(R.id.ivLike).isSelected)

        row(list, 0).findViewById<android.view.View>(R.id.btnInstall).performClick()
        // Install on the row opens the store link directly, without going through the offer page.
        assertEquals("https://play.google.com/store/apps/details?id=org.stub.tanks", shadowOf(menu).nextStartedActivity.dataString)

        row(list, 0).performClick()
        val page = shadowOf(menu).nextStartedActivityForResult
        assertEquals(SimpleActivity::class.java.name, page.intent.component!!.className)
        assertEquals(OfferFragment::class.java, page.intent.getSerializableExtra(ScreenRegistry.holder.screenKey()))
        assertEquals("1", (page.intent.getSerializableExtra("gift") as org.app.data.Offer).id)
        // The page hands back offer 1 with a new name and total_favorite 7, and that offer
        // replaces row 0.
        shadowOf(menu).receiveResult(page.intent, Activity.RESULT_OK,
            Intent().putExtra("gift", offer("""{"id":"1","name":"Танковый бой 2","total_favorite":7}""")))
        assertEquals("Танковый бой 2", texts(row(list, 0))[0])
        assertEquals("7", row(list, 0).findViewById<TextView>(R.id.tvCount).text)
    }

    @Test
    fun adRowsShowWhileTheAdsManagerHoldsAds() {
        val picture = NativeAd.Image(server.baseUrl() + "img/pic.png", 64, 32)
        val ad = NativeAd("Реклама", "Описание", picture, picture)
        // With one test ad, the list puts it at row 1 between the first and second offers, hides
        // its install button and counts its click.
        NativeAdsManager.setTestAds(listOf(ad))
        val list = offersList(menu().get(), 4)
        val adRow = row(list, 1)
        assertEquals(listOf("Реклама", "Описание"), texts(adRow).take(2))
        assertEquals(android.view.View.GONE, adRow.findViewById<android.view.View>(R.id.btnInstall).visibility)
        adRow.performClick()
        assertEquals(1, ad.clickCount())
        assertEquals("Пазл Мастер", texts(row(list, 2))[0])
    }

    @Test
    fun specialOffersDialogOpensActivate() {
        val menu = menu().get()
        idleUntil("the activate dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The count 3 stands between the two message labels.
        assertTrue(shadowOf(dialog).message.contains(" 3 "))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted, so that the start of ActivateFragment is recorded.
        shadowOf(menu.mainLooper).idle()
        assertEquals(ActivateFragment::class.java, shadowOf(menu).nextStartedActivity.getSerializableExtra(ScreenRegistry.holder.screenKey()))
    }

    @Test
    fun favouritesListTheLikedOffers() {
        val menu = menu().get()
        val list = offersList(menu, 3)
        // Liking the second offer adds it to the favourites, whose list then holds just that
        // offer, still marked as liked.
        row(list, 1).findViewById<android.view.View>(R.id.btnLike).performClick()
        idleUntil("the like") { row(list, 1).findViewById<ImageView>(R.id.ivLike).isSelected }

        val drawer = menu.findViewById<ListView>(R.id.menu)
        drawer.performItemClick(row(drawer, 1), 1, 1)
        shadowOf(menu.mainLooper).idle()
        val favourites = offersList(menu, 1)
        assertEquals("Пазл Мастер", texts(row(favourites, 0))[0])
        assertTrue(row(favourites, 0).findViewById<ImageView>(R.id.ivLike).isSelected)
    }
}
