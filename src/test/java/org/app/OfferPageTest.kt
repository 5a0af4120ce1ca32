/*
 * Checks the offer page that opens in SimpleActivity from a list row: its name, the reward text
 * with an html picture, the expandable description, the store link, the image pager, the like, and
 * suggestions that load another offer in place. Back returns the offer on show. ImageViewerTest
 * checks the full-screen image pager on its own.
 */
package org.app

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v4.view.ViewPager
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import at.blogc.android.views.ExpandableTextView
import com.giftlab.tank.R
import org.app.data.Offer
import org.app.interfaces.basic.BasicFragment
import org.app.interfaces.containers.ImageActivity
import org.app.interfaces.containers.SimpleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class OfferPageTest : AppTest() {
    @Test
    fun showsOfferLikesOpensImagesAndSuggestionsAndReturnsTheOffer() {
        val menu = menu().get()
        row(offersList(menu, 3), 0).performClick()
        val page = open(SimpleActivity::class.java, shadowOf(menu).nextStartedActivityForResult.intent)
        fun <T : View> view(id: Int) = page.findViewById<T>(id)

        assertEquals("Танковый бой", view<TextView>(R.id.tvNameOffer).text.toString())
        // findView on the current screen finds the same view as the activity's findViewById.
        assertSame(view<TextView>(R.id.tvNameOffer), (page.currentScreen as BasicFragment).findView(R.id.tvNameOffer))
        assertTrue(view<TextView>(R.id.tvSale).text.toString().startsWith("Получи 50 монет"))
        // The reward text holds exactly one image span; its drawable is empty until the picture
        // loads and the text is rendered again.
        fun rewardPicture() = (view<TextView>(R.id.tvSale).text as Spanned).getSpans(0, 1000, ImageSpan::class.java).single().drawable
        idleUntil("the reward's picture") { rewardPicture() is BitmapDrawable }
        val description = view<ExpandableTextView>(R.id.tvPreview)
        assertTrue(description.text.startsWith("Сражайся на танках"))
        description.performClick()
        // One second of looper time lets the expansion finish before isExpanded is read.
        shadowOf(page.mainLooper).idleFor(Duration.ofSeconds(1))
        assertTrue(description.isExpanded)

        view<View>(R.id.btn).performClick()
        // The install button opens the store page for the offer's package.
        assertEquals("https://play.google.com/store/apps/details?id=org.stub.tanks", shadowOf(page).nextStartedActivity.dataString)

        val images = view<ViewPager>(R.id.viewPager)
        (images.adapter!!.instantiateItem(images, 1) as View).performClick()
        // Tapping the second image opens ImageActivity at position 1.
        val viewer = shadowOf(page).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, viewer.component!!.className)
        assertEquals(1, viewer.getIntExtra(ImageActivity.extraPositionKey, -1))

        view<View>(R.id.btnLike).performClick()
        idleUntil("the like") { view<ImageView>(R.id.btnLike).isSelected }

        idleUntil("the suggestions") { view<View>(R.id.llSug).visibility == View.VISIBLE }
        val suggestions = view<ViewPager>(R.id.vpSug)
        // There are two suggestions; tapping the first loads "Пазл Мастер" into the same page.
        assertEquals(2, suggestions.adapter!!.count)
        (suggestions.adapter!!.instantiateItem(suggestions, 0) as View).performClick()
        shadowOf(page.mainLooper).idle()
        assertEquals("Пазл Мастер", view<TextView>(R.id.tvNameOffer).text.toString())
        assertTrue(rewardPicture() is BitmapDrawable) // the same picture, now from Picasso's cache

        page.onBackPressed()
        // Back finishes with RESULT_OK and puts the offer on show, now the suggested one with id
        // "2", under "gift" for the list.
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("2", (shadowOf(page).resultIntent.getSerializableExtra("gift") as Offer).id)
    }
}

class ImageViewerTest : AppTest() {
    @Test
    fun pagesFromGivenImageTogglesToolbarAndCloses() {
        // Three images, opened at the last one, position 2.
        val offer = offer("""{"id":"1","image_data_list":[{"file":"a","width":10,"height":10},{"file":"b","width":10,"height":10},{"file":"c","width":10,"height":10}]}""")
        val viewer = org.robolectric.Robolectric.buildActivity(ImageActivity::class.java, Intent(app, ImageActivity::class.java)
            .putExtra(ImageActivity.extraImagesKey, offer).putExtra(ImageActivity.extraPositionKey, 2)).setup().get()
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(2, pager.currentItem)
        val toolbar = viewer.findViewById<View>(R.id.toolbar)
        // Each single tap toggles the toolbar, first hiding it and then showing it again.
        tap(pager)
        assertEquals(View.GONE, toolbar.visibility)
        tap(pager)
        assertEquals(View.VISIBLE, toolbar.visibility)
        viewer.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(viewer.isFinishing)
    }

    // A finger's touch down and up in the middle of the pager.
    private fun tap(view: View) {
        val x = view.width / 2f
        val y = view.height / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Down and up at the centre, both stamped 50 ms after a down time of 0, so the pager
            // sees a short tap; idle then runs what the tap posted.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, x, y, 0))
        shadowOf(view.context.mainLooper).idle()
    }
}
