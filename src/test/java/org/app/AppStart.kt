/*
 * Asserts nothing and prints the drawer rows and the first category's offers, each row's texts
 * joined by " | ", so it fails only if a step throws.
 */
package org.app

import android.widget.ListView
import com.giftlab.tank.R
import org.app.interfaces.containers.MenuActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start (not a test; the README's start command runs it): the backend stand-in on a
 * free port, the launcher activity under Robolectric, then what the menu and the first category
 * show.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun run() {
        val server = startBackend()
        try {
            println("backend stand-in at " + server.baseUrl())
            // The splash starts the menu, and the intent it started is opened as the next
            // activity.
            val menu = open(MenuActivity::class.java, nextStarted(launchSplash()))
            val drawer = menu.findViewById<ListView>(R.id.menu)
            println("== menu ==")
            for (i in 0 until drawer.adapter.count) println("  " + texts(drawer.adapter.getView(i, null, drawer)).joinToString(" | "))
            val offers = menu.findViewById<ListView>(R.id.list)
            // The offers arrive asynchronously, so the run waits until the list has rows before
            // printing.
            idleUntil("the offers") { offers.adapter.count > 0 }
            println("== " + menu.supportActionBarTitle() + " ==")
            for (i in 0 until offers.adapter.count) println("  " + texts(offers.adapter.getView(i, null, offers)).joinToString(" | "))
        } finally {
            // This runs even when a step fails, so the server never outlives the run.
            server.stop()
        }
    }

    private fun MenuActivity.supportActionBarTitle() = findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title
}
