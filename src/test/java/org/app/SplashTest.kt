/*
 * Follows the launch screen to the menu: registering the device with the backend, getting a token,
 * the phone-state permission step that decides the udid, and the update dialog shown when the
 * backend reports a newer stable version. Each case builds SimpleActivity as the launcher would
 * and waits on the main looper for its next activity or dialog. It then checks the intent, the
 * stored preferences and what the backend recorded.
 */
package org.app

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import org.app.data.Category
import org.app.data.categories.DeviceIdentity
import org.app.interfaces.containers.MenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class SplashTest : AppTest() {
    @Test
    fun registersAuthenticatesAndOpensMenuOnFirstCategory() {
        val splash = launchSplash()
        val next = nextStarted(splash)
        assertEquals(MenuActivity::class.java.name, next.component!!.className)
        assertEquals("Игры", (next.getSerializableExtra("category") as Category).name)
        assertTrue(splash.isFinishing)
        assertTrue(DeviceIdentity.hasAccessToken())
        assertNotNull(server.device(PreferenceManager.getDefaultSharedPreferences(app).getString("udid", null)))
    }

    @Test
    fun asksForPhoneStateOnlyWithoutStoredUdid() {
        // Built directly rather than through launchSplash, so the phone-state permission is not
        // granted. With Robolectric's fresh preferences, no udid is stored either.
        val splash = Robolectric.buildActivity(org.app.interfaces.containers.SimpleActivity::class.java).setup().get()
        idleUntil("the permission request") { shadowOf(splash).lastRequestedPermission != null }
        // The same request code must be passed back to onRequestPermissionsResult below.
        assertEquals(101, shadowOf(splash).lastRequestedPermission.requestCode)
        // Consumes the prompt's intent so that nextStarted below sees the app's own next activity.
        shadowOf(splash).nextStartedActivity // the system's permission prompt
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        splash.onRequestPermissionsResult(101, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(MenuActivity::class.java.name, nextStarted(splash).component!!.className)

        // A stored udid goes straight to registration, with no permission asked.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("udid", "stored-udid").commit()
        val again = Robolectric.buildActivity(org.app.interfaces.containers.SimpleActivity::class.java).setup().get()
        assertEquals(MenuActivity::class.java.name, nextStarted(again).component!!.className)
        assertNull(shadowOf(again).lastRequestedPermission)
        assertNotNull(server.device("stored-udid"))

        // A denied permission still registers the device, under a generated udid, and asks no more.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("udid").commit()
        val denied = Robolectric.buildActivity(org.app.interfaces.containers.SimpleActivity::class.java).setup().get()
        idleUntil("the permission request") { shadowOf(denied).lastRequestedPermission != null }
        shadowOf(denied).nextStartedActivity // the system's permission prompt
        // Nothing is granted in the shadow here, so the app sees the denial both in the result
        // array and in any later check.
        denied.onRequestPermissionsResult(101, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(MenuActivity::class.java.name, nextStarted(denied).component!!.className)
        assertNotNull(server.device(PreferenceManager.getDefaultSharedPreferences(app).getString("udid", null)))
    }
}

/**
 * With the backend reporting 1.0.1 as stable, the splash stops at the update dialog and never
 * registers the device.
 */
class SplashUpdateTest : AppTest() {
    // Only the third part is newer than the app's 1.0.
    override val stableVersion = "1.0.1"

    @Test
    fun newerStableVersionShowsUpdateDialogThatOpensTheStore() {
        val splash = launchSplash()
        idleUntil("the update dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val store = nextStarted(splash)
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store intent's data is the store link from the backend's client reply.
        assertEquals("https://play.google.com/store/apps/details?id=com.giftlab.tank", store.dataString)
        assertTrue(splash.isFinishing)
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("udid", null))
    }
}
