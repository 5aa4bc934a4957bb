@file:JvmName("HadithAndQuoteModelKt")

package com.brimevel.makkahclock.model

import com.beust.klaxon.Klaxon

/**
 * One shared parser, used by HadithAndQuoteResponse for toJson and fromJson.
 */
internal val klaxon = Klaxon()
