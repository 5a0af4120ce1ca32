/*
 * Sorts Retrofit replies into success, failure or re-authentication for subclasses that supply
 * onSuccess. A 401 status or Res error code 401 clears the stored token, authenticates again and
 * re-sends the original call with this callback; code 0 reaches onSuccess, while other codes and
 * thrown exceptions reach onFailure, empty by default.
 */
package org.app.data

import android.content.Context
import android.support.annotation.Keep
import org.app.data.categories.DeviceIdentity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Keep
abstract class RestCallback<T>(private val context: Context) : Callback<T> {

    override fun onFailure(call: Call<T>, t: Throwable) {

    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        try {
            if (response.code() == 401) {
                reauth(call)
            } else {
                // A null or non-Res body leaves both onSuccess and onFailure uncalled.
                if (response.body() is Res<*>) {
                    val error = (response.body() as Res<*>).error
                    if (error?.code == 0) {
                        onSuccess(response.body())
                    } else {
                        if (error?.code == 401) {
                            reauth(call)
                        } else onFailure(call, Throwable("no success"))
                    }
                }
            }
        } catch (e: Exception) {
            this.onFailure(call, Throwable("no success"))
        }

    }

    abstract fun onSuccess(body: T)

    protected fun reauth(call: Call<T>) {
        DeviceIdentity.clearAccessToken()
        DeviceIdentity.authenticate(context, object : RestCallback<Res<Auth>>(context) {
            override fun onSuccess(body: Res<Auth>) {
                afterReauth(call)
            }
        })
    }

    protected fun afterReauth(call: Call<T>) {
        // clone is required because a Retrofit Call runs only once.
        call.clone().enqueue(this)
    }
}
