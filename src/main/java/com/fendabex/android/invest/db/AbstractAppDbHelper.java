package com.fendabex.android.invest.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database, one instance per process. It holds the error logs waiting for
 * upload.
 */
public class AbstractAppDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "app.db";
    private static final int DB_VERSION = 1;

    private static AbstractAppDbHelper instance;

    private final LogDao logDao = new LogDao(this);

    private AbstractAppDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized AbstractAppDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AbstractAppDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public LogDao getLogDao() {
        return logDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LogDao.CREATE_TABLE);
    }

    /**
     * Version 1 is the only schema so far.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
