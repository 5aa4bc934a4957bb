package com.brimevel.makkahclock.model

/**
 * All fields are non-null, so Klaxon needs every key present.
 */
data class HadithAndQuoteModel(
    val id: String,
    val englishQuote:String,
    val arabicQuote:String,
    val englishHadith:String,
    val arabicHadith:String,
    val created:String
)
