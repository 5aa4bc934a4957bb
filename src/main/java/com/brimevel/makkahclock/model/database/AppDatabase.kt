/*
 * Room database for the AlarmModel and Lap tables, exposing their DAOs through one lazily built,
 * process-wide instance. Writing AppDatabase(context) calls invoke, which uses double-checked
 * locking. The volatile field is read without the lock and, only if it is null, checked again
 * inside synchronized(LOCK) before building. This way, concurrent first callers end up sharing a
 * single database.
 */
package com.brimevel.makkahclock.model.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.brimevel.makkahclock.model.alarm.AlarmDao
import com.brimevel.makkahclock.model.alarm.AlarmModel
import com.brimevel.makkahclock.watch.Lap
import com.brimevel.makkahclock.watch.LapDao

@Database(entities = [AlarmModel::class, Lap::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun alarmDao(): AlarmDao
    abstract fun lapDao(): LapDao

    companion object {
        @Volatile private var instance: AppDatabase? = null
        private val LOCK = Any()

        operator fun invoke(context: Context) = instance ?: synchronized(LOCK){
            instance ?: buildDatabase(context).also{
                instance = it
            }
        }

        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context,
                AppDatabase::class.java, "makkah-clock-stopwatch.db"
            ).allowMainThreadQueries()
                .build()
    }
}
