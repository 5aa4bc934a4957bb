/*
 * A bilingual quote-and-hadith record, plus one shared Klaxon parser.
 */
package com.brimevel.makkahclock.model

import com.beust.klaxon.Klaxon

data class HadithAndQuoteModel(
    val id: String,
    val englishQuote:String,
    val arabicQuote:String,
    val englishHadith:String,
    val arabicHadith:String,
    val created:String
)

/**
 * Module-internal, and used by HadithAndQuoteResponse for both toJson and fromJson.
 */
internal val klaxon = Klaxon()
