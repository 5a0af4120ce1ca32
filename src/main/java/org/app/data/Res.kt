/*
 * Envelope every Api call returns: an error block and a Data<T> payload.
 */
package org.app.data

import android.support.annotation.Keep

@Keep
data class Res<T>(var error: Error? = null,
                  var data: Data<T>? = null)
