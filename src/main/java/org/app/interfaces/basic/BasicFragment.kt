/*
 * Base fragment that inflates a subclass layout, optionally wrapped in a shared toolbar layout,
 * and runs setup in lifecycle order. onCreateView builds the view tree, onViewCreated finds the
 * toolbar and calls initViews, and onActivityCreated reads the drawer flag and sets the navigation
 * icon. Navigation and back requests go to the hosting BasicFragmentActivity, and found child
 * views are cached by id until the view is destroyed.
 */
package org.app.interfaces.basic

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.giftlab.tank.R
import org.app.hideKeyboard

abstract class BasicFragment : Fragment() {
    /**
     * Set in onCreateView by casting the host, so the cast throws if the fragment is hosted by any
     * other activity type.
     */
    private var activity: BasicFragmentActivity? = null

    /**
     * -1 means no title; any other value is passed to setTitle once the toolbar is found.
     */
    protected open val titleResId = -1
    open var toolbar: Toolbar? = null

    open val isToolbarEnabled = false // override, if the fragment uses the toolbar

    abstract fun getLayoutId(): Int

	private fun initToolbar() {
        if (isToolbarEnabled) {
            toolbar = view?.findViewById(R.id.toolbar) as Toolbar
        }
        if (titleResId != -1) {
            toolbar?.setTitle(titleResId)
        }
    }

    /**
     * Filled from the drawer argument; true removes the navigation icon instead of showing the
     * back arrow.
     */
    private var drawerEnabled = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity = getActivity() as BasicFragmentActivity
        val view: View? = inflater!!.inflate(getLayoutId(), container, false)
        var result: View?
        if (isToolbarEnabled) {
            // The subclass layout is added into the wrapper's mainContainer, so the returned root
            // is the wrapper, not the subclass layout.
            result = inflater.inflate(R.layout.fragment_toolbar_base, container, false)
            with(result) {
                (findViewById(R.id.mainContainer) as FrameLayout).addView(view)
            }
        } else {
            result = view
        }
        return result
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initToolbar runs first so toolbar is already set when subclasses use it in initViews.
        initToolbar()
        checkTitleRes()
        initViews()
    }

    protected abstract fun initViews()

    // Support Fragment 28 has requireContext() but not these two.
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    fun requireArguments(): Bundle = arguments ?: throw IllegalStateException("Fragment $this has no arguments")

    open fun clearViewCache() {
        viewCache?.clear()
    }

    protected open fun readArguments() {
        if (arguments != null) {
            drawerEnabled = arguments.getBoolean(FRAGMENT_ARGUMENT_MENU)
        }
        setupNavigationIcon()
    }

    /**
     * check if `user can leave the screen` if onBackPressed behaviour is standard
     *
     * this mean: no other overrides needed in BasicFragmentActivity
     * @return true if yes, false on otherwise
     */
    open fun canGoBack(): Boolean = true

    protected fun goBack() {
        // Hides the keyboard, then lets the host handle back, which checks canGoBack of its
        // current screen.
        hideKeyboard(view, getActivity())

        activity?.onBackPressed()
    }

    protected fun setupNavigationIcon() {
        if (isToolbarEnabled) {
            if (drawerEnabled) {
                toolbar?.setNavigationIcon(null)
            } else {
                toolbar?.setNavigationIcon(R.drawable.ic_back)
                toolbar?.setNavigationOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        goBack()
                    }
                })
            }
        }
    }

    protected fun checkTitleRes() {
        if (isToolbarEnabled && titleResId != -1) {
        }
    }

    protected fun setTitle(title: String) {
        if (isToolbarEnabled) {
            toolbar!!.setTitle(title)
        }
    }

    fun navigateTo(screen: Class<out BasicFragment>, activityClass: Class<out BasicFragmentActivity>? = null, newActivity: Boolean = false, needReplace: Boolean = false, startForResult: Int? = null, arguments: HashMap<String, Any?>? = null, sourceFragment: BasicFragment? = null) {
        // Does nothing before onCreateView, since the host reference is still null then.
        activity?.navigateTo(screen, activityClass, newActivity, needReplace, startForResult, arguments, sourceFragment = sourceFragment)
    }

    open fun findView(id: Int): View? {
        // look at cache
        var viewCache = this.viewCache
        var view: View?

        if (viewCache == null) {
            viewCache = HashMap()
            this.viewCache = viewCache
        }

        // A cached null reads the same as a missing entry, so ids absent from the view are
        // searched again on every call.
        view = viewCache.get(id)

        // if not exists
        if (view == null) {
            // With no view yet or after onDestroyView, null is returned and nothing is cached.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache.put(id, view)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments are read after onViewCreated, so setupNavigationIcon sees the toolbar found by
        // initToolbar.
        readArguments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy and are dropped so findView searches the
        // next one.
        clearViewCache()
    }

}

/**
 * Argument key read by readArguments into drawerEnabled.
 */
private const val FRAGMENT_ARGUMENT_MENU = "drawer"
