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

import sqlite.SupportSQLiteDatabase;
import sqlite.SupportSQLiteOpenHelper;

/**
 * Room database with the single `recordings` table and one lazily created DAO.
 */
public final class RecordingDatabase_Impl extends RecordingDatabase {
    private volatile dao.RecordingDao recordingDaoInstance;

    @Override
    protected InvalidationTracker g() {
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "recordings");
    }

    @Override
    protected SupportSQLiteOpenHelper h(DatabaseConfiguration configuration) {
        // Delegate(2) sets schema version 2. Here a creates the table, b drops it, and g checks
        // the table on disk against the expected one.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void a(SupportSQLiteDatabase db) {
                // The column names, types and NOT NULL flags here must agree with the TableInfo
                // built in g, or validation fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`name` TEXT, `duration` REAL, `date` INTEGER, `location` TEXT, `device` TEXT, `notes` TEXT, `frequency_weighting` INTEGER NOT NULL, `response_time` INTEGER NOT NULL, `calibration` REAL NOT NULL, `avg` REAL NOT NULL, `min` REAL NOT NULL, `max` REAL NOT NULL, `peak` REAL NOT NULL, `dosimeter_standard` INTEGER NOT NULL, `dosimeter_threshold` INTEGER NOT NULL, `dosimeter_exchange_rate` INTEGER NOT NULL, `dosimeter_twa` REAL NOT NULL, `dosimeter_dose` REAL NOT NULL, `dosimeter_projected_dose` REAL NOT NULL, `histogram_file_path` TEXT, `wave_file_path` TEXT, `recordingId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The same hash string is passed to RoomOpenHelper below. Keep the two identical
                // when the schema changes.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2d437e2d17c09ba5b5b34b7ddbe3b7ae')");
            }

            @Override
            public void b(SupportSQLiteDatabase db) {
                // All recordings are gone before the registered callbacks are told.
                db.execSQL("DROP TABLE IF EXISTS `recordings`");
                // Field h may be null; each callback loop then does nothing.
                if (RecordingDatabase_Impl.this.h != null) {
                    int size = RecordingDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) RecordingDatabase_Impl.this.h.get(i)).b(db);
                    }
                }
            }

            @Override
            protected void c(SupportSQLiteDatabase db) {
                if (RecordingDatabase_Impl.this.h != null) {
                    int size = RecordingDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) RecordingDatabase_Impl.this.h.get(i)).a(db);
                    }
                }
            }

            @Override
            public void d(SupportSQLiteDatabase db) {
                // Field a is assigned before w and the callbacks run, so all of them see the
                // opened database.
                RecordingDatabase_Impl.this.a = db;
                RecordingDatabase_Impl.this.w(db);
                if (RecordingDatabase_Impl.this.h != null) {
                    int size = RecordingDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) RecordingDatabase_Impl.this.h.get(i)).c(db);
                    }
                }
            }

            @Override
            public void e(SupportSQLiteDatabase db) {
            }

            @Override
            public void f(SupportSQLiteDatabase db) {
                roomutil.DBUtil.dropFtsSyncTriggers(db);
            }

            // Compares the expected `recordings` schema with the one found in the database
            @Override
            protected RoomOpenHelper.ValidationResult g(SupportSQLiteDatabase db) {
                // The capacity of 22 matches the column count. Each Column takes name, type, NOT
                // NULL, primary key position (0 means not in the key), default value and origin.
                HashMap columns = new HashMap(22);
                columns.put("name", new roomutil.TableInfo.Column("name", "TEXT", false, 0, null, 1));
                columns.put("duration", new roomutil.TableInfo.Column("duration", "REAL", false, 0, null, 1));
                columns.put("date", new roomutil.TableInfo.Column("date", "INTEGER", false, 0, null, 1));
                columns.put("location", new roomutil.TableInfo.Column("location", "TEXT", false, 0, null, 1));
                columns.put("device", new roomutil.TableInfo.Column("device", "TEXT", false, 0, null, 1));
                columns.put("notes", new roomutil.TableInfo.Column("notes", "TEXT", false, 0, null, 1));
                columns.put("frequency_weighting", new roomutil.TableInfo.Column("frequency_weighting", "INTEGER", true, 0, null, 1));
                columns.put("response_time", new roomutil.TableInfo.Column("response_time", "INTEGER", true, 0, null, 1));
                columns.put("calibration", new roomutil.TableInfo.Column("calibration", "REAL", true, 0, null, 1));
                columns.put("avg", new roomutil.TableInfo.Column("avg", "REAL", true, 0, null, 1));
                columns.put("min", new roomutil.TableInfo.Column("min", "REAL", true, 0, null, 1));
                columns.put("max", new roomutil.TableInfo.Column("max", "REAL", true, 0, null, 1));
                columns.put("peak", new roomutil.TableInfo.Column("peak", "REAL", true, 0, null, 1));
                columns.put("dosimeter_standard", new roomutil.TableInfo.Column("dosimeter_standard", "INTEGER", true, 0, null, 1));
                columns.put("dosimeter_threshold", new roomutil.TableInfo.Column("dosimeter_threshold", "INTEGER", true, 0, null, 1));
                columns.put("dosimeter_exchange_rate", new roomutil.TableInfo.Column("dosimeter_exchange_rate", "INTEGER", true, 0, null, 1));
                columns.put("dosimeter_twa", new roomutil.TableInfo.Column("dosimeter_twa", "REAL", true, 0, null, 1));
                columns.put("dosimeter_dose", new roomutil.TableInfo.Column("dosimeter_dose", "REAL", true, 0, null, 1));
                columns.put("dosimeter_projected_dose", new roomutil.TableInfo.Column("dosimeter_projected_dose", "REAL", true, 0, null, 1));
                columns.put("histogram_file_path", new roomutil.TableInfo.Column("histogram_file_path", "TEXT", false, 0, null, 1));
                columns.put("wave_file_path", new roomutil.TableInfo.Column("wave_file_path", "TEXT", false, 0, null, 1));
                // recordingId is the only key column, at position 1. It is the only NOT NULL
                // column that the CREATE statement gives no other source for.
                columns.put("recordingId", new roomutil.TableInfo.Column("recordingId", "INTEGER", true, 1, null, 1));
                // Both the foreign key set and the index set are expected to be empty.
                roomutil.TableInfo tableInfo = new roomutil.TableInfo("recordings", columns, new HashSet(0), new HashSet(0));
                roomutil.TableInfo existingInfo = roomutil.TableInfo.read(db, "recordings");
                if (tableInfo.equals(existingInfo)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message puts the expected table next to the one found, so a mismatch can be
                // compared column by column.
                return new RoomOpenHelper.ValidationResult(false, "recordings(com.solvevia.base.database.Recording).\n Expected:\n" + tableInfo + "\n Found:\n" + existingInfo);
            }
        }, "2d437e2d17c09ba5b5b34b7ddbe3b7ae", "d0d513f7435867f311a64a78358c4528");
        // The delegate built above becomes the callback of the helper created here.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.b).name(configuration.c).callback(openHelperCallback).build();
        return configuration.a.create(helperConfig);
    }

    @Override
    public List<migration.Migration> getAutoMigrations(Map<Class<? extends migration.AutoMigrationSpec>, migration.AutoMigrationSpec> map) {
        // No auto-migrations are declared, so the list is always empty.
        return Arrays.asList(new migration.Migration[0]);
    }

    @Override
    public Set<Class<? extends migration.AutoMigrationSpec>> p() {
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> q() {
        HashMap converters = new HashMap();
        // Lists the converters the DAO requires, keyed by its interface.
        converters.put(dao.RecordingDao.class, dao.RecordingDao_Impl.getRequiredConverters());
        return converters;
    }

    @Override
    public dao.RecordingDao getRecordingDao() {
        dao.RecordingDao recordingDao;
        // Double-checked locking on a volatile field creates at most one RecordingDao_Impl. Once
        // it exists, the fast path skips the lock.
        if (this.recordingDaoInstance != null) {
            return this.recordingDaoInstance;
        }
        synchronized (this) {
            if (this.recordingDaoInstance == null) {
                this.recordingDaoInstance = new dao.RecordingDao_Impl(this);
            }
            recordingDao = this.recordingDaoInstance;
        }
        return recordingDao;
    }
}
