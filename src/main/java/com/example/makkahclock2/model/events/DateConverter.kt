package com.example.makkahclock2.model.events

import com.brimevel.makkahclock.model.Utils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns the server's "created" timestamp (Utils.TIME_STAMP_FORMAT) into the date shown on a news
 * card, for example "2023-04-21 18:30:00" becomes "21 Apr 2023".
 */
object DateConverter {

    fun convertDate(created: String): String {
        // A value that does not match the timestamp format is shown as it came.
        return try {
            val date = SimpleDateFormat(Utils.TIME_STAMP_FORMAT, Locale.ENGLISH).parse(created)
            if (date == null) created else SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)
        } catch (e: ParseException) {
            created
        }
    }
}
