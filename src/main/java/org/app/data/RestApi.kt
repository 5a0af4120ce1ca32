/*
 * Lazily builds one Retrofit service for the backend and returns it from rest(). Requests pass the
 * BASIC logger and then AuthInterceptor, and Gson parses replies into Res envelopes. Paged
 * endpoints take limit and offset; where endpoints share a path, a fixed mode in the path's query
 * string tells them apart.
 */
package org.app.data

import android.support.annotation.Keep
import com.google.gson.GsonBuilder
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

@Keep
object RestApi {
  /**
   * Null until the first rest() call.
   */
  private var sApi: Api? = null

  private fun build(): Api {
    val requestLogger = HttpLoggingInterceptor()
    // Only request and response lines are logged, never bodies, so no token reaches the log.
    requestLogger.level = HttpLoggingInterceptor.Level.BASIC
    // Interceptors run in the order added, so the logger sees each request before AuthInterceptor
    // adds its headers; only the read timeout is raised, to one minute.
    val client = okhttp3.OkHttpClient.Builder()
        .addInterceptor(requestLogger)
        .readTimeout(1, TimeUnit.MINUTES)
        .addInterceptor(AuthInterceptor)
        .build()

    // The address can be set (-Dapi.base.url=...) to point runs and tests at another server.
    val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("api.base.url", "https://api.example/"))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        .build()
    return retrofit.create(Api::class.java)
  }

  fun rest(): Api {
    // Built once and reused, so a later change to api.base.url has no effect.
    if (sApi == null) {
      sApi = build()
    }
    return sApi as Api
  }

  @Keep
  interface Api {
    @POST("token")
    fun auth(@Body params: HashMap<String, Any>): Call<Res<Auth>>

    @POST("notice_install")
    fun myapps(@Body request: HashMap<String, Any>): Call<Res<Any>>

    @PUT("device")
    fun device(@Body map: HashMap<String, Any>): Call<Res<Device>>

    @PUT("device_category")
    fun setCategories(@Body request: HashMap<String, Any>): Call<Res<Any>>

    @PUT("device_offer")
    fun apply(@Body offerId: HashMap<String, Any>): Call<Res<Any>>

    @GET("category")
    fun categories(): Call<Res<List<Category>>>

    @GET("offer")
    fun offer(@Query("limit") limit: Int, @Query("offset") offset: Int): Call<Res<List<Offer>>>

    /**
     * A null id makes Retrofit omit the parameter, sending a bare offer request.
     */
    @GET("offer")
    fun offerById(@Query("id") id: Long?): Call<Res<List<Offer>>>

    /**
     * Retrofit appends the query values after the fixed mode, e.g. limit 10, offset 0, category 3,
     * excluded 7 gives offer?mode=suggestions&limit=10&offset=0&category_id=3&excluded_id=7.
     */
    @GET("offer?mode=suggestions")
    fun suggestions(@Query("limit") limit: Int, @Query("offset") offset: Int, @Query("category_id") categoryId: Long, @Query("excluded_id") excludedId: Long): Call<Res<List<Offer>>>

    @GET("offer?mode=favor")
    fun favorites(@Query("limit") limit: Int, @Query("offset") offset: Int): Call<Res<List<Offer>>>

    @GET("offer_history")
    fun history(@Query("limit") limit: Int, @Query("offset") offset: Int): Call<Res<List<Offer>>>

    @GET("offer")
    fun offer(@Query("limit") limit: Int, @Query("offset") offset: Int, @Query("category_id") categoryId: Long, @Query("mode") mode: String): Call<Res<List<Offer>>>

    /**
     * like and dislike share the favorite path and differ only in the fixed mode.
     */
    @PUT("favorite?mode=on")
    fun like(@Query("offer_id") offerId: Long): Call<Res<Any>>

    @PUT("favorite?mode=off")
    fun dislike(@Query("offer_id") offerId: Long): Call<Res<Any>>

    @GET("offer_special")
    fun specialInfo(): Call<Res<Activate>>

    @GET("offer_special_state")
    fun specialState(): Call<Res<Show>>

    @GET("client")
    fun client(): Call<Res<Version>>
  }
}
