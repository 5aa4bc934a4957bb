/*
 * Holds one news item as read from JSON by Gson. Each field is taken from the key named in its
 * @SerializedName and stays null when that key is absent.
 */
package com.brimevel.makkahclock.model.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsData {
    /**
     * This is the base address that the adapter puts in front of engImg or arbImg to load an
     * image.
     */
    @SerializedName("imgurl")
    @Expose
    var urlLink: String? = null

    @SerializedName("arb_title")
    @Expose
    var arbTitle: String? = null

    @SerializedName("eng_title")
    @Expose
    var engTitle: String? = null

    @SerializedName("arb_description")
    @Expose
    var arbDescription: String? = null

    @SerializedName("txt")
    @Expose
    var txt: String? = null

    @SerializedName("eng_img")
    @Expose
    var engImg: String? = null

    @SerializedName("arb_img")
    @Expose
    var arbImg: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    /**
     * This is the raw date string that the adapter passes to DateConverter.convertDate, and an
     * empty value shows no date.
     */
    @SerializedName("created")
    @Expose
    var created: String? = null


}
