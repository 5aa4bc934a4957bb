/*
 * Room DAO for both tables. Notes are listed as LiveData, inserted, updated, deleted and fetched
 * singly by id; the second single lookup also requires type 'namaz time'. Stopwatch rows are
 * listed, inserted and deleted.
 */
package com.brimevel.makkahclock.model.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface notes_dao {
    @Query("SELECT * FROM notes")
    LiveData<List<notes>> notesList();

    @Insert
    void insertData(notes data);

    @Update
    void updateData(notes data);

    @Delete
    void deleteData(notes data);

    /**
     * Returns null when no row matches. Both single lookups run on the calling thread.
     */
    @Query("SELECT * FROM notes WHERE id = :id")
    notes singleNoteData(int id);

    @Query("SELECT * FROM notes WHERE id = :id AND type = 'namaz time'")
    notes singleNamazNoteData(int id);

    @Query("SELECT * FROM stopwatch_data")
    LiveData<List<stopwatch_data>> getSWAllData();

    @Insert
    void insertSWData(stopwatch_data data);

    @Delete
    void deleteSWData(stopwatch_data data);
}
