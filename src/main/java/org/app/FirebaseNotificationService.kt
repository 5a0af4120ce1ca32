/*
 * Receives Firebase Cloud Messaging messages and turns offer messages into a system notification
 * that opens SimpleActivity. onMessageReceived picks a case from the data "type" field and hands
 * off to showNotification, which builds the intent, the pending intent and the notification. The
 * offer id travels under offerKey, which any code can read but only this class can set.
 */
package org.app

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import com.giftlab.tank.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.app.interfaces.containers.SimpleActivity

class FirebaseNotificationService : FirebaseMessagingService() {
    companion object {
        /**
         * The same key reads the id from the message data and names the intent extra, so sender
         * and receiving activity must use it alike.
         */
        var offerKey = "offer_id"
            private set
    }


    private fun showNotification(message: RemoteMessage, showOffer: Boolean) {
        val i = Intent(this, SimpleActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (showOffer)
            i.putExtra(offerKey, message.data[offerKey])

        // FLAG_ONE_SHOT lets this pending intent fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT)

        val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_ok)
                .setContentTitle(message.notification.title.orEmpty())
                .setContentText(message.notification.body.orEmpty())
                .setAutoCancel(true)
                .setColor(resources.getColor(R.color.first))
                .setSound(notificationSoundUri)
                .setContentIntent(pendingIntent)

        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(0, notificationBuilder.build())
    }


    override fun onMessageReceived(message: RemoteMessage?) {
        // The !! throws on a null message; messages without a notification payload show nothing.
        if (message!!.data != null && message.notification != null) {

            // Only offer messages show a notification; "OpenOfferNext" also passes the offer id on
            if ("OpenOfferBatch" == message.data["type"])
                showNotification(message, false)
            if ("OpenOfferNext" == message.data["type"])
                showNotification(message, true)
        }

    }
}
