/*
 * Names the two activity classes that navigation opens screens in, reached through the one holder
 * instance: SimpleActivity for single screens, MenuActivity for category lists.
 */
package org.app

import org.app.interfaces.basic.BasicFragmentActivity
import org.app.interfaces.containers.MenuActivity
import org.app.interfaces.containers.SimpleActivity

/**
 * The activities that screens are opened in.
 */
class ActivityClasses private constructor() {
    companion object {
        val holder = ActivityClasses()
    }

    val simpleActivityClass: Class<out BasicFragmentActivity> = SimpleActivity::class.java
    val categoryActivityClass: Class<out BasicFragmentActivity> = MenuActivity::class.java
}
