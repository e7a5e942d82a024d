/*
 * Maps Recording objects to and from the recordings table. One column order runs through
 * everything: bindRecording fills parameters 1 to 22 for both insert and update, and readRecording
 * reads cursor columns 0 to 21. A new column must therefore go into COLUMNS, the UPDATE text, the
 * binder and the reader together. Writes run inside a transaction through CoroutinesRoom.execute.
 * Reads return Flows that run their query again whenever Room reports a write to recordings.
 */
package data.recording;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * RecordingDao over the `recordings` table, in the form room-compiler gives it.
 */
public final class RecordingDao_Impl implements RecordingDao {
    /**
     * Position n in this list is parameter n+1 in bindRecording and cursor index n in
     * readRecording; recordingId is last, as parameter 22 and index 21.
     */
    private static final String COLUMNS = "`name`,`duration`,`date`,`location`,`device`,`notes`,`frequency_weighting`,"
            + "`response_time`,`calibration`,`avg`,`min`,`max`,`peak`,`dosimeter_standard`,`dosimeter_threshold`,"
            + "`dosimeter_exchange_rate`,`dosimeter_twa`,`dosimeter_dose`,`dosimeter_projected_dose`,"
            + "`histogram_file_path`,`wave_file_path`,`recordingId`";

    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Recording> __insertionAdapterOfRecording;
    private final EntityDeletionOrUpdateAdapter<Recording> __deletionAdapterOfRecording;
    private final EntityDeletionOrUpdateAdapter<Recording> __updateAdapterOfRecording;

    public RecordingDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRecording = new EntityInsertionAdapter<Recording>(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR ABORT, a constraint conflict such as a duplicate key fails the
                // statement instead of replacing the existing row. nullif(?, 0) writes NULL in
                // place of a key of 0.
                return "INSERT OR ABORT INTO `recordings` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Recording value) {
                bindRecording(stmt, value);
            }
        };
        this.__deletionAdapterOfRecording = new EntityDeletionOrUpdateAdapter<Recording>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `recordings` WHERE `recordingId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Recording value) {
                // The key bound here is the value getTimestamp returns, the same value written to
                // the recordingId column as parameter 22.
                stmt.bindLong(1, value.getTimestamp());
            }
        };
        this.__updateAdapterOfRecording = new EntityDeletionOrUpdateAdapter<Recording>(__db) {
            @Override
            public String createQuery() {
                // The statement sets every column, the key included, and finds the row by the key
                // in parameter 23. If no row matches, the table is left unchanged.
                return "UPDATE OR ABORT `recordings` SET `name` = ?,`duration` = ?,`date` = ?,`location` = ?,`device` = ?,"
                        + "`notes` = ?,`frequency_weighting` = ?,`response_time` = ?,`calibration` = ?,`avg` = ?,`min` = ?,"
                        + "`max` = ?,`peak` = ?,`dosimeter_standard` = ?,`dosimeter_threshold` = ?,`dosimeter_exchange_rate` = ?,"
                        + "`dosimeter_twa` = ?,`dosimeter_dose` = ?,`dosimeter_projected_dose` = ?,`histogram_file_path` = ?,"
                        + "`wave_file_path` = ?,`recordingId` = ? WHERE `recordingId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Recording value) {
                bindRecording(stmt, value);
                // Parameter 23, the WHERE key, is bound after the 22 SET values; with an unchanged
                // key, the row is rewritten in place.
                stmt.bindLong(23, value.getTimestamp());
            }
        };
    }

    /**
     * A null string is bound as SQL NULL, because bindString does not accept null.
     */
    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    private static void bindRecording(SupportSQLiteStatement stmt, Recording value) {
        bindText(stmt, 1, value.getName());
        // Duration and date are nullable, so each gets an explicit NULL; a Date is stored as epoch
        // milliseconds from getTime().
        if (value.getDuration() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindDouble(2, value.getDuration());
        }
        if (value.getDate() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindLong(3, value.getDate().getTime());
        }
        bindText(stmt, 4, value.getLocation());
        bindText(stmt, 5, value.getDevice());
        bindText(stmt, 6, value.getNotes());
        // The remaining fields are bound as values and never as NULL. Ints are widened to longs
        // and floats to doubles.
        stmt.bindLong(7, value.getFrequencyWeighting());
        stmt.bindLong(8, value.getResponseTime());
        stmt.bindDouble(9, value.getCalibration());
        stmt.bindDouble(10, value.getAvg());
        stmt.bindDouble(11, value.getMin());
        stmt.bindDouble(12, value.getMax());
        stmt.bindDouble(13, value.getPeak());
        stmt.bindLong(14, value.getDosimeterStandard());
        stmt.bindLong(15, value.getDosimeterThreshold());
        stmt.bindLong(16, value.getDosimeterExchangeRate());
        stmt.bindDouble(17, value.getDosimeterTwa());
        stmt.bindDouble(18, value.getDosimeterDose());
        stmt.bindDouble(19, value.getDosimeterProjectedDose());
        bindText(stmt, 20, value.getHistogramFilePath());
        bindText(stmt, 21, value.getWaveFilePath());
        stmt.bindLong(22, value.getTimestamp());
    }

    private static Recording readRecording(Cursor c) {
        // Arguments follow the COLUMNS order. Nullable columns are checked with isNull first, so a
        // NULL comes back as null instead of a number.
        Recording item = new Recording(
                c.isNull(0) ? null : c.getString(0),
                c.isNull(1) ? null : c.getFloat(1),
                c.isNull(2) ? null : new Date(c.getLong(2)),
                c.isNull(3) ? null : c.getString(3),
                c.isNull(4) ? null : c.getString(4),
                c.isNull(5) ? null : c.getString(5),
                c.getInt(6), c.getInt(7), c.getFloat(8), c.getFloat(9), c.getFloat(10), c.getFloat(11),
                c.getFloat(12), c.getInt(13), c.getInt(14), c.getInt(15), c.getFloat(16), c.getFloat(17),
                c.getFloat(18),
                c.isNull(19) ? null : c.getString(19),
                c.isNull(20) ? null : c.getString(20));
        // The key is not a constructor argument; it is set after construction from the last
        // column.
        item.setTimestamp(c.getLong(21));
        return item;
    }

    @Override
    public Object insert(final Recording recording, final Continuation<? super Unit> continuation) {
        // The true flag marks the work as transactional. CoroutinesRoom.execute runs the Callable
        // on Room's executor and resumes the continuation with its result.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // If the insert throws, the finally block calls endTransaction without the success
                // mark. The transaction then rolls back and the exception reaches the suspended
                // caller.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfRecording.insert(recording);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object update(final Recording recording, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                __db.beginTransaction();
                try {
                    // handle's count of changed rows is ignored, so updating a recording that is
                    // no longer stored finishes without error.
                    __updateAdapterOfRecording.handle(recording);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(final Recording recording, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                __db.beginTransaction();
                try {
                    // Deletion matches on the key alone; a recording that is not in the table
                    // deletes nothing and raises no error.
                    __deletionAdapterOfRecording.handle(recording);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Flow<Recording> getById(final long id) {
        // The statement is acquired from Room's pool once per Flow and reused each time the query
        // runs again.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM recordings WHERE recordingId = ?", 1);
        _statement.bindLong(1, id);
        // The tables array tells Room which invalidations run the Callable again, so a write to
        // any row of recordings triggers a fresh read of this one.
        return CoroutinesRoom.createFlow(__db, false, new String[]{"recordings"}, new Callable<Recording>() {
            @Override
            public Recording call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // When no row matches, the Callable returns null.
                    return _cursor.moveToFirst() ? readRecording(_cursor) : null;
                } finally {
                    // The cursor is closed on every path, including when readRecording throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement goes back to the pool only when this Callable is
                // garbage-collected, after which the Flow can no longer run it.
                _statement.release();
            }
        });
    }

    @Override
    public Flow<List<Recording>> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM recordings", 0);
        return CoroutinesRoom.createFlow(__db, false, new String[]{"recordings"}, new Callable<List<Recording>>() {
            @Override
            public List<Recording> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // getCount sizes the list up front, so adding the rows never reallocates it.
                    final List<Recording> _result = new ArrayList<Recording>(_cursor.getCount());
                    // moveToNext starts before the first row and visits each row once; an empty
                    // table gives an empty list, not null.
                    while (_cursor.moveToNext()) {
                        _result.add(readRecording(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters are required; the Date column is converted inline in bindRecording
        // and readRecording.
        return Collections.emptyList();
    }
}
