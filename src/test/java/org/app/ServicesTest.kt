/*
 * Drives three background paths directly. FirebaseNotificationService turns pushes into
 * notifications, InstallReferrerReceiver keeps the install referrer and its utm_term values for
 * registration, and RestCallback judges replies, renewing a rejected token and retrying the call.
 * Messages, intents and responses are built by hand, and idleUntil runs the main looper until the
 * asynchronous work has finished.
 */
package org.app

import android.app.NotificationManager
import android.content.Intent
import android.preference.PreferenceManager
import com.google.firebase.messaging.RemoteMessage
import okhttp3.ResponseBody
import org.app.data.Category
import org.app.data.Error
import org.app.data.Res
import org.app.data.RestApi
import org.app.data.RestCallback
import org.app.data.categories.DeviceIdentity
import org.app.interfaces.containers.SimpleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import retrofit2.Call
import retrofit2.Response

class PushTest : AppTest() {
    @Test
    fun offerPushesShowANotificationThatOpensTheApp() {
        val service = Robolectric.setupService(FirebaseNotificationService::class.java)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A push of type Other is dropped without a notification.
        service.onMessageReceived(RemoteMessage(mapOf("type" to "Other"), "Заголовок", "Текст"))
        assertEquals(0, notifications.allNotifications.size)

        service.onMessageReceived(RemoteMessage(mapOf("type" to "OpenOfferNext", "offer_id" to "5"), "Заголовок", "Текст"))
        val notification = notifications.allNotifications.single()
        assertEquals("Заголовок", shadowOf(notification).contentTitle)
        // Built without a channel, so Android 8 and later show it only for a target below 26.
        assertTrue(notification.channelId == null && app.applicationInfo.targetSdkVersion < android.os.Build.VERSION_CODES.O)
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SimpleActivity::class.java.name, intent.component!!.className)
        assertEquals("5", intent.getStringExtra("offer_id"))

        // A push without a title still shows, using its body as content text. single() also shows
        // that it took the place of the earlier notification instead of adding a second.
        service.onMessageReceived(RemoteMessage(mapOf("type" to "OpenOfferBatch"), null, "Без заголовка"))
        assertEquals("Без заголовка", shadowOf(notifications.allNotifications.single()).contentText)
    }
}

class ReferrerTest : AppTest() {
    private fun receive(referrer: String) = InstallReferrerReceiver().onReceive(app, Intent().putExtra("referrer", referrer))
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Test
    fun referrerAndTermsAreStoredAndSentAtRegistration() {
        receive("utm_source=ads&utm_term=shoe")
        // The splash registers the device before it opens the next screen, so once that screen
        // starts the backend holds the registered body.
        nextStarted(launchSplash())
        val device = server.device(prefs.getString("udid", null))
        assertEquals("utm_source=ads&utm_term=shoe", device["referrer"])
        assertEquals(listOf("shoe"), device["reference"])
    }

    @Test
    fun aTermWithoutValueEndsTheTerms() {
        // Terms are read in order and the empty second one stops the scan, so hat is kept and cap
        // never is.
        receive("utm_term=hat&utm_term=&utm_term=cap")
        assertEquals(setOf("hat"), prefs.getStringSet("reference", null))
    }
}

class RestSessionTest : AppTest() {
    private inner class Recorder : RestCallback<Res<List<Category>>>(app) {
        var successes = 0
        var failures = 0
        var categories: List<Category>? = null
        override fun onSuccess(body: Res<List<Category>>) {
            successes++
            categories = body.data?.content
        }

        override fun onFailure(call: Call<Res<List<Category>>>, t: Throwable) {
            failures++
        }
    }

    /**
     * Hands a prepared response straight to onResponse on a fresh Recorder, with no network round
     * trip. It passes a new call along with it, which a retry can run.
     */
    private fun answer(response: Response<Res<List<Category>>>): Recorder {
        val recorder = Recorder()
        recorder.onResponse(RestApi.rest().categories(), response)
        return recorder
    }

    @Test
    fun rejectedTokenIsRenewedAndTheCallRetried() {
        nextStarted(launchSplash())
        val old = DeviceIdentity.getAccessToken()
        // The backend forgets every token, so the app's stored one now gets HTTP 401.
        server.revokeTokens()
        val recorder = Recorder()
        RestApi.rest().categories().enqueue(recorder)
        idleUntil("the retried call") { recorder.successes == 1 }
        assertEquals(3, recorder.categories!!.size)
        assertNotEquals(old, DeviceIdentity.getAccessToken())
        // The renewed token must not appear in any log message.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains(DeviceIdentity.getAccessToken()) })
    }

    @Test
    fun outcomesByHttpStatusAndErrorCode() {
        nextStarted(launchSplash())
        assertEquals(1, answer(Response.success(Res(Error(0), null))).successes)
        // Error code 0 counts as success. A nonzero code such as 5, or a reply with no error
        // object at all, counts as failure.
        assertEquals(1, answer(Response.success(Res(Error(5), null))).failures)
        assertEquals(1, answer(Response.success(Res(null, null))).failures)
        // A 401 sent as an error code inside a 200 reply and a real HTTP 401 both lead to a new
        // token and a retried call that succeeds.
        for (recorder in listOf(answer(Response.success(Res(Error(401), null))),
                answer(Response.error(401, ResponseBody.create(null, ""))))) {
            idleUntil("the retried call") { recorder.successes == 1 }
            assertEquals(3, recorder.categories!!.size)
        }
    }
}
