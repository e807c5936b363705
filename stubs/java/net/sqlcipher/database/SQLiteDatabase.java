package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.Cursor;

/**
 * Stand-in for SQLCipher's SQLiteDatabase: no SQLCipher runs on this JVM, so it hands on to
 * android.database.sqlite and accepts the key without using it (it opens plain SQLite files).
 */
public class SQLiteDatabase {

    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Nothing to load: no native library.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * The factory is ignored, unlike SQLCipher, which builds cursors with a non-null factory.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        // the error handler keeps Android from deleting a file that is not a database
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags, dbObj -> {
        }));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public void close() {
        db.close();
    }

    private static class CipherCursor extends android.database.CursorWrapper implements Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
