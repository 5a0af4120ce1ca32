/*
 * Full-screen image viewer that pages through the images of an Offer passed in the intent,
 * starting at a given page. onCreate reads both extras, builds the pager adapter with a tap
 * listener, attaches it, and then selects the start page. A tap on an image toggles the toolbar,
 * and the close button acts as Back.
 */
package org.app.interfaces.containers

import android.app.Activity
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.giftlab.tank.R
import org.app.data.Offer
import org.app.interfaces.profile.gallery.ImagePagerAdapter

class ImageActivity : Activity() {
	private var offer: Offer? = null
	private var position: Int = 0

	/**
	 * Mirrors the toolbar's visibility; it starts true to match the layout's initial state.
	 */
	private var chromeVisible = true

	companion object ImageActivityKeys {
		val extraImagesKey = "extra_images"
		val extraPositionKey = "extra_position"
	}

	private fun bindClickListeners() {
		findViewById<ImageView>(R.id.btnClose).setOnClickListener {
			onBackPressed()
		}

		// A click on the pager itself toggles the toolbar too, using the same path as taps the
		// adapter reports.
		findViewById<ViewPager>(R.id.viewPager).setOnClickListener {
			toggleChrome()
		}
	}

	private fun toggleChrome() {
		// Each tap on an image (the adapter reports page clicks) flips the toolbar. GONE also
		// frees the toolbar's layout space.
		chromeVisible = !chromeVisible
		findViewById<View>(R.id.toolbar).visibility = if (chromeVisible) View.VISIBLE else View.GONE
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_image_viewer)
		// The non-null cast throws if the extra is missing or not an Offer, so callers must always
		// pass one under extraImagesKey.
		offer = intent.getSerializableExtra(ImageActivityKeys.extraImagesKey) as Offer
		// Without a position extra the viewer opens on the first page.
		position = intent.getIntExtra(ImageActivityKeys.extraPositionKey, 0)
		val adapter = ImagePagerAdapter(this@ImageActivity, offer?.image_data_list, true, object : ImagePagerAdapter.OnImageClickListener {
			override fun onImageClick(position: Int) = toggleChrome()
		})
		findViewById<ViewPager>(R.id.viewPager).adapter = adapter
		// The page can only be selected after the adapter is set, because an empty pager has no
		// item to select.
		findViewById<ViewPager>(R.id.viewPager).currentItem = position
		bindClickListeners()
	}
}
