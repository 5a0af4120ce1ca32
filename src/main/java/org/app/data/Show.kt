/*
 * needShow is true for any nonzero show value, negative included; count passes through.
 */
package org.app.data

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class Show(private val show: Int = 0, val count: Int = 0) : Serializable {

    val needShow: Boolean
        get() = show != 0
}
