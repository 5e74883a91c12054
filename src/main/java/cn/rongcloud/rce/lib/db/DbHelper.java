/*
 * Wraps Android's SQLiteOpenHelper for one per-user file and hands out a single shared adapter
 * around the opened database. The first open of a new file runs every statement in TABLES in
 * order. getWritableDatabase lazily wraps the platform database once and caches it under the
 * instance lock, and getReadableDatabase returns that same object. close drops the cache, so the
 * next call opens and wraps again. sqliteEscape is a static helper for building LIKE patterns
 * against these tables.
 */
package cn.rongcloud.rce.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;

/**
 * The database of one user (file rce_{userId}.db), with every table the tasks use.
 */
public class DbHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; while it stays 1,
     * onUpgrade is not called for files created here.
     */
    private static final int DB_VERSION = 1;

    /**
     * These statements run only inside onCreate, so an existing file keeps the schema it was
     * created with, whatever is edited here later. Tables without a single primary key use UNIQUE
     * pairs instead, such as t_conversation on (cid, type). A second row with the same pair is
     * then rejected, or replaces the first under OR REPLACE.
     */
    private static final String[] TABLES = {
            "CREATE TABLE t_staff (uid TEXT PRIMARY KEY, name TEXT, alias TEXT, mobile TEXT, tel TEXT,"
                    + " email TEXT, duty TEXT, version INTEGER, portrait_url TEXT, name_pinyin_initial TEXT,"
                    + " name_pinyin_full TEXT, alias_pinyin_initial TEXT, alias_pinyin_full TEXT,"
                    + " user_type INTEGER, depart_id TEXT, executive_level INTEGER, company_id TEXT)",
            "CREATE TABLE t_friends (uid TEXT PRIMARY KEY, name TEXT, portrait_url TEXT)",
            "CREATE TABLE t_depart (uid TEXT PRIMARY KEY, name TEXT, parent_id TEXT, manager_id TEXT,"
                    + " portrait_url TEXT, depart_path TEXT, full_name TEXT, company_id TEXT,"
                    + " member_count INTEGER, create_dt INTEGER, update_dt INTEGER, version INTEGER,"
                    + " int_p1 INTEGER, int_p2 INTEGER, vchar_p3 TEXT, name_pinyin_initial TEXT,"
                    + " name_pinyin_full TEXT)",
            "CREATE TABLE t_company (uid TEXT PRIMARY KEY, name TEXT, full_name TEXT, address TEXT,"
                    + " version INTEGER, portrait_url TEXT, email TEXT, phone TEXT, member_count INTEGER,"
                    + " parent_id TEXT, group_id TEXT, group_manager_id TEXT, level INTEGER, hidden INTEGER,"
                    + " int_p1 INTEGER, int_p2 INTEGER, vchar_p3 TEXT, type INTEGER,"
                    + " name_pinyin_initial TEXT, name_pinyin_full TEXT, uniacid INTEGER)",
            "CREATE TABLE t_organization_member (member_id TEXT, parent_id TEXT, type INTEGER,"
                    + " parent_type INTEGER, relation_type INTEGER, dorder INTEGER, path TEXT,"
                    + " create_dt INTEGER, update_dt INTEGER, UNIQUE (member_id, parent_id))",
            "CREATE TABLE t_group (uid TEXT PRIMARY KEY, name TEXT, portrait_url TEXT, type INTEGER,"
                    + " depart_id TEXT, manager_id TEXT, creator_id TEXT, company_id TEXT, notice TEXT,"
                    + " notice_update_dt INTEGER, member_count INTEGER, max_count INTEGER, version INTEGER,"
                    + " pinyin_initial TEXT, pinyin_full TEXT, is_mute INTEGER, is_verify INTEGER,"
                    + " group_status INTEGER, permission_invite_member INTEGER,"
                    + " permission_publish_notice INTEGER)",
            "CREATE TABLE t_group_member (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id TEXT,"
                    + " staff_id TEXT, gorder INTEGER, galias TEXT, create_dt INTEGER, update_dt INTEGER,"
                    + " mute_status INTEGER, UNIQUE (group_id, staff_id))",
            "CREATE TABLE t_fav_group (group_id TEXT PRIMARY KEY, create_dt INTEGER, update_dt INTEGER)",
            "CREATE TABLE t_conversation (cid TEXT, type INTEGER, top INTEGER, dnd INTEGER, bg TEXT,"
                    + " UNIQUE (cid, type))",
            "CREATE TABLE t_search_record (key_word TEXT PRIMARY KEY, create_time INTEGER)",
            "CREATE TABLE t_version (service_type TEXT PRIMARY KEY, version INTEGER)",
    };

    private final SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;

    /**
     * callback is neither stored nor used here. userId goes straight into the file name, so userId
     * u1 opens rce_u1.db in the app's database directory.
     */
    public DbHelper(Context context, String userId, DbHelperCallback callback) {
        // Nothing is opened yet; SQLiteOpenHelper creates or opens the file on the first
        // getWritableDatabase call.
        openHelper = new SQLiteOpenHelper(context, "rce_" + userId + ".db", null, DB_VERSION) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                // The statements run in array order inside the transaction SQLiteOpenHelper opens
                // for onCreate, so one failing statement leaves no partial schema.
                for (String sql : TABLES) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * synchronized so that threads racing on first access wrap the database only once; every
     * caller then shares this one adapter until close.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database == null) {
            database = new SQLiteDatabase(openHelper.getWritableDatabase());
        }
        return database;
    }

    /**
     * There is no separate read-only handle: reads share the writable connection, so they also
     * need write access to the file.
     */
    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    /**
     * Takes the same lock as getWritableDatabase and drops the cached adapter, so callers must not
     * keep an adapter across close.
     */
    public synchronized void close() {
        openHelper.close();
        database = null;
    }

    /**
     * Escapes a keyword for LIKE ... ESCAPE '/' and doubles single quotes, since some callers put
     * the result into the SQL text.
     */
    public static String sqliteEscape(String keyword) {
        // Order matters: '/' is doubled first so the escape characters added for % and _ are not
        // escaped again. For example, 50%_a'b becomes 50/%/_a''b. A null keyword throws
        // NullPointerException.
        return keyword.replace("/", "//")
                .replace("'", "''")
                .replace("%", "/%")
                .replace("_", "/_");
    }
}
