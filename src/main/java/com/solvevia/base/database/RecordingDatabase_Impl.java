/*
 * Room database with one table, `recordings`, whose DAO is RecordingDao. createOpenHelper wraps a
 * RoomOpenHelper delegate at schema version 2 in the platform helper supplied by the
 * configuration. The delegate creates, drops and validates the table, and passes create, open and
 * destructive-migration events to each callback in mCallbacks. onOpen stores the opened database
 * in mDatabase and starts the invalidation tracker before it notifies the callbacks.
 * clearAllTables empties the table inside a transaction, then checkpoints the WAL and vacuums.
 * getRecordingDao builds one RecordingDao_Impl lazily and shares it across threads.
 */
package com.solvevia.base.database;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import data.recording.RecordingDao;
import data.recording.RecordingDao_Impl;

public final class RecordingDatabase_Impl extends RecordingDatabase {
    /**
     * Stays null until the first getRecordingDao call. Being volatile lets the unlocked fast path
     * read a reference that was published inside the synchronized block.
     */
    private volatile RecordingDao recordingDaoInstance;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The tracker observes only the `recordings` table. The two empty maps mean no shadow
        // tables and no view-to-table links are registered.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "recordings");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(2) sets schema version 2. createAllTables creates the table, dropAllTables drops
        // it, and onValidateSchema checks the table on disk against the expected one.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The column names, types and NOT NULL flags here must agree with the TableInfo
                // built in onValidateSchema, or validation fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`name` TEXT, `duration` REAL, `date` INTEGER, `location` TEXT, `device` TEXT, `notes` TEXT, `frequency_weighting` INTEGER NOT NULL, `response_time` INTEGER NOT NULL, `calibration` REAL NOT NULL, `avg` REAL NOT NULL, `min` REAL NOT NULL, `max` REAL NOT NULL, `peak` REAL NOT NULL, `dosimeter_standard` INTEGER NOT NULL, `dosimeter_threshold` INTEGER NOT NULL, `dosimeter_exchange_rate` INTEGER NOT NULL, `dosimeter_twa` REAL NOT NULL, `dosimeter_dose` REAL NOT NULL, `dosimeter_projected_dose` REAL NOT NULL, `histogram_file_path` TEXT, `wave_file_path` TEXT, `recordingId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // room_master_table holds one row at id 42. It stores the same identity hash
                // string that is passed to RoomOpenHelper below, so the two strings must be
                // changed together.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2d437e2d17c09ba5b5b34b7ddbe3b7ae')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // After the drop, each registered callback receives onDestructiveMigration with
                // the same database handle.
                db.execSQL("DROP TABLE IF EXISTS `recordings`");
                // mCallbacks may be null; each callback loop then does nothing.
                if (RecordingDatabase_Impl.this.mCallbacks != null) {
                    int size = RecordingDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) RecordingDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Callbacks are called in list order. The size is read once before the loop
                // starts.
                if (RecordingDatabase_Impl.this.mCallbacks != null) {
                    int size = RecordingDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) RecordingDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is assigned before the tracker and the callbacks run, so all of them see the
                // opened database.
                RecordingDatabase_Impl.this.mDatabase = db;
                // Passing db lets the invalidation tracker set up its tracking on this connection
                // before any callback's onOpen can query the database.
                RecordingDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (RecordingDatabase_Impl.this.mCallbacks != null) {
                    int size = RecordingDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) RecordingDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Runs after migrations. It removes FTS sync triggers through Room's DBUtil.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
            }

            // Compares the expected `recordings` schema with the one found in the database
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The capacity of 22 equals the 22 columns declared in the CREATE TABLE statement
                // above.
                HashMap columns = new HashMap(22);
                // The Column arguments are name, type affinity, notNull, primary-key position,
                // default value and created-from. Here `name` is a nullable TEXT column that is
                // not part of the key and has no default.
                columns.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
                columns.put("duration", new androidx.room.util.TableInfo.Column("duration", "REAL", false, 0, null, 1));
                columns.put("date", new androidx.room.util.TableInfo.Column("date", "INTEGER", false, 0, null, 1));
                columns.put("location", new androidx.room.util.TableInfo.Column("location", "TEXT", false, 0, null, 1));
                columns.put("device", new androidx.room.util.TableInfo.Column("device", "TEXT", false, 0, null, 1));
                columns.put("notes", new androidx.room.util.TableInfo.Column("notes", "TEXT", false, 0, null, 1));
                columns.put("frequency_weighting", new androidx.room.util.TableInfo.Column("frequency_weighting", "INTEGER", true, 0, null, 1));
                columns.put("response_time", new androidx.room.util.TableInfo.Column("response_time", "INTEGER", true, 0, null, 1));
                columns.put("calibration", new androidx.room.util.TableInfo.Column("calibration", "REAL", true, 0, null, 1));
                columns.put("avg", new androidx.room.util.TableInfo.Column("avg", "REAL", true, 0, null, 1));
                columns.put("min", new androidx.room.util.TableInfo.Column("min", "REAL", true, 0, null, 1));
                columns.put("max", new androidx.room.util.TableInfo.Column("max", "REAL", true, 0, null, 1));
                columns.put("peak", new androidx.room.util.TableInfo.Column("peak", "REAL", true, 0, null, 1));
                columns.put("dosimeter_standard", new androidx.room.util.TableInfo.Column("dosimeter_standard", "INTEGER", true, 0, null, 1));
                columns.put("dosimeter_threshold", new androidx.room.util.TableInfo.Column("dosimeter_threshold", "INTEGER", true, 0, null, 1));
                columns.put("dosimeter_exchange_rate", new androidx.room.util.TableInfo.Column("dosimeter_exchange_rate", "INTEGER", true, 0, null, 1));
                columns.put("dosimeter_twa", new androidx.room.util.TableInfo.Column("dosimeter_twa", "REAL", true, 0, null, 1));
                columns.put("dosimeter_dose", new androidx.room.util.TableInfo.Column("dosimeter_dose", "REAL", true, 0, null, 1));
                columns.put("dosimeter_projected_dose", new androidx.room.util.TableInfo.Column("dosimeter_projected_dose", "REAL", true, 0, null, 1));
                columns.put("histogram_file_path", new androidx.room.util.TableInfo.Column("histogram_file_path", "TEXT", false, 0, null, 1));
                columns.put("wave_file_path", new androidx.room.util.TableInfo.Column("wave_file_path", "TEXT", false, 0, null, 1));
                // recordingId is the only column with primary-key position 1, which matches the
                // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL declaration.
                columns.put("recordingId", new androidx.room.util.TableInfo.Column("recordingId", "INTEGER", true, 1, null, 1));
                // The two empty sets state that the expected table has no foreign keys and no
                // indices. A foreign key or index found on disk therefore makes validation fail.
                androidx.room.util.TableInfo tableInfo = new androidx.room.util.TableInfo("recordings", columns, new HashSet(0), new HashSet(0));
                // Reads the columns, keys and indices that the database actually has for
                // `recordings`, so they can be compared with the expected shape.
                androidx.room.util.TableInfo existingInfo = androidx.room.util.TableInfo.read(db, "recordings");
                if (tableInfo.equals(existingInfo)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // On a mismatch, the message prints both TableInfo values, so a missing column or
                // a changed NOT NULL flag shows up side by side.
                return new RoomOpenHelper.ValidationResult(false, "recordings(com.solvevia.base.database.Recording).\n Expected:\n" + tableInfo + "\n Found:\n" + existingInfo);
            }
        }, "2d437e2d17c09ba5b5b34b7ddbe3b7ae", "d0d513f7435867f311a64a78358c4528");
        // The helper is named after configuration.name and uses its context. The configuration's
        // factory decides which SQLite helper implementation is created.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelperCallback).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    public void clearAllTables() {
        // Clearing does disk work, so it must not be called from the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // The DELETE runs inside a Room transaction, so it either removes every row or, if it
            // fails, none.
            super.beginTransaction();
            db.execSQL("DELETE FROM `recordings`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction is in finally. Without setTransactionSuccessful having run, the
            // delete is rolled back.
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it runs only when no outer
            // transaction is still open on this connection.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<androidx.room.migration.Migration> getAutoMigrations(Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> map) {
        // No auto-migrations are declared, so the spec map is not read.
        return Arrays.asList(new androidx.room.migration.Migration[0]);
    }

    @Override
    public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap converters = new HashMap();
        // The converter classes RecordingDao_Impl requires are keyed by the DAO interface.
        converters.put(RecordingDao.class, RecordingDao_Impl.getRequiredConverters());
        return converters;
    }

    @Override
    public RecordingDao getRecordingDao() {
        RecordingDao recordingDao;
        // This fast path takes no lock once the instance exists.
        if (this.recordingDaoInstance != null) {
            return this.recordingDaoInstance;
        }
        synchronized (this) {
            // The second check inside the lock ensures that two threads racing past the first
            // check create only one RecordingDao_Impl.
            if (this.recordingDaoInstance == null) {
                this.recordingDaoInstance = new RecordingDao_Impl(this);
            }
            recordingDao = this.recordingDaoInstance;
        }
        return recordingDao;
    }
}
