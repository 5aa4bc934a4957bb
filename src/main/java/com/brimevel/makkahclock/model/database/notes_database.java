/*
 * Room database holding the notes and stopwatch_data tables at schema version 1. getNotesDb hands
 * out one lazily built instance, which exposes notes_dao.
 */
package com.brimevel.makkahclock.model.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * One database for the notes and the stopwatch rows, built once per process.
 */
@Database(entities = {notes.class, stopwatch_data.class}, version = 1, exportSchema = false)
public abstract class notes_database extends RoomDatabase {
    private static notes_database instance;

    public abstract notes_dao notesDao();

    public static synchronized notes_database getNotesDb(Context context) {
        if (instance == null) {
            // The application context keeps the stored instance from holding an activity. The
            // synchronized method stops two threads from building two databases.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    notes_database.class, "notes_database").build();
        }
        return instance;
    }
}
