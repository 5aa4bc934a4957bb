/*
 * Gson model of a news reply that uses the same imgurl, status and data keys as the gallery reply,
 * with NewsData entries in data.
 */
package com.brimevel.makkahclock.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.brimevel.makkahclock.model.events.NewsData

class NewsResponse {

    @SerializedName("imgurl")
    @Expose
    var imgurl: String? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("data")
    @Expose
    var data: List<NewsData>? = null


}
