/*
 * Wraps a compiled Android SQLiteStatement: bind values by 1-based index, run it as an insert or
 * an update/delete, clear the bindings to reuse it, then close it.
 */
package cn.rongcloud.rce.lib.db.adapter;

/**
 * A compiled statement over Android's SQLite. A null string is bound as SQL NULL.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    /**
     * Package-private, so instances come from this package, such as from
     * SQLiteDatabase.compileStatement.
     */
    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        // Android's bindString rejects null with an IllegalArgumentException, so null takes the
        // bindNull branch.
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public void close() {
        statement.close();
    }
}
