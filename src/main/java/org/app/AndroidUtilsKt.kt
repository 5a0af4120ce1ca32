/*
 * Top-level helpers for screen metrics, dp-to-pixel conversion, reading a stream into text, hiding
 * the soft keyboard and runtime permission checks. Each function stands alone, shares no state and
 * needs no call order.
 */
package org.app

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

fun getScreenHeight(context: Context): Float {
    return context.resources.displayMetrics.heightPixels.toFloat()
}

fun getScreenWidth(context: Context): Float {
    return context.resources.displayMetrics.widthPixels.toFloat()
}

/**
 * Scales by the display density, so 16 dp on a density-2.0 screen gives 32.0 px.
 */
fun dpToPx(context: Context, dp: Int): Float {
    return (dp * context.resources.displayMetrics.density)
}

fun readStream(inputStream: InputStream): String {
    // Each line is rebuilt with a '\n' appended, so the result always ends in a newline when any
    // line was read; a read error returns an empty string and drops what was already read.
    val reader = BufferedReader(InputStreamReader(inputStream))
    val sb = StringBuilder()
    var line: String? = ""
    try {
        line = reader.readLine()
        while (line != null) {
            sb.append(line).append('\n')
            line = reader.readLine()
        }
    } catch (ex: Exception) {
        return ""
    }

    return sb.toString()
}

/**
 * A null view passes a null window token, and any exception from the system service is swallowed.
 */
fun hideKeyboard(view: View?, context: Context) {
    try {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    } catch (e: Exception) {
    }
}

// Returns true if the permission is already held; otherwise requests it and returns false
fun checkPermission(activity: Activity, permission: String, requestCode: Int): Boolean {
    // Below API 23 permissions are granted at install time, so the check is skipped and true is
    // returned.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        when (ActivityCompat.checkSelfPermission(activity, permission)) {
            PackageManager.PERMISSION_GRANTED -> return true
            else -> ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    } else {
        return true
    }
    return false
}
