/*
 * Checks MenuActivity: the drawer's fixed rows and category rows, how picking a row swaps the
 * offers screen and the toolbar title, the drawer opening and closing, and what resume does with
 * the profile flag and with a missing token.
 */
package org.app

import android.preference.PreferenceManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.giftlab.tank.R
import org.app.data.Category
import org.app.data.categories.DeviceIdentity
import org.app.interfaces.containers.MenuActivity
import org.app.interfaces.containers.SimpleActivity
import org.app.interfaces.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class MenuTest : AppTest() {
    @Test
    fun drawerListsProfileFavouritesAndCategoriesAndSwitchesLists() {
        val menu = menu().get()
        val drawer = menu.findViewById<ListView>(R.id.menu)
        // Profile and favourites come first, then the three categories; the first category is open
        // at the start, as the title shows.
        assertEquals(listOf("Профиль", "Избранное", "Игры", "Приложения", "Обучение"),
            (0 until drawer.adapter.count).map { texts(row(drawer, it)).first() })
        val toolbar = menu.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Игры", toolbar.title)

        // Favourites get no "category" argument; the fourth row, the second category, gets id "2".
        drawer.performItemClick(row(drawer, 1), 1, 1)
        assertEquals("Избранное", toolbar.title)
        assertNull(menu.currentScreen!!.arguments!!.getSerializable("category"))
        drawer.performItemClick(row(drawer, 3), 3, 3)
        assertEquals("Приложения", toolbar.title)
        assertEquals("2", (menu.currentScreen!!.arguments!!.getSerializable("category") as Category).id)

        // The navigation icon opens the drawer, back closes it.
        val layout = menu.findViewById<DrawerLayout>(R.id.drawer)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        settle(layout)
        assertTrue(layout.isDrawerOpen(Gravity.START))
        // Back with the drawer open closes the drawer and leaves the activity running.
        menu.onBackPressed()
        settle(layout)
        assertFalse(layout.isDrawerVisible(Gravity.START))
        assertFalse(menu.isFinishing)

        drawer.performItemClick(row(drawer, 0), 0, 0)
        val profile = shadowOf(menu).nextStartedActivityForResult
        // The profile opens for a result, with request code 2 and ProfileFragment named in the
        // screen extra.
        assertEquals(2, profile.requestCode)
        assertEquals(ProfileFragment::class.java, profile.intent.getSerializableExtra(ScreenRegistry.holder.screenKey()))
    }

    // DrawerLayout slides on draw frames, which nothing draws here.
    private fun settle(layout: DrawerLayout) = repeat(40) {
        // 40 steps of 20 ms give 800 ms of looper time, and each step is followed by computeScroll
        // so that the slide moves on.
        shadowOf(layout.context.mainLooper).idleFor(Duration.ofMillis(20))
        layout.computeScroll()
    }

    @Test
    fun resumeReloadsChangedProfileAndSendsBackWithoutToken() {
        val controller = menu()
        // A name written to preferences shows only after the dirty flag is set; resume then
        // reloads the profile and clears the flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("name", "Иван").commit()
        controller.pause().resume()
        assertEquals("Профиль", controller.get().findViewById<TextView>(R.id.tvProfile).text.toString())
        MenuActivity.setProfileDirty(true)
        controller.pause().resume()
        assertEquals("Иван", controller.get().findViewById<TextView>(R.id.tvProfile).text.toString())
        assertFalse(MenuActivity.isProfileDirty())

        DeviceIdentity.clearAccessToken()
        // Without a token, resume sends the app back to SimpleActivity and finishes the menu.
        controller.pause().resume()
        assertEquals(SimpleActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        assertTrue(controller.get().isFinishing)
    }
}
