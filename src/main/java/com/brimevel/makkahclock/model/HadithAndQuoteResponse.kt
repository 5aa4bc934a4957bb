/*
 * Holds a status and a list of records, and converts them to and from JSON with the shared Klaxon
 * instance.
 */
package com.brimevel.makkahclock.model

data class HadithAndQuoteResponse (
    val data: List<HadithAndQuoteModel>,
    val status: String
) {
    public fun toJson() = klaxon.toJsonString(this)

    companion object {
        // Klaxon's parse returns a nullable result.
        public fun fromJson(json: String) = klaxon.parse<HadithAndQuoteResponse>(json)

    }
}
