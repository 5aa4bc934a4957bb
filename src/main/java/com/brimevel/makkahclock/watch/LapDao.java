package com.brimevel.makkahclock.watch;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Java interface, so Kotlin callers may read both lapDao().all and lapDao().getAll().
 */
@Dao
public interface LapDao {
    @Query("SELECT * FROM laps ORDER BY id")
    List<Lap> getAll();

    @Insert
    void insert(Lap lap);
}
