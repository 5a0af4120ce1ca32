/*
 * Decorates every request passing through the OkHttp chain with an Accept header and, when a token
 * is stored, a bearer Authorization header.
 */
package org.app.data

import okhttp3.Interceptor
import okhttp3.Response
import org.app.data.categories.DeviceIdentity
import java.io.IOException

internal object AuthInterceptor : Interceptor {
  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val original = chain.request()
    val requestBuilder = original.newBuilder()
        .addHeader("Accept", "application/vnd.api+json")

    // Without a token the request goes out unauthenticated.
    val hasToken = DeviceIdentity.hasAccessToken()
    if (hasToken) {
      requestBuilder.addHeader("Authorization", "Bearer " + DeviceIdentity.getAccessToken())
    }
    val request = requestBuilder.build()
    return chain.proceed(request)
  }
}
