/*
 * Reads and writes the error-log table through the helper passed in, fetching the database on each
 * call. Rows are inserted one at a time and read back oldest first as LogEntity objects. They are
 * deleted by id inside one transaction, so an uploader can read a batch, send it, then delete just
 * those rows while new ones keep arriving.
 */
package com.fendabex.android.invest.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendabex.android.invest.db.entity.LogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores, reads and removes the rows of the log table.
 */
public class LogDao {
    static final String TABLE = "log";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_LOG = "log";
    /**
     * The helper's onCreate runs this. AUTOINCREMENT keeps ids rising, so ordering by id gives
     * insertion order.
     */
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_LOG + " TEXT NOT NULL)";

    private final SQLiteOpenHelper helper;

    LogDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void insertLog(LogEntity log) {
        ContentValues values = new ContentValues();
        // Only the text is written. The entity's id is ignored and the database assigns a new one,
        // which is why the crash handler passes 0.
        values.put(COLUMN_LOG, log.getLog());
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public int getLogCount() {
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }

    /**
     * Oldest first.
     */
    public List<LogEntity> getAllLogs() {
        List<LogEntity> logs = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{COLUMN_ID, COLUMN_LOG}, null, null, null, null, COLUMN_ID)) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order above: 0 is id, 1 is log.
                logs.add(new LogEntity(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return logs;
    }

    /**
     * Removes the given rows by id, all or none.
     */
    public void deleteLogs(List<LogEntity> logs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (LogEntity log : logs) {
                db.delete(TABLE, COLUMN_ID + " = ?", new String[]{String.valueOf(log.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
