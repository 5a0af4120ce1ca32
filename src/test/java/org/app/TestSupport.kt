/*
 * Shared Robolectric plumbing for the app tests. Before each test, AppTest starts a new
 * BackendServer on a free local port, points api.base.url at it, and nulls RestApi's static sApi
 * field and the stored access token. Afterwards it stops the server and resets the static test ad
 * and login state. The top-level helpers launch activities, run the main looper with a time limit
 * until a condition holds, and read started intents and row texts.
 */
package org.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import backend.BackendServer
import com.facebook.ads.NativeAdsManager
import com.facebook.login.LoginManager
import com.giftlab.tank.R
import com.google.gson.Gson
import com.vk.sdk.VKSdk
import org.app.data.Offer
import org.app.data.RestApi
import org.app.data.categories.DeviceIdentity
import org.app.interfaces.basic.BasicFragmentActivity
import org.app.interfaces.containers.MenuActivity
import org.app.interfaces.containers.SimpleActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the backend stand-in on a free port and points the app's API address at it. */
fun startBackend(stableVersion: String = "1.0"): BackendServer {
    val server = BackendServer(stableVersion)
    server.start(0)
    System.setProperty("api.base.url", server.baseUrl())
    RestApi::class.java.getDeclaredField("sApi").apply { isAccessible = true }.set(null, null)
    DeviceIdentity.clearAccessToken()
    return server
}

/** Runs the main looper, as a phone would, until the app's requests have been answered. */
fun idleUntil(what: String, done: () -> Boolean) {
    // Fifteen seconds of wall time, after which check throws with the awaited thing named.
    val end = System.currentTimeMillis() + 15000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        // The backend and the HTTP client answer on other threads. Each pass therefore runs what
        // the looper holds and then gives them 10 ms.
        Thread.sleep(10)
    }
    // One more pass after the condition holds runs the callbacks queued by the work that satisfied
    // it.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Launches SimpleActivity as the launcher does, with the phone-state permission granted. */
fun launchSplash(): SimpleActivity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    return Robolectric.buildActivity(SimpleActivity::class.java).setup().get()
}

/** The intent the activity starts next, once the app has started one. */
fun nextStarted(activity: FragmentActivity): Intent {
    var next: Intent? = null
    // nextStartedActivity removes the intent it returns. Each started intent is therefore handed
    // out once, and earlier ones must be drained first.
    idleUntil("the next activity") { next = shadowOf(activity).nextStartedActivity; next != null }
    return next!!
}

/** Starts the activity of an intent the app built, as the system would. */
fun <T : BasicFragmentActivity> open(type: Class<T>, intent: Intent): T =
    Robolectric.buildActivity(type, intent).setup().get()

/** The texts of the TextViews in a row, in layout order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Each test gets a fresh backend stand-in and signed-out stand-in SDKs. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    open val stableVersion = "1.0"
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = startBackend(stableVersion)
    }

    @After
    fun stopServer() {
        server.stop()
        // These SDK states are static, so they are reset after each test to leave later tests
        // without test ads and signed out.
        NativeAdsManager.setTestAds(null)
        VKSdk.setSignedInAccount(null, null, null)
        LoginManager.setSignedInAccount(null, null)
    }

    /** From the launcher to the menu on the first category, as a user gets there. */
    fun menu(): ActivityController<MenuActivity> =
        Robolectric.buildActivity(MenuActivity::class.java, nextStarted(launchSplash())).setup()

    fun offersList(activity: Activity, rows: Int): ListView {
        val list = activity.findViewById<ListView>(R.id.list)
        // The count includes ad rows, so rows is offers plus ads.
        idleUntil("$rows offer rows") { list.adapter?.count == rows }
        return list
    }

    fun row(list: ListView, position: Int): View = list.adapter.getView(position, null, list)

    fun offer(json: String): Offer = Gson().fromJson(json, Offer::class.java)
}
