package com.brimevel.makkahclock.watch

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A saved stopwatch lap: fractions holds whole seconds and date epoch milliseconds.
 */
@Entity(tableName = "laps")
data class Lap(
    @PrimaryKey var id: Int,
    var title: String,
    var fractions: Int,
    var date: Long
)
