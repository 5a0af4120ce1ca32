package org.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import org.app.data.categories.DeviceIdentity

class InstallReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val referrer = intent.extras.getString("referrer")
        DeviceIdentity.setOriginalReferrer(context, referrer)
        try {
            // Collects the values of the utm_term parameters of the referrer
            val params = referrer!!.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // For "utm_source=a&utm_term=shoe", setReference gets "shoe". A term with no value
            // makes it[1] throw, the catch ends the loop, and any later terms are skipped;
            // the sequence keeps the terms before it.
            params.asSequence().filter { it.contains("utm_term") }
                    .map { it.split("=".toRegex()).dropLastWhile(String::isEmpty).toTypedArray() }
                    .map { it[1] }
                    .filter { !TextUtils.isEmpty(it) }
                    .forEach {
                        DeviceIdentity.setReference(context, it)
                    }
        } catch (e: Exception) {
        }
    }
}
