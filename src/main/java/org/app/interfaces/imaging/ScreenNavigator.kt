/*
 * Performs navigation either by replacing the fragment in the host's container or by starting
 * another BasicFragmentActivity that will show the requested screen. Map arguments are merged into
 * a Bundle by buildArguments and attached to the fragment or the intent. Any exception during
 * navigate is logged instead of propagated.
 */
package org.app.interfaces.imaging

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.giftlab.tank.R
import org.app.ScreenRegistry
import org.app.hideKeyboard
import org.app.interfaces.basic.BasicFragment
import org.app.interfaces.basic.BasicFragmentActivity
import java.io.Serializable

object ScreenNavigator {

    private fun buildArguments(arg: Bundle?, arguments: HashMap<String, Any?>?) : Bundle {
        // A passed bundle is filled in place rather than copied.
        val bundle: Bundle = arg ?: Bundle()

        if (arguments != null) {
            for (key in arguments.keys) {
                val o = arguments[key]
                // String is tested before Serializable; values matching none of the three types,
                // null included, are skipped.
                if (o is String) {
                    bundle.putString(key, o)
                }
                else if (o is Serializable) {
                    bundle.putSerializable(key, o)
                }
                else if (o is Int) {
                    bundle.putInt(key, o)
                }
            }
        }

        return bundle
    }

    private fun launchActivity(activity: BasicFragmentActivity, screenClass: Class<out BasicFragment>, activityClass: Class<out BasicFragmentActivity>, newActivity: Boolean, startForResult: Int?, arguments: HashMap<String, Any?>?, argsBundle: Bundle?, sourceFragment: BasicFragment?) {
        val intent = Intent(activity, activityClass)

        // The target activity reads this extra in launchInitialScreen to pick its first screen.
        intent.putExtra(ScreenRegistry.holder.screenKey(), screenClass)
        intent.putExtras(buildArguments(argsBundle, arguments))

        // Only request codes of 1 or more start for result; 0, negatives or null fall back to
        // startActivity.
        if (startForResult != null && startForResult >= 1) {
            if (sourceFragment == null) {
                activity.startActivityForResult(intent, startForResult)
            }
            else {
                // Starting from the fragment delivers the result to that fragment's
                // onActivityResult.
                sourceFragment.startActivityForResult(intent, startForResult)
            }
        }
        else {
            activity.startActivity(intent)
        }

        // Finishing the caller after launching makes the new activity replace it instead of
        // stacking on it.
        if (newActivity) {
            activity.finish()
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    private fun showFragment(activity: BasicFragmentActivity, screenClass: Class<out BasicFragment>, replace: Boolean, arguments: HashMap<String, Any?>?, argsBundle: Bundle?) {
        if (activity.currentScreen != null) {
            // Navigating to the screen already shown is ignored unless replace is set, which
            // forces a fresh instance.
            if (activity.currentScreen?.javaClass == screenClass && !replace) {
                return
            }
        }

        val tr = activity.supportFragmentManager.beginTransaction()
        // Needs a public no-argument constructor; otherwise newInstance throws and navigate logs
        // the error.
        val newFragment = screenClass.newInstance()
        newFragment.arguments = buildArguments(argsBundle, arguments)

        // No addToBackStack call, so the previous fragment is not kept for back navigation.
        tr.replace(activity.containerId, newFragment)
        tr.commit()

        // Set directly because commit runs asynchronously and the listener fires only on
        // back-stack changes.
        activity.currentScreen = newFragment
    }

    fun navigate(activity: BasicFragmentActivity?, screenClass: Class<out BasicFragment>?, activityClass: Class<out BasicFragmentActivity>?, newActivity: Boolean, needReplace: Boolean, startForResult: Int?, arguments: HashMap<String, Any?>?, argsBundle: Bundle?, sourceFragment: BasicFragment?) {
        if (activity != null) {
            try {
                hideKeyboard(activity.findViewById(R.id.fragment_container), activity)

                if (screenClass != null) {
                    // open new screen
                    if (activityClass == null) {
                        // A null activityClass means the screen opens inside the current activity.
                        showFragment(activity, screenClass, needReplace, arguments, argsBundle)
                    } else {
                        launchActivity(activity, screenClass, activityClass, newActivity, startForResult, arguments, argsBundle, sourceFragment)
                    }
                }
            }
            catch (e: Exception) {
                Log.e("ScreenNavigator", e.message + "")
            }
        }

    }
}
