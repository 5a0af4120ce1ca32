/*
 * Checks the activate screen and the profile sign-in end to end under Robolectric. Each test opens
 * the menu, follows the activity that it starts into a SimpleActivity, and then lets the main
 * looper run until the backend's answers show. Installed packages come from the shadow package
 * manager, and the results of started activities are handed back with receiveResult.
 */
package org.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.preference.PreferenceManager
import android.widget.ListView
import android.widget.TextView
import com.giftlab.tank.R
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.vk.sdk.VKSdk
import org.app.data.RestApi
import org.app.interfaces.activate.ActivateFragment
import org.app.interfaces.containers.MenuActivity
import org.app.interfaces.containers.SimpleActivity
import org.app.interfaces.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.time.Duration

class ActivateTest : AppTest() {
    /**
     * Adds a package to the shadow package manager, so the app sees it among the installed
     * packages.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    @Test
    fun showsCountsProgressAndReloadsAfterInstall() {
        install("org.stub.weather")
        val menu = menu().get()
        idleUntil("the activate dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(menu.mainLooper).idle()
        // OK on the dialog started the activate screen; Robolectric only records started
        // activities, so the test opens that intent itself.
        val page = open(SimpleActivity::class.java, shadowOf(menu).nextStartedActivity)
        // lblInstalled is in the list header, which comes with the offer_special answer.
        val lblInstalled = { page.findViewById<TextView>(R.id.lblInstalled)?.text }
        idleUntil("the special offers") { lblInstalled() == "1" }
        // One of the three special offers is installed, so lblAll shows 3, lblInstalled shows 1,
        // and lblInfo names the count 3.
        assertEquals("3", page.findViewById<TextView>(R.id.lblAll).text.toString())
        assertEquals(page.getString(R.string.label_activate_1) + " 3 приложения " + page.getString(R.string.label_activate_2),
            page.findViewById<TextView>(R.id.lblInfo).text.toString())
        shadowOf(page.mainLooper).idleFor(Duration.ofSeconds(3))
        // After three seconds of looper time the progress reads 1 of 3, that is 100f / 3 = 33.33,
        // within 0.01.
        assertEquals(100f / 3, page.findViewById<CircularProgressBar>(R.id.progressActivate).progress, 0.01f)
        val list = page.findViewById<ListView>(R.id.list)
        assertEquals(3, list.adapter.count)
        // writeObject throws for any part that is not Serializable, so the special info content
        // must serialize in full.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(RestApi.rest().specialInfo().execute().body()!!.data!!.content)

        val fragment = page.currentScreen as ActivateFragment
        // Four and five take different Russian word forms after the number.
        assertEquals(" 4 приложения ", fragment.formatOfferCount(4))
        assertEquals(" 5 приложений ", fragment.formatOfferCount(5))

        row(list, 1).findViewById<TextView>(R.id.btnInstall).performClick()
        val store = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_VIEW, store.intent.action)
        // The test reports two installed packages to the backend itself; once the store activity
        // returns RESULT_OK, the screen is expected to reload and show 2.
        RestApi.rest().myapps(hashMapOf("apps" to listOf("org.stub.weather", "org.stub.english"))).execute()
        shadowOf(page).receiveResult(store.intent, Activity.RESULT_OK, null)
        idleUntil("the reload") { lblInstalled() == "2" }
    }
}

class ProfileTest : AppTest() {
    private fun profile(): SimpleActivity {
        val menu = menu().get()
        val drawer = menu.findViewById<ListView>(R.id.menu)
        drawer.performItemClick(row(drawer, 0), 0, 0)
        val page = open(SimpleActivity::class.java, shadowOf(menu).nextStartedActivity)
        assertTrue(page.currentScreen is ProfileFragment)
        return page
    }

    @Test
    fun vkSignInSavesAndShowsNameAndPicture() {
        // The signed-in account's name and a picture served by the test's backend.
        VKSdk.setSignedInAccount("Иван", "Петров", server.baseUrl() + "img/pic.png")
        val page = profile()
        page.findViewById<TextView>(R.id.btnAuthVk).performClick()
        // RESULT_OK for the sign-in request; SimpleActivity passes it to the profile screen
        // because the activity itself started that request.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        // The test waits for this flag and then expects the name and the avatar in preferences and
        // the name on screen.
        idleUntil("the VK profile") { MenuActivity.isProfileDirty() }
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("Иван Петров", prefs.getString("name", null))
        assertEquals(server.baseUrl() + "img/pic.png", prefs.getString("avatar", null))
        assertEquals("Иван Петров", page.findViewById<TextView>(R.id.tvProfileName).text.toString())
    }

    @Test
    fun facebookWithoutAccountShowsToast() {
        val page = profile()
        page.findViewById<TextView>(R.id.btnAuthFb).performClick()
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        shadowOf(page.mainLooper).idle()
        // No account comes back, so an error toast shows and the name keeps its default text.
        assertEquals("Что - то пошло не так!", ShadowToast.getTextOfLatestToast())
        assertEquals("Профиль", page.findViewById<TextView>(R.id.tvProfileName).text.toString())
    }
}
