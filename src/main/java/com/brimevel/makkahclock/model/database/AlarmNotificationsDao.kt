/*
 * Room queries on the AlarmNotifications table: list all rows, look up or delete by id, insert one
 * row, or delete a given row.
 */
package com.brimevel.makkahclock.model.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AlarmNotificationsDao {
    @Query("SELECT * FROM alarmnotifications")
    fun getAll(): MutableList<AlarmNotifications>

    /**
     * Compares the id column with the value passed as timestamp and returns null when no row
     * matches.
     */
    @Query("SELECT * FROM alarmnotifications WHERE id = :timestamp")
    fun loadById(timestamp: String): AlarmNotifications?

    @Insert
    fun insertAll(alarmNotification: AlarmNotifications)

    @Delete
    fun delete(alarmNotification: AlarmNotifications)

    @Query("DELETE FROM alarmnotifications WHERE id  = :timestamp")
    fun deleteById(timestamp: String)
}
