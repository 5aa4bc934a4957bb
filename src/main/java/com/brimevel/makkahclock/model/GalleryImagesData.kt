/*
 * Gson model of one gallery entry, with English and Arabic titles and image paths mapped from
 * snake_case JSON keys.
 */
package com.brimevel.makkahclock.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GalleryImagesData {
    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("eng_title")
    @Expose
    var engTitle: String? = null
    @SerializedName("arb_title")
    @Expose
    var arbTitle: String? = null
    @SerializedName("eng_img")
    @Expose
    var engImg: String? = null
    @SerializedName("arb_img")
    @Expose
    var arbImg: String? = null
    @SerializedName("created")
    @Expose
    var created: String? = null
    var mediaType: Int = 0

    /**
     * Also unannotated, and null until assigned.
     */
    var  urlLink: String? = null

}
