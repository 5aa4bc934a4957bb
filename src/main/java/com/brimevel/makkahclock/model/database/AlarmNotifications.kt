/*
 * Room row pairing an integer primary key with a nullable timestamp string.
 */
package com.brimevel.makkahclock.model.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class AlarmNotifications(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: Int,
    @ColumnInfo(name = "timestamp")
    val timestamp: String?
)
