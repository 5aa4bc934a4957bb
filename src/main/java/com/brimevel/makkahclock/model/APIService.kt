/*
 * Declares the Retrofit calls to the content server: GET quotes with an untyped body, and
 * form-encoded POSTs for news and gallery that send the page number as field page.
 */
package com.brimevel.makkahclock.model

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface APIService {


    @GET("quotes")
    fun getQuotesHadith(): Call<Any>

    @FormUrlEncoded
    @POST("news")
    fun getNews(@Field("page") page: Int): Call<NewsResponse>

    @FormUrlEncoded
    @POST("gallery")
    fun getGallery(
        @Field("page") page: Int
    ): Call<GalleryImageResponse>


}
