package com.pribevel.wechatrestore.utils;

import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A SQLCipher database file opened read-only with its password. Rows can be read into beans whose
 * fields are named after the columns.
 */
public class SqlCipherDb {

    private Context context;
    private String dbPath;
    private String password;
    private SQLiteDatabase db;

    public SqlCipherDb(Context context, String dbPath, String password) {
        this.context = context;
        this.dbPath = dbPath;
        this.password = password;
    }

    /**
     * false when the file does not open with the password
     */
    public boolean open() {
        try {
            SQLiteDatabase.loadLibs(context);
            db = SQLiteDatabase.openDatabase(dbPath, password, null, SQLiteDatabase.OPEN_READONLY);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void close() {
        db.close();
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public <T> List<T> query(String table, Class<T> cls, String where, String[] args) {
        return query(table, cls, where, args, null);
    }

    /**
     * Each row becomes one T; an int, long or String field takes the column of its name.
     */
    public <T> List<T> query(String table, Class<T> cls, String where, String[] args, String orderBy) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = query(table, null, where, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T item = cls.newInstance();
                for (Field field : cls.getDeclaredFields()) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.getType() == int.class) {
                        field.setInt(item, cursor.getInt(index));
                    } else if (field.getType() == long.class) {
                        field.setLong(item, cursor.getLong(index));
                    } else {
                        field.set(item, cursor.getString(index));
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
        return list;
    }
}
