/*
 * Maps screen roles to fragment classes through the one holder instance; screenKey names the
 * intent extra in which a started activity receives the class of its first screen.
 */
package org.app

import org.app.interfaces.basic.BasicFragment
import org.app.interfaces.offer.OfferFragment
import org.app.interfaces.offer.OffersFragment
import org.app.interfaces.profile.ProfileFragment

/**
 * The screens that other screens open by role, and the intent extra that names the first screen
 * of a started activity.
 */
class ScreenRegistry private constructor() {
    companion object {
        val holder = ScreenRegistry()
    }

    val categoryScreenClass: Class<out BasicFragment> = OffersFragment::class.java
    /**
     * The same class as for a category, since OffersFragment lists the favourites when it gets no
     * "category" argument.
     */
    val favoritesScreenClass: Class<out BasicFragment> = OffersFragment::class.java
    val profileScreenClass: Class<out BasicFragment> = ProfileFragment::class.java
    val offerScreenClass: Class<out BasicFragment> = OfferFragment::class.java

    fun screenKey() = "screen"
}
