/*
 * Wraps an Android SQLiteDatabase so callers run raw queries, compile statements and manage
 * transactions through one type; every call goes straight to the wrapped database.
 */
package cn.rongcloud.rce.lib.db.adapter;

import android.database.Cursor;

/**
 * The tasks' view of a database, handing on to Android's SQLite.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Each call compiles a new native statement and wraps it; the caller owns the result and
     * should close it when done.
     */
    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
