/*
 * Forwards clicks on a row to its holder's hidden proxy view.
 */
package org.app.interfaces.offer

import android.view.View

class ForwardClickListener(private val holder: OffersAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.clickProxy.callOnClick()
    }
}
