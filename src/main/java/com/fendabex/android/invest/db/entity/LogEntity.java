package com.fendabex.android.invest.db.entity;

/**
 * One stored error log, kept until LogScanService has uploaded it.
 */
public class LogEntity {
    private final long id;
    private final String log;

    public LogEntity(long id, String log) {
        this.id = id;
        this.log = log;
    }

    public long getId() {
        return id;
    }

    /**
     * The log text as stored; the uploader sends a JSON array of these.
     */
    public String getLog() {
        return log;
    }
}
