package com.brimevel.makkahclock.helper

class ApiEndPoints {
    /* endPoint to make request with */

    val quotes = "quotes"
    val news = "news"

    /**
     * Each read of instance builds a new ApiEndPoints; nothing is cached or shared.
     */
    companion object {

        /* Returns a new set of endpoint names */
        val instance: ApiEndPoints
            get() = ApiEndPoints()
    }
}
