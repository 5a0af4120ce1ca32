/*
 * Base activity that hosts one BasicFragment at a time in fragment_container and routes navigation
 * through ScreenNavigator. onCreate registers a back-stack listener, sets the layout, lets
 * subclasses build content, then opens the screen named by the intent extra or defaultScreen.
 * currentScreen is updated by ScreenNavigator and by that listener, and it gates back presses and
 * receives permission results.
 */
package org.app.interfaces.basic

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.giftlab.tank.R
import org.app.ScreenRegistry
import org.app.interfaces.imaging.ScreenNavigator

abstract class BasicFragmentActivity: AppCompatActivity() {
    open val defaultScreen: Class<out BasicFragment>? = null
    abstract fun getLayoutId(): Int
    val containerId = R.id.fragment_container
    var currentScreen: BasicFragment? = null

    abstract fun initContent()

    protected open fun launchInitialScreen() {
        // The whole extras bundle, screen key included, becomes the first fragment's arguments.
        val startClass: Class<out BasicFragment>? =
            intent.getSerializableExtra(ScreenRegistry.holder.screenKey()) as Class<out BasicFragment>? ?: defaultScreen

        if (startClass != null) {
            navigateTo(startClass, bundle = intent.extras)
        }
    }

    fun navigateTo(screen: Class<out BasicFragment>, activityClass: Class<out BasicFragmentActivity>? = null, newActivity: Boolean = false, needReplace: Boolean = false, startForResult: Int? = null, arguments: HashMap<String, Any?>? = null, bundle: Bundle? = null, sourceFragment: BasicFragment? = null) {
        ScreenNavigator.navigate(this, screen, activityClass, newActivity, needReplace, startForResult, arguments, bundle, sourceFragment)
    }

    override fun onBackPressed() {
        if (currentScreen == null) {
            super.onBackPressed()
        } else if (currentScreen!!.canGoBack()) {
            super.onBackPressed()
        }
    }

    // view cache
    private var viewCache: HashMap<Int, View?>? = null

    open fun findView(id: Int): View? {
        // look at cache
        var viewCache = this.viewCache
        var view: View?

        if (viewCache == null) {
            viewCache = HashMap()
            this.viewCache = viewCache
        }

        view = viewCache.get(id)

        // if not exists
        if (view == null) {
            // Same caching as BasicFragment.findView, but searched over the whole activity window.
            view = findViewById(id)
            viewCache.put(id, view)
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the first screen is shown so popping the back stack points
        // currentScreen at the fragment now in the container.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                currentScreen = supportFragmentManager.findFragmentById(containerId) as BasicFragment
            }
        })
        setContentView(getLayoutId())
        initContent()
        // Runs after initContent so the container exists when the first fragment transaction is
        // committed.
        launchInitialScreen()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded to the current screen in addition to the default handling.
        if (currentScreen != null) {
            currentScreen!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
