/*
 * Static helpers that read and write one row per ServiceType in t_version through the user's
 * DbHelper, keyed by the enum constant's name(). Renaming a constant therefore orphans its stored
 * row. getVersion and setVersion assume a non-null helper, and only setAllVersionZero tolerates
 * null.
 */
package cn.rongcloud.rce.lib.db;

import android.database.Cursor;

import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;

/**
 * Sync versions per data kind, kept in the user's database (t_version). -1 = never synced.
 */
public class VersionHelper {

    public enum ServiceType {
        CONVERSATION,
        COMPANY_VERSION,
        STAFF,
        DEPARTMENT,
        DEPARTMENT_MEMBER,
        FAV_GROUP,
    }

    public static long getVersion(DbHelper dbHelper, ServiceType type) {
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery("SELECT version FROM t_version WHERE service_type = ?", new String[]{type.name()});
        // -1 is returned only when no row exists; a stored value is returned as is, including 0
        // after setAllVersionZero.
        long version = -1;
        if (cursor.moveToFirst()) {
            version = cursor.getLong(0);
        }
        cursor.close();
        return version;
    }

    public static void setVersion(DbHelper dbHelper, ServiceType type, long version) {
        // OR REPLACE relies on service_type being the primary key, so a second set for the same
        // type overwrites the row instead of failing.
        SQLiteStatement statement = dbHelper.getWritableDatabase()
                .compileStatement("INSERT OR REPLACE INTO t_version (service_type, version) VALUES (?, ?)");
        statement.bindString(1, type.name());
        statement.bindLong(2, version);
        statement.executeInsert();
        statement.close();
    }

    /**
     * Sets every stored version to 0, so the next sync of each kind fetches everything. Does
     * nothing when no user database is open.
     */
    public static void setAllVersionZero(DbHelper dbHelper) {
        if (dbHelper == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only rows already present are changed, so kinds that were never set still read -1, not
        // 0.
        SQLiteStatement statement = db.compileStatement("UPDATE t_version SET version = 0");
        statement.executeUpdateDelete();
        statement.close();
    }
}
