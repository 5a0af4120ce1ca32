/*
 * Shows a startup screen that checks whether the app needs an update, then registers and
 * authenticates the device before opening the first category. The chain starts in initViews: a
 * version request leads to checkVersion, which either shows a non-cancelable update dialog or
 * moves on to loadAfterPermission. Registration runs either directly or, when checkPermission with
 * request code 101 returns false, from onRequestPermissionsResult. After registration succeeds,
 * authentication, the app upload and category loading follow in turn. The activity either
 * navigates to the first category or finishes when there are none.
 */
package org.app.interfaces.profile

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log
import com.giftlab.tank.R
import org.app.ActivityClasses
import org.app.ScreenRegistry
import org.app.checkPermission
import org.app.data.Auth
import org.app.data.Device
import org.app.data.Res
import org.app.data.RestApi
import org.app.data.RestCallback
import org.app.data.Version
import org.app.data.categories.CategoryStore
import org.app.data.categories.DeviceIdentity
import org.app.interfaces.basic.BasicFragment
import kotlin.math.pow

class SplashFragment : BasicFragment() {
    override fun getLayoutId() =
            R.layout.fragment_splash

    /**
     * Registers the device whatever requestCode or grantResults hold; without the permission the
     * udid is generated, so a denial does not ask again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        registerDevice()
    }

    override fun initViews() {
        // Only onSuccess is overridden, so checkVersion and everything after it run only when the
        // version request succeeds.
        RestApi.rest().client().enqueue(object : RestCallback<Res<Version>>(context) {
            override fun onSuccess(bean: Res<Version>) {
                // If data or content is null, checkVersion gets null and stable_version maps to 0,
                // so no update is offered.
                val version = bean.data?.content
                checkVersion(version)
            }
        })
    }

    private fun checkVersion(version: Version?) {
        try {
            // An exception anywhere in this block is caught, and then neither the dialog nor
            // registration follows.
            val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
            // Example: installed "1.2.3" gives 1002003 and stable "1.3" gives 1003000, so the
            // update dialog is shown.
            if (isUpdateAvailable(versionName, version?.stable_version)) {
                val storeLink = version?.store_link
                showUpdateDialog(storeLink)
            } else {
                loadAfterPermission()
            }
        } catch (e: Exception) {

        }
    }

    private fun isUpdateAvailable(current: String?, stable: String?): Boolean {
        // The comparison is strict, so equal versions continue to registration.
        return versionToNumber(stable) > versionToNumber(current)
    }

    private fun loadAfterPermission() {
        // A stored udid means the device can register without first asking for READ_PHONE_STATE.
        val udid = PreferenceManager.getDefaultSharedPreferences(context).getString("udid", null)
        if (udid == null) {
            if (checkPermission(activity, Manifest.permission.READ_PHONE_STATE, 101)) {
                registerDevice()

            }
        } else {
            registerDevice()
        }
    }

    private fun registerDevice() {
        DeviceIdentity.registerDevice(activity, object : RestCallback<Res<Device>>(context) {
            override fun onSuccess(bean: Res<Device>) {
                // The flag is true only when the server reports is_new as true; a missing value
                // counts as false.
                DeviceIdentity.setEnabled(bean.data?.content?.is_new == true)
                DeviceIdentity.authenticate(activity, object : RestCallback<Res<Auth>>(context) {
                    override fun onSuccess(res: Res<Auth>) {
                        // uploadApps is not awaited; category loading starts right after it is
                        // called.
                        DeviceIdentity.uploadApps(activity)
                        CategoryStore.instance.loadCategories(context) {
                            // A null or empty list finishes the activity; otherwise the first
                            // category is passed under the "category" key.
                            if (CategoryStore.instance.getCategories() != null && CategoryStore.instance.getCategories()!!.isNotEmpty()) {
                                val category = CategoryStore.instance.getCategories()?.get(0)
                                navigateTo(ScreenRegistry.holder.categoryScreenClass, ActivityClasses.holder.categoryActivityClass, true, arguments = hashMapOf("category" to category))
                            } else {
                                activity.finish()
                            }
                        }
                    }
                })
            }
        })
    }

    // Weights the dot-separated parts by 10^6, 10^3 and 1, so "1.2.3" becomes 1002003
    private fun versionToNumber(version: String?): Int {
        var result = 0
        // Trailing empty parts are dropped, so "1.2." is read as "1.2".
        version?.split(".")?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.let {

            it.forEachIndexed { index, part ->
                try {
                    // The weight is 10^(6 - 3 * index). A fourth part gets 10^-3 and adds 0 unless
                    // it is at least 1000, and a non-numeric part adds nothing, so "1.x.3" gives
                    // 1000003.
                    result += (Integer.parseInt(part) * 10.0.pow((6 - index * 3).toDouble())).toInt()
                } catch (e: Exception) {
                }
            }
        }
        Log.v("version_check", "$version = $result")
        return result
    }

    private fun showUpdateDialog(link: String?) {
        // Because the dialog can't be cancelled, the user must pick one button; declining finishes
        // the activity.
        AlertDialog.Builder(context)
            .setMessage(R.string.alert_need_update)
            .setCancelable(false)
            .setNegativeButton(R.string.alert_update_decline) { _, _ -> activity.finish() }
            .setPositiveButton(R.string.alert_update_accept) { _, _ -> openStoreLink(link) }
            .create().show()
    }

    private fun openStoreLink(link: String?) {
        try {
            // The activity finishes only if startActivity does not throw; a null link or a missing
            // handler leaves the splash open.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            activity.finish()
        } catch (e: Exception) {
        }
    }
}
