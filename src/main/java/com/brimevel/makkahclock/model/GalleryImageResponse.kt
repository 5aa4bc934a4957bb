/*
 * Gson model of a gallery reply: an image URL, a status string and a list of image entries.
 */
package com.brimevel.makkahclock.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GalleryImageResponse {

    /**
     * Each field is nullable and stays null until Gson or code sets it.
     */
    @SerializedName("imgurl")
    @Expose
    var imgurl: String? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("data")
    @Expose
    var data: List<GalleryImagesData>? = null
}
