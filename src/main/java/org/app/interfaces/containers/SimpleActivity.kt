/*
 * Hosts one screen on the simple layout, the splash when the intent names none, and passes to the
 * current screen those activity results that no fragment asked for.
 */
package org.app.interfaces.containers

import android.content.Intent
import com.giftlab.tank.R
import org.app.interfaces.basic.BasicFragment
import org.app.interfaces.basic.BasicFragmentActivity
import org.app.interfaces.profile.SplashFragment

/**
 * The launcher: shows the splash, or the screen named in the intent.
 */
class SimpleActivity : BasicFragmentActivity() {
	override val defaultScreen: Class<out BasicFragment>? = SplashFragment::class.java

	override fun getLayoutId(): Int = R.layout.activity_simple

	override fun initContent() {
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// A fragment's own requests carry its index in the upper 16 bits and have already reached
		// it; requests started from the activity (VK sign-in) go to the current screen.
		if (requestCode ushr 16 == 0) {
			// For example, 65539 ushr 16 is 1, so that result is skipped, while a plain 3 gives 0
			// and is passed on; with no current screen the result is dropped.
			currentScreen?.onActivityResult(requestCode, resultCode, data)
		}
	}
}
