package com.brimevel.makkahclock.model.alarm

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AlarmDao {
    @Query("SELECT * FROM alarms")
    fun getAll(): List<AlarmModel>

    /**
     * Ids with no matching row are skipped, and an empty array returns an empty list.
     */
    @Query("SELECT * FROM alarms WHERE id IN (:ids)")
    fun loadAllByIds(ids: IntArray): List<AlarmModel>

    /**
     * Null when no row has this id, e.g. one just deleted.
     */
    @Query("SELECT * FROM alarms WHERE id IS (:alarmID) LIMIT 1")
    fun loadById(alarmID: Int): AlarmModel?

    /**
     * Inserting an id that already exists throws; an id of 0 lets Room generate one.
     */
    @Insert
    fun insertAll(vararg alarm: AlarmModel)

    /**
     * An alarm with an id that is already kept replaces that row, which is how changes are saved.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(alarm: AlarmModel)

    @Delete
    fun delete(alarm: AlarmModel)
}
