/*
 * Declares the Room database of Recording rows at schema version 2 and hands out one shared
 * instance, which is opened on first request.
 */
package com.solvevia.base.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import data.recording.Recording
import data.recording.RecordingDao

/**
 * The saved measurements; RecordingDatabase_Impl is its implementation.
 */
@Database(entities = [Recording::class], version = 2)
abstract class RecordingDatabase : RoomDatabase() {
    abstract val recordingDao: RecordingDao

    /** Opens the database once per process. */
    object provider {
        @Volatile
        private var instance: RecordingDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database is open. The
         * second check inside synchronized stops two threads that both passed the first check from
         * building two databases.
         */
        fun getDatabase(context: Context): RecordingDatabase = instance ?: synchronized(this) {
            // The database keeps only the application context, so the singleton holds no Activity;
            // "recordings" is the database file name.
            instance ?: Room.databaseBuilder(context.applicationContext, RecordingDatabase::class.java, "recordings")
                .build().also { instance = it }
        }
    }
}
