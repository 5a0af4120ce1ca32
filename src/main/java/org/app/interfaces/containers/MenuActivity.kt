/*
 * Main screen with a navigation drawer. The drawer list has two header rows that open the profile
 * and favorites, followed by one row per category from CategoryStore, and each choice is shown
 * through navigateTo. The profile name and avatar come from the default shared preferences. A
 * companion-level dirty flag makes onResume reload them. Each resume also sends the user to
 * SimpleActivity and finishes this screen when auth is needed or no categories are loaded. Back
 * closes the drawer first and needs a double press to exit.
 */
package org.app.interfaces.containers

import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.squareup.picasso.Picasso
import com.giftlab.tank.R
import com.makeramen.roundedimageview.RoundedImageView
import org.app.ActivityClasses
import org.app.ScreenRegistry
import org.app.data.Category
import org.app.data.categories.CategoryStore
import org.app.data.categories.DeviceIdentity
import org.app.interfaces.basic.BasicFragmentActivity

class MenuActivity : BasicFragmentActivity() {

	companion object MenuActivityState {
		/**
		 * Kept in the companion so it outlives any single instance; onResume reloads the profile
		 * while it is set and then clears it.
		 */
		private var profileDirty = false
		/**
		 * Window in milliseconds during which a second Back press exits.
		 */
		private var exitDelay = 1500

		fun setProfileDirty(dirty: Boolean) { profileDirty = dirty }
		fun isProfileDirty() = profileDirty
	}
	override fun getLayoutId(): Int = R.layout.activity_menu
	private val marker: Int = 696969
	/**
	 * Starts at 0, so the first Back press always shows the toast instead of exiting.
	 */
	private var lastBackPress: Long = 0

	private fun bindProfile(avatar: String, name: String) {
		if (!TextUtils.isEmpty(name)) {
			findViewById<TextView>(R.id.tvProfile).text = name
		} else {
			findViewById<TextView>(R.id.tvProfile).setText(R.string.title_profile)
		}

		// An empty avatar is replaced by a non-empty string so Picasso still gets a path; the
		// placeholder drawable shows until the image loads.
		val avatarUrl = if (TextUtils.isEmpty(avatar)) "empty" else avatar
		Picasso.with(this@MenuActivity)
			.load(avatarUrl)
			.placeholder(R.drawable.holder_avatar)
			.into(findViewById<RoundedImageView>(R.id.ivProfile))
	}

	private fun openCategory(category: Category?) {
		findViewById<Toolbar>(R.id.toolbar).title = category?.name
		navigateTo(ScreenRegistry.holder.categoryScreenClass, null, false, true, null, hashMapOf("category" to category))
		findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
	}

	private fun loadProfile() {
		// Missing preferences default to empty, which makes bindProfile show the title_profile
		// text and the placeholder avatar.
		val name = PreferenceManager.getDefaultSharedPreferences(this@MenuActivity).getString("name", "")
		val avatar = PreferenceManager.getDefaultSharedPreferences(this@MenuActivity).getString("avatar", "")
		bindProfile(avatar, name)
	}

	private fun setupMenu() {
		// The headers are added before the adapter is set, and the order in which they are added
		// fixes their positions at 0 and 1.
		findViewById<ListView>(R.id.menu).addHeaderView(LayoutInflater.from(this@MenuActivity).inflate(R.layout.header_profile, null, false))
		findViewById<ListView>(R.id.menu).addHeaderView(LayoutInflater.from(this@MenuActivity).inflate(R.layout.header_favorite, null, false))
		findViewById<ListView>(R.id.menu).adapter = CategoryAdapter(this@MenuActivity)
		// positions 0 and 1 are the two header rows, categories follow
		findViewById<ListView>(R.id.menu).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
			if (position == 0) {
				openProfile()
			}
			if (position == 1) {
				startFavorites()
			}
			if (position > 1) {
				// The header offset is removed: for example, list row 4 maps to category index 2.
				openCategory(CategoryStore.instance.getCategories()?.get(position - 2))
			}
		}
		val name = PreferenceManager.getDefaultSharedPreferences(this@MenuActivity).getString("name", "")
		val avatar = PreferenceManager.getDefaultSharedPreferences(this@MenuActivity).getString("avatar", "")
		bindProfile(avatar, name)
	}

	private fun startFavorites() {
		findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.label_fav)
		navigateTo(ScreenRegistry.holder.favoritesScreenClass, null, false, true)
		findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
	}

	private fun openProfile() {
		navigateTo(ScreenRegistry.holder.profileScreenClass, ActivityClasses.holder.simpleActivityClass, false, false, 2)
	}

	private fun initAnalytics() {
		val analyticsId = resources.getString(R.string.id_appsee)
		if (!TextUtils.isEmpty(analyticsId)) {
			com.appsee.Appsee.start(analyticsId)
		}
	}

	private fun redirectIfNeeded() {
		// finish() removes this screen, so Back from SimpleActivity does not return to a menu that
		// has no data or no auth.
		if (DeviceIdentity.needsAuth() || CategoryStore.instance.isEmpty()) {
			startActivity(Intent(this@MenuActivity, SimpleActivity::class.java))
			finish()
		}
	}

	private fun handleBackExit() {
		// Example: a press at 10000 ms stores that time; a second press at 11200 finishes, since
		// 10000 + 1500 > 11200, while a press at 11600 shows the toast again and resets the
		// window.
		if (lastBackPress + exitDelay > System.currentTimeMillis()) {
			finish()
		} else {
			Toast.makeText(baseContext, R.string.toast_exit, Toast.LENGTH_SHORT).show()
			lastBackPress = System.currentTimeMillis()
		}
	}

	override fun launchInitialScreen() {
		try {
			// If the extras are absent or hold no Category, the call or the cast throws and is
			// ignored, so no category opens at start.
			openCategory(intent.extras.getSerializable("category") as Category)
		} catch (ignored: Exception) {
		}
	}

	override fun initContent() {
		initAnalytics()
		findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_menu)
		findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
			if (findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(Gravity.START)) findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
			else findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.START)
		}
		setupMenu()
	}

	override fun onBackPressed() {
		// Back closes an open drawer first. Otherwise, when the back stack holds one entry, it goes through the
		// double-press exit instead of the default handling.
		if (findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(Gravity.START)) {
			findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
		} else if (supportFragmentManager.backStackEntryCount == 1) {
			handleBackExit()
		} else super.onBackPressed()
	}

	override fun onResume() {
		super.onResume()
		// The profile is refreshed before the flag is cleared, so a change made while this screen
		// was away appears on return.
		if (MenuActivity.isProfileDirty()) {
			loadProfile()
			MenuActivity.setProfileDirty(false)
		}
		// This runs on every resume, so it also catches auth or category state that changed while
		// the screen was in the background.
		redirectIfNeeded()
	}
}
